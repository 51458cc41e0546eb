import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// The new-game panels: the map-slot dialog's packs and locks.
public class SetupTest {

    @BeforeClass
    public static void start() {
        MenuTest.start();
    }

    @AfterClass
    public static void stop() throws InterruptedException {
        MenuTest.stop();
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
            MenuTest.context().session.scenario = new Scenario();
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
            Scenario scenario = MenuTest.context().session.scenario = new Scenario();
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
}
