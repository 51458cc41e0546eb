import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;
import org.junit.ClassRule;
import org.junit.Test;

// The main menu's New city: a free city launches at once (AppCore.enter), "no" leads to the level select;
// a saved city that would be lost is asked about first, and once levels were chosen New city goes to the level select.
public class NewGameTest {

    @ClassRule
    public static final Running MIDLET = new Running(true);

    // down to the item, fire: the screen that is then in front
    static StateView answer(int index, StateView view) {
        MenuTest.row(index, view);
        Running.game.keyPressed(-5);
        return Running.game.grid.focus.view;
    }

    // a new city opens under its setup panel: fire goes on to the map slots, down to the maps, fire to the city
    static StateView play(StateView city) {
        SetupTest.keys(-5, -2, -5);
        return city;
    }

    static void noSave() throws Exception {
        // deleteRecordStore throws when the store is missing, so it is deleted only when a save
        // exists.
        if (Ui.hasSave()) {
            javax.microedition.rms.RecordStore.deleteRecordStore(CityEngine.storeName(0));
        }
    }

    static StateView newCity() {
        StateView menu = Running.open(-15);
        return answer(Core.indexOf(menu.list, 18), menu);
    }

    @Test
    public void newCityLaunchesAFreeCityOrLeadsToTheLevelSelect() throws Exception {
        synchronized (Engine.lock) {
            // The name is taken first so the save made below can be deleted at the end.
            String store = CityEngine.storeName(0);
            noSave();
            StateView ask = newCity();
            assertEquals("Build a free city? No: choose a level.", Running.shown((Container) Core.getResource(6, ask.resources)));
            // 0 is Yes, a free city; state 4 is the city screen.
            StateView city = play(answer(0, ask));
            assertEquals(4, city.state);
            assertEquals(10000, ((Board) Engine.screen.current).core.city.game.funds.amount);
            assertSame(city, ((Board) Engine.screen.current).state.mainView);
            // With a save present, the next New city asks before it is lost.
            Running.game.saveCity();
            StateView confirm = answer(0, newCity());
            assertEquals("A saved city will be lost. Go on?", Running.shown((Container) Core.getResource(6, confirm.resources)));
            assertEquals(4, play(answer(0, confirm)).state);
            // Answer 1, No, leads to the level select, state 14.
            assertEquals(14, answer(1, newCity()).state);
            // Once levels were chosen, New city goes straight to the level select without asking.
            assertEquals(14, newCity().state);
            // No save is left behind for the other tests.
            javax.microedition.rms.RecordStore.deleteRecordStore(store);
        }
    }

    // the screen as the canvas paints it, dx right of a node's top left corner
    static int painted(Widget node, int dx) {
        int x = node.x + 1 + dx;
        int y = node.y + 1;
        for (ClippedNode p = node.parent; p != null; p = p.parent) {
            x += p.x - p.offsetX;
            y += p.y - p.offsetY;
        }
        Image image = Image.createImage(176, 220);
        CityEngine.canvas.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    // a locked level shows its lock and why, and can't be launched; a level launched from the level select asks about the
    // city in play, and back from that leaves the launch. On entry the selected level shows its own picture. A launched
    // level starts on the funds the setup panel names, and a reset of it on them again. Levels launched and ended as the game ends one (the win page's OK:
    // handleTask 6) are completed and marked: the four easy ones open the normal levels (the setup shows the difficulty),
    // all eight the bonus level; the progress screen (the main menu's Progress) shows each chapter's levels done, its bar
    // and the rank; a new city's setup offers the level choice with its funds and cost
    @Test
    public void completedLevelsUnlockTheNextAndMoveTheProgress() throws Exception {
        synchronized (Engine.lock) {
            LevelProgress progress = Running.context().progress;
            Running.enterCity();
            StateView levels = Running.open(21);
            assertEquals(8, levels.list.childCount);
            Marker completed = (Marker) Core.getResource(20, levels.resources);
            Icon lock = (Icon) Core.getResource(22, levels.resources);
            // The lock's colour on the first level, to compare with a locked one.
            int first = painted(lock, 0);
            MenuTest.focus(4, levels);
            int locked = painted(lock, 0);
            assertNotEquals(locked, first);
            assertEquals("Normal", MenuTest.text(8, levels));
            assertEquals("Finish the easy levels first.", MenuTest.text(7, levels));
            // Fire on a locked level launches nothing, and the level select stays in front.
            Running.game.keyPressed(-5);
            assertSame(levels, Running.game.grid.focus.view);
            MenuTest.focus(1, levels);
            assertNotEquals(locked, painted(lock, 0));
            assertTrue(completed.hidden);
            // The colour with the completed mark hidden, to compare once the level is done.
            int blank = painted(completed, 0);
            assertEquals("Easy", MenuTest.text(8, levels));
            assertEquals("Build a city of 10000 people.", MenuTest.text(7, levels));
            assertEquals("2/8", MenuTest.text(10, levels));
            assertEquals(1, Running.context().session.selectedLevel);
            Running.game.keyPressed(-5);
            // -24 waits in the launcher while the confirm about the city in play is shown.
            assertEquals(-24, Running.context().launcher.value);
            assertEquals("A saved city will be lost. Go on?", Running.shown((Container) Core.getResource(6, Running.game.grid.focus.view.resources)));
            Running.game.keyPressed(-7);
            assertEquals(14, Running.game.grid.focus.view.state);
            Running.enterCity();
            // A city entered directly is not a level, so no level is current.
            assertEquals(-1, progress.currentLevel);
            for (int level = 0; level < 8; level++) {
                levels = Running.open(21);
                MenuTest.focus(level, levels);
                if (level == 4) {
                    assertEquals("Build a city of 25000 people.", MenuTest.text(7, levels));
                }
                Running.game.keyPressed(-5);
                // No panel means the confirm about the city in play came first; Yes goes on to the
                // launch.
                if (Running.game.panel == null) {
                    answer(0, Running.game.grid.focus.view);
                }
                assertEquals(level, progress.currentLevel);
                if (level == 4) {
                    // Four downs and two rights on the setup panel reach the difficulty, and label
                    // 120 shows it.
                    SetupTest.keys(-2, -2, -2, -2, -4, -4);
                    assertEquals("Level: medium.", SetupTest.label(120));
                }
                StateView city = play(Running.game.grid.focus.view);
                // On level 1, a building and a reset (-45) must leave the funds at 10000 again.
                if (level == 1) {
                    assertEquals(10000, ((Board) Engine.screen.current).core.city.game.funds.amount);
                    ZoneTest.choose(3);
                    SetupTest.keys(-5);
                    MenuTest.cityOption(-45);
                    SetupTest.keys(-5);
                    city = Running.game.grid.focus.view;
                    assertEquals(10000, ((Board) Engine.screen.current).core.city.game.funds.amount);
                }
                SetupTest.keys('7', '9', '8', '7', '2', '1', '2', '1');
                // These keys and the update reach the win page, whose OK the fire takes, back to
                // the main menu (state 7).
                city.update(100, 40);
                Running.game.keyPressed(-5);
                assertEquals(7, Running.game.grid.focus.view.state);
            }
            levels = Running.open(21);
            MenuTest.focus(0, levels);
            assertFalse(((Marker) Core.getResource(20, levels.resources)).hidden);
            assertNotEquals(blank, painted((Marker) Core.getResource(20, levels.resources), 0));
            // With all eight done, the bonus level makes 9.
            assertEquals(9, levels.list.childCount);
            assertEquals("1/9", MenuTest.text(10, levels));
            StateView menu = Running.open(-15);
            // 23 is Progress; its screen has state 15.
            StateView screen = answer(Core.indexOf(menu.list, 23), menu);
            assertEquals(15, screen.state);
            assertTrue(screen.layoutPanel.hidden);
            assertFalse(screen.slots[0].hidden);
            int[] done = new int[1];
            // The done image's colour at (16, 0) must be the colour painted on the slot's icon.
            screen.slots[0].icon.image.image.getRGB(done, 0, 1, 16, 0, 1, 1);
            assertEquals(done[0], painted(screen.slots[0].icon, 0));
            MenuTest.focus(0, screen);
            assertFalse(screen.layoutPanel.hidden);
            assertSame(screen.layoutPanel, ((TextLabel) Core.getResource(11, screen.resources)).parent);
            assertEquals("Mayor rank 3 of 8", MenuTest.text(11, screen));
            assertEquals(146, ((Container) ((Panel) Ui.childAt(1, screen.layoutPanel)).children[1]).children[1].width);
            Widget bar = ((Container) ((Panel) Ui.childAt(2, screen.layoutPanel)).children[1]).children[1];
            // 87 of the full 146, so the colour just past the bar's end, 88 right, must differ.
            assertEquals(87, bar.width);
            assertNotEquals(painted(bar, 0), painted(bar, 88));
            MenuTest.focus(2, screen);
            // Row 2 shows another chapter: slot 0 hides and slot 5 shows.
            assertTrue(screen.slots[0].hidden);
            assertFalse(screen.slots[5].hidden);
            Running.game.keyPressed(-7);
            assertSame(menu, Running.game.grid.focus.view);
            // Without a save, New city does not ask about losing one.
            noSave();
            answer(0, newCity());
            // Down then right reaches the level choice on the setup panel.
            SetupTest.keys(-2, -4);
            ClippedNode choice = (ClippedNode) GameHelper.loadObject(116, Running.game.panel.chunk.buffer);
            assertEquals("$10,000", ((TextLabel) Metrics.getChild(1, choice)).text.toString());
            assertEquals("$200", ((TextLabel) Metrics.getChild(3, choice)).text.toString());
            play(null);
        }
    }
}
