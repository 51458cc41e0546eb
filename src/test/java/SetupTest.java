import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

// The new-game panels as layoutPanel drives them: the setup panel over a new city, then the map slots.
public class SetupTest {

    @ClassRule
    public static final Running MIDLET = new Running(true);

    /**
     * The title of the open panel's detail; it only works while Running.game.panel is not null.
     */
    static String caption() {
        return Running.game.panel.detail().title.text.toString();
    }

    /**
     * Each code goes straight to keyPressed, in order, on the caller's thread. The tests call this
     * while holding Engine.lock.
     */
    static void keys(int... codes) {
        for (int code : codes) {
            Running.game.keyPressed(code);
        }
    }

    // New city: the selected header stands at the top, its row's selected slot first; each slot shows its detail. Fire goes to
    // the map slots: a pack (none is bought) is locked, shows the trial text and can't be chosen; a map shows its name and
    // caption, committed, and starts the city; back returns to the setup
    @Test
    public void newCityShowsTheSetupPanelThenTheMapSlots() throws Exception {
        // The loop works under this lock, so holding it for the whole test keeps the loop from
        // stepping between the keys and the checks.
        synchronized (Engine.lock) {
            NewGameTest.noSave();
            StateView city = NewGameTest.answer(0, NewGameTest.newCity());
            Panel setup = Running.game.panel;
            assertTrue(setup instanceof ResultPanel);
            assertEquals("Population", caption());
            keys(-4);
            assertEquals("Residential", caption());
            assertEquals(63, setup.rows[0].items[1].x);
            keys(-2);
            assertEquals("Level bar", caption());
            assertEquals(20, setup.columns.items[1].y);
            assertTrue(setup.rows[0].hidden);
            keys(-4);
            assertEquals("Choose the level: cost and funds.", caption());
            keys(-5);
            Dialog slots = (Dialog) Running.game.panel;
            assertEquals("10 maps", caption());
            assertEquals("Not in the trial version.", slots.viewModel.label.text.toString());
            assertTrue(slots.viewModel.valueLabel.hidden);
            // Fire on the locked pack leaves the same dialog open, because the pack can't be
            // chosen.
            keys(-5);
            assertSame(slots, Running.game.panel);
            keys(-2);
            assertEquals("Riverside", caption());
            assertEquals("A map: riverside.", slots.viewModel.label.text.toString());
            // 2 is the committed state that a map slot shows.
            assertEquals(2, slots.viewModel.state);
            // Back closes the slots and returns to the setup panel, with its first header selected
            // again.
            keys(-7);
            assertEquals("Population", caption());
            // Fire opens the slots, down moves to the map, and fire chooses it. The panel closes
            // and the city takes the focus.
            keys(-5, -2, -5);
            assertNull(Running.game.panel);
            assertEquals(city, Running.game.grid.focus.view);
        }
    }

    /**
     * Loads the object at this entry of the panel's chunk buffer. The entry must hold a TextLabel,
     * or the cast throws.
     */
    static String label(int entry) {
        return ((TextLabel) GameHelper.loadObject(entry, Running.game.panel.chunk.buffer)).text.toString();
    }

    // the main menu's Challenge (17) asks first, then launches a city whose setup panel shows what the game chose: the
    // challenge's saving, the sound choice
    @Test
    public void setupSlotsShowTheChallengeAndTheSound() throws Exception {
        synchronized (Engine.lock) {
            NewGameTest.noSave();
            StateView menu = Running.open(-15);
            // The Challenge entry is found by its value, 17, not by its position in the menu.
            StateView ask = NewGameTest.answer(Core.indexOf(menu.list, 17), menu);
            assertEquals("Start the challenge?", Running.shown((Container) Core.getResource(6, ask.resources)));
            StateView city = NewGameTest.answer(0, ask);
            keys(-2, -2);
            assertEquals("Challenge: saving is off.", label(78));
            keys(-4);
            assertEquals("Slot 1: challenge.", label(138));
            keys(-2, -2);
            // The expected text follows whatever sound setting the context holds at this point.
            assertEquals(Running.context().settings.enabled ? "On" : "Off", label(126));
            NewGameTest.play(null);
            assertEquals(4, city.state);
            assertEquals(city, Running.game.grid.focus.view);
        }
    }
}
