import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;

import org.junit.ClassRule;
import org.junit.Test;

// The main menu's New city: a free city launches at once (AppCore.enter), "no" leads to the level select;
// a saved city that would be lost is asked about first, and once levels were chosen New city goes to the level select.
public class NewGameTest {

    @ClassRule
    public static final Running MIDLET = new Running(true);

    static StateView answer(int index, StateView view) {
        view.list.selection = index;
        Running.game.keyPressed(-5);
        return Running.game.grid.focus.view;
    }

    // a new city opens under its setup panel: fire goes on to the map slots, down to the maps, fire to the city
    static StateView play(StateView city) {
        SetupTest.keys(-5, -2, -5);
        return city;
    }

    static void noSave() throws Exception {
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
            String store = CityEngine.storeName(0);
            noSave();
            StateView ask = newCity();
            assertEquals("Build a free city? No: choose a level.", Running.shown((Container) Core.getResource(6, ask.resources)));
            StateView city = play(answer(0, ask));
            assertEquals(4, city.state);
            assertSame(city, ((Board) Engine.screen.current).state.mainView);
            Running.game.saveCity();
            StateView confirm = answer(0, newCity());
            assertEquals("A saved city will be lost. Go on?", Running.shown((Container) Core.getResource(6, confirm.resources)));
            assertEquals(4, play(answer(0, confirm)).state);
            assertEquals(14, answer(1, newCity()).state);
            assertEquals(14, newCity().state);
            javax.microedition.rms.RecordStore.deleteRecordStore(store);
        }
    }

    // Challenge (17) asks first, then launches; Progress (23) opens the campaign, and back returns to the menu
    @Test
    public void challengeAndProgressAreChosenFromTheMainMenu() throws Exception {
        synchronized (Engine.lock) {
            noSave();
            ((Board) Engine.screen.current).core.budgetGrid.locked = false;
            StateView menu = Running.open(-15);
            StateView ask = answer(Core.indexOf(menu.list, 17), menu);
            assertEquals("Start the challenge?", Running.shown((Container) Core.getResource(6, ask.resources)));
            assertEquals(4, play(answer(0, ask)).state);
            menu = Running.open(-15);
            assertEquals(15, answer(Core.indexOf(menu.list, 23), menu).state);
            Running.game.keyPressed(-7);
            assertSame(menu, Running.game.grid.focus.view);
        }
    }

    // a level launched from the level select and ended as the first commit ends one (the win page's OK: handleTask 6) is completed: the four easy
    // ones open the normal levels (the setup shows the difficulty); the progress screen's chapter shows its levels, its bar and
    // the rank move; a new city's setup offers the level choice with its funds and cost
    @Test
    public void completedLevelsUnlockTheNextAndMoveTheProgress() throws Exception {
        synchronized (Engine.lock) {
            LevelProgress progress = Running.context().progress;
            java.util.Arrays.fill(progress.completed, false);
            for (int level = 0; level < 5; level++) {
                StateView levels = Running.open(21);
                assertEquals("1/8", MenuTest.text(10, levels));
                MenuTest.focus(level, levels);
                levels.handleEvent(Core.itemAt(level, levels.list), -128, 1);
                if (Running.game.panel == null) {
                    answer(0, Running.game.grid.focus.view);
                }
                assertEquals(level, progress.currentLevel);
                if (level < 4) {
                    StateView city = play(Running.game.grid.focus.view);
                    for (char c : "79872121".toCharArray()) {
                        CityTest.press(city, c);
                    }
                    city.update(100, 40);
                    Running.game.keyPressed(-5);
                    assertEquals(7, Running.game.grid.focus.view.state);
                }
            }
            SetupTest.keys(-2, -2, -2, -2, -4, -4);
            assertEquals("Level: medium.", SetupTest.label(120));
            play(null);
            StateView screen = Running.open(23);
            assertTrue(screen.layoutPanel.hidden);
            assertFalse(screen.slots[0].hidden);
            MenuTest.focus(0, screen);
            assertFalse(screen.layoutPanel.hidden);
            assertSame(screen.layoutPanel, ((TextLabel) Core.getResource(11, screen.resources)).parent);
            assertEquals("Mayor rank 2 of 8", MenuTest.text(11, screen));
            assertEquals(116, ((Container) ((Panel) Ui.childAt(1, screen.layoutPanel)).children[1]).children[1].width);
            noSave();
            answer(0, newCity());
            SetupTest.keys(-2, -4);
            ClippedNode choice = (ClippedNode) GameHelper.loadObject(116, Running.game.panel.chunk.buffer);
            assertEquals("$10,000", ((TextLabel) Metrics.getChild(1, choice)).text.toString());
            assertEquals("$200", ((TextLabel) Metrics.getChild(3, choice)).text.toString());
            play(null);
            java.util.Arrays.fill(progress.completed, false);
        }
    }
}
