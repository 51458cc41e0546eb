import static org.junit.Assert.assertEquals;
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

    // a new city opens under its setup panel: fire goes on to the map slots, then to the city
    static StateView play(StateView city) {
        Running.game.keyPressed(-5);
        Running.game.keyPressed(-5);
        return city;
    }

    static StateView newCity() {
        StateView menu = Running.open(-15);
        return answer(Core.indexOf(menu.list, 18), menu);
    }

    @Test
    public void newCityLaunchesAFreeCityOrLeadsToTheLevelSelect() throws Exception {
        synchronized (Engine.lock) {
            String store = CityEngine.storeName(0);
            if (Ui.hasSave()) {
                javax.microedition.rms.RecordStore.deleteRecordStore(store);
            }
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
            if (Ui.hasSave()) {
                javax.microedition.rms.RecordStore.deleteRecordStore(CityEngine.storeName(0));
            }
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
}
