import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

// The new-game panels: the setup panel over a new city, the map-slot dialog's packs and locks.
public class SetupTest {

    @ClassRule
    public static final Running MIDLET = new Running(true);

    static String caption() {
        return Running.game.panel.detail().title.text.toString();
    }

    // New city: the setup panel's arrows show each slot's detail; fire goes to the map slots, back returns, and fire twice starts the city
    @Test
    public void newCityShowsTheSetupPanelThenTheMapSlots() throws Exception {
        synchronized (Engine.lock) {
            if (Ui.hasSave()) {
                javax.microedition.rms.RecordStore.deleteRecordStore(CityEngine.storeName(0));
            }
            StateView city = NewGameTest.answer(0, NewGameTest.newCity());
            assertTrue(Running.game.panel instanceof ResultPanel);
            assertEquals("Population", caption());
            Running.game.keyPressed(-4);
            assertEquals("Residential", caption());
            Running.game.keyPressed(-2);
            assertEquals("Level bar", caption());
            Running.game.keyPressed(-4);
            Running.game.keyPressed(-4);
            assertEquals("Choose the level: cost and funds.", caption());
            Running.game.keyPressed(-5);
            assertTrue(Running.game.panel instanceof Dialog);
            assertEquals("+10", Running.game.panel.detail().valueLabel.text.toString());
            Running.game.keyPressed(-7);
            assertEquals("Population", caption());
            Running.game.keyPressed(-5);
            Running.game.keyPressed(-5);
            assertNull(Running.game.panel);
            assertEquals(4, Running.game.grid.focus.view.state);
            assertEquals(city, Running.game.grid.focus.view);
        }
    }

    static Dialog slots() {
        Dialog dialog = new Dialog(null);
        dialog.attach(GameHelper.getTileAt(-2144534468));
        dialog.init();
        return dialog;
    }

    @Test
    public void packSlotsShowTheirSizeAndText() {
        synchronized (Engine.lock) {
            Running.context().session.scenario = new Scenario();
            Dialog dialog = slots();
            dialog.refreshSlot(8, 0);
            assertEquals("A pack of 5 maps.", dialog.viewModel.extra.toString());
            assertEquals("+5", dialog.viewModel.valueLabel.text.toString());
            assertFalse(dialog.viewModel.valueLabel.hidden);
            dialog.refreshSlot(0, 2);
            assertEquals("A pack of 40 maps.", dialog.viewModel.extra.toString());
            assertEquals("+40", dialog.viewModel.valueLabel.text.toString());
        }
    }

    @Test
    public void lockedSlotShowsTheTrialTextOrTheEventText() {
        synchronized (Engine.lock) {
            Scenario scenario = Running.context().session.scenario = new Scenario();
            Dialog dialog = slots();
            dialog.mapController.states[0][1] = 1;
            dialog.refreshSlot(0, 1);
            assertTrue(CityEngine.isTrial(null));
            assertEquals("Not in the trial version.", dialog.viewModel.extra.toString());
            assertTrue(dialog.viewModel.valueLabel.hidden);
            Game game = scenario.game = new Game();
            game.phase = 1;
            game.progress.current[0] = 2;
            dialog.refreshSlot(0, 1);
            assertEquals("Event pack: finish the event to open it.", dialog.viewModel.extra.toString());
        }
    }

    static String label(int child, int entry, ResultPanel panel) {
        Object node = GameHelper.loadObject(entry, panel.chunk.buffer);
        return ((TextLabel) (child < 0 ? node : Metrics.getChild(child, (ClippedNode) node))).text.toString();
    }

    @Test
    public void levelChoiceShowsTheCostAndTheFundsOfTheChosenLevel() {
        synchronized (Engine.lock) {
            Scenario scenario = Running.context().session.scenario = new Scenario();
            scenario.config = new Mission();
            scenario.config.status = 1;
            ResultPanel panel = new ResultPanel(new Tile2(null));
            panel.attach(GameHelper.getTileAt(-2144534468));
            panel.init();
            panel.setActive(true);
            assertEquals(0, panel.selectedLevel);
            String[][] shown = {{"$10,000", "$200"}, {"$25,000", "$500"}, {"$50,000", "$1,000"}};
            for (int level = 0; level < 3; level++) {
                panel.selectedLevel = level;
                panel.refreshSlot(1, 1);
                assertEquals(shown[level][0], label(1, 116, panel));
                assertEquals(shown[level][1], label(3, 116, panel));
            }
            assertEquals("Best: stage 1.", label(-1, 162, panel));
            scenario.config = null;
            panel.refreshSlot(1, 1);
            assertEquals("Locked in this game.", label(0, 117, panel));
            assertEquals(-1, panel.selectedLevel);
        }
    }
}
