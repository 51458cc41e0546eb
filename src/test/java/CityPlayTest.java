import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.ClassRule;
import org.junit.Test;

// A city played as a new user plays it, with keys: its funds, the upkeep that runs them out, Resume, the map, placing.
public class CityPlayTest {

    @ClassRule
    public static final Running MIDLET = new Running(true);

    static void keys(int... keys) {
        for (int key : keys) {
            Running.game.keyPressed(key);
        }
    }

    static AppCore city() {
        return ((Board) Engine.screen.current).core.city;
    }

    // a free city starts on $10,000; a launched level on the funds the setup panel shows for it (the second, which
    // opens once the first is won, on $25,000), and a reset of it starts on them again
    @Test
    public void aCityStartsOnItsFundsAndAResetOnThemAgain() {
        synchronized (Engine.lock) {
            Running.enterCity();
            assertEquals(10000, city().game.funds.amount);
            for (int level = 0; level < 2; level++) {
                Running.open(21);
                for (int i = 0; i < level; i++) {
                    keys(-4);
                }
                keys(-5);
                if (Running.game.panel == null) {
                    keys(-5);
                }
                keys(-5, -2, -5);
                if (level < 1) {
                    keys('7', '9', '8', '7', '2', '1', '2', '1');
                    Running.game.grid.focus.view.update(100, 40);
                    keys(-5);
                }
            }
            assertEquals(25000, city().game.funds.amount);
            keys(-5, -2, -5, -5, -7);
            assertEquals(24990, city().game.funds.amount);
            AppCore old = city();
            keys('0', -2, -2, -2, -5, -5);
            assertNotSame(old, city());
            assertEquals(25000, city().game.funds.amount);
        }
    }

    // 200 Services spend the $10,000; the next day's upkeep runs the funds out in the loop's update: its event
    // popup opens and the clock goes on
    @Test
    public void theUpkeepThatRunsTheFundsOutOpensTheEventPopupAndTheClockGoesOn() {
        synchronized (Engine.lock) {
            StateView view = Running.enterCity();
            AppCore city = city();
            keys(-5, -2, -2, -2, -2, -2, -2, -5);
            for (int i = 0; i < 200; i++) {
                keys(-5, i % 40 < 20 ? -4 : -3, i % 40 < 20 ? -4 : -3);
                if (i % 20 == 19) {
                    keys(-2, -2);
                }
            }
            assertEquals(0, city.game.funds.amount);
            int frames = 0;
            while (view.popup == null && frames++ < 1000) {
                view.update(frames * 40, 40);
            }
            assertSame(view.eventPopup, view.popup);
            assertEquals(-10000, city.game.funds.amount);
            int hour = city.clock.hour;
            for (int i = 0; i < 60; i++) {
                view.update(i * 40, 40);
            }
            assertEquals(hour + 1, city.clock.hour);
        }
    }

    // Resume (-80) shows the city in a new view: the view it replaces takes its funds figure off the HUD
    @Test
    public void resumeLeavesOneFundsFigureOnTheHud() {
        synchronized (Engine.lock) {
            StateView old = Running.enterCity();
            keys('0', -2, -2, -2, -2, -2, -2, -5);
            old.update(100, 40);
            keys(-5);
            assertEquals(-80, Core.itemAt(0, Running.game.grid.focus.view.list).value);
            keys(-5);
            StateView view = Running.game.grid.focus.view;
            assertNotSame(old, view);
            assertSame(Running.context().hudPanel, view.info2.funds.parent);
            assertEquals(null, old.info2.funds.parent);
        }
    }

    // the build menu's Map shows the city's frame and the marker after its first update
    @Test
    public void theMapShowsTheCityFrameAndTheMarker() {
        synchronized (Engine.lock) {
            Running.enterCity();
            keys(-5, -2, -2, -2, -2, -2, -2, -2, -2, -5);
            StateView map = Running.game.grid.focus.view;
            assertEquals(17, map.state);
            map.update(100, 40);
            assertFalse(map.worldView.highlight.hidden);
            assertFalse(map.worldView.marker.hidden);
        }
    }

    // a power plant, then a zone, on a tile that holds a building is refused and not charged
    @Test
    public void noPlantOrZoneIsBuiltOnABuilding() {
        synchronized (Engine.lock) {
            Running.enterCity();
            AppCore city = city();
            keys(-5, -2, -2, -2, -2, -5, -5, -5);
            assertEquals(1, city.camera.cells.lists[0].size);
            assertEquals(9850, city.game.funds.amount);
            keys(-7, -5, -1, -1, -1, -5, -5);
            assertEquals(0, city.camera.map.regions.size);
            keys(-4, -5, -5);
            assertEquals(1, city.camera.map.regions.size);
            assertEquals(9840, city.game.funds.amount);
        }
    }
}
