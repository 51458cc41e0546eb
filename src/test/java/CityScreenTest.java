import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.ClassRule;
import org.junit.Test;

// The city screen as the running MIDlet opens it (opcode -85 launches the level) and its keys as the main loop hands them on.
public class CityScreenTest {

    @ClassRule
    public static final Running MIDLET = new Running(true);

    static int firstTile;

    @Test
    public void fireOpensTheBuildMenuChoosesAToolAndPlacesItChargingTheHudFunds() {
        synchronized (Engine.lock) {
            StateView view = Running.enterCity();
            assertEquals(4, view.state);
            AppCore city = ((Board) Engine.screen.current).state.core;
            Cursor cursor = city.map.cursor;
            city.game.funds.amount = 1000;
            Running.game.keyPressed(-5);
            Container menu = view.mainPanel.menu.selector;
            assertTrue(CityEngine.isOpen(menu));
            Running.game.keyPressed(-7);
            assertFalse(CityEngine.isOpen(menu));
            Running.game.keyPressed(-5);
            Running.game.keyPressed(-2);
            Running.game.keyPressed(-5);
            assertFalse(CityEngine.isOpen(menu));
            assertEquals(8, cursor.mode);
            assertEquals(0, city.settings.values[0]);

            firstTile = -1;
            RenderState state = new RenderState(new int[] {0, 0});
            state.graphics = new Graphics() {
                public void drawRegion(Image src, int x, int y, int w, int h, int transform, int dx, int dy, int anchor) {
                    if (firstTile < 0) {
                        firstTile = x;
                    }
                }
            };
            CityEngine.paintItems(state, (Board) Engine.screen.current);
            assertEquals(0, firstTile);

            Running.game.keyPressed(-5);
            assertEquals(cursor.x, city.build.minX);
            assertEquals(990, city.game.funds.amount);
            view.info2.refresh();
            assertEquals("990", view.info2.funds.text.toString());

            Running.game.keyPressed('2');
            assertEquals(1, city.selection.slot);
            assertTrue(city.slots.owner.frontGroups[0] != null);
        }
    }

    @Test
    public void keyZeroPausesIntoTheOptionsWhoseCommandRunsAndResumes() {
        synchronized (Engine.lock) {
            StateView view = Running.enterCity();
            AppCore city = ((Board) Engine.screen.current).state.core;
            boolean vibration = Core.getVibration().enabled;
            Running.game.keyPressed('0');
            assertTrue(CityEngine.isOpen(view.sidebar.items));
            assertFalse(city.clock.running);
            Running.game.keyPressed(-2);
            Running.game.keyPressed(-5);
            assertFalse(CityEngine.isOpen(view.sidebar.items));
            assertEquals(!vibration, Core.getVibration().enabled);
            assertTrue(city.clock.running);
            Running.game.keyPressed('0');
            Running.game.keyPressed(-7);
            assertFalse(CityEngine.isOpen(view.sidebar.items));
            assertTrue(city.clock.running);
        }
    }

    @Test
    public void resetFromTheOptionsConfirmsAndComesBackToANewCity() {
        synchronized (Engine.lock) {
            Running.enterCity();
            AppCore old = ((Board) Engine.screen.current).core.city;
            old.game.funds.amount = 500;
            Running.game.keyPressed('0');
            for (int i = 0; i < 3; i++) {
                Running.game.keyPressed(-2);
            }
            Running.game.keyPressed(-5);
            assertEquals(10, Running.game.grid.focus.view.state);
            Running.game.keyPressed(-5);
            assertEquals(4, Running.game.grid.focus.view.state);
            AppCore city = ((Board) Engine.screen.current).core.city;
            assertFalse(city == old);
            assertEquals(0, city.game.funds.amount);
        }
    }

    @Test
    public void keysFourToSixSetTheClockSpeedTheHudShows() {
        synchronized (Engine.lock) {
            StateView view = Running.enterCity();
            Clock clock = Running.context().session.state.clock;
            Running.game.keyPressed('6');
            assertEquals(2, clock.speed);
            assertEquals("2", view.speedBar.label.text.toString());
            Running.game.keyPressed('4');
            assertEquals(0, clock.speed);
            Running.game.keyPressed('5');
            assertEquals(1, clock.speed);
        }
    }
}
