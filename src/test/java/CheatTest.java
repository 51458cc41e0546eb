/*
 * Checks digit codes typed into a running city one key at a time through CityTest.press. One code
 * credits funds, and one unlocks flags, firing only on its final digit. An unknown code leaves the
 * cheat switch off, while the right one turns it on. Two codes open pages in the view. Each test
 * starts from Running.enterCity and reads results from the current board's core and task handler.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class CheatTest {

    @ClassRule
    public static final Running MIDLET = new Running(true);

    @Rule
    public final TestRule lock = Running.LOCKED;

    StateView view;
    AppCore city;

    /**
     * A city is entered afresh for each test, so funds and unlock flags start from the level's
     * values.
     */
    @Before
    public void setUp() {
        this.view = Running.enterCity();
        this.city = ((Board) Engine.screen.current).state.core;
    }

    void type(String keys) {
        for (char c : keys.toCharArray()) {
            CityTest.press(this.view, c);
        }
    }

    @Test
    public void secretSequenceThenCodeAddsFunds() {
        int funds = this.city.game.funds.amount;
        this.type("79872020");
        // The code credits exactly 100000 on top of what the city already held.
        assertEquals(funds + 100000, this.city.game.funds.amount);
    }

    @Test
    public void codesMatchWholeOnly() {
        TaskHandler handler = ((Board) Engine.screen.current).state.item;
        // Seven digits is one short, so nothing unlocks until the final 4 completes the code; then
        // all nine flags are set.
        this.type("7987242");
        assertFalse(this.city.metrics.unlocked[0]);
        this.type("4");
        for (int i = 0; i < 9; i++) {
            assertTrue(this.city.metrics.unlocked[i]);
        }
        // An unrecognised code leaves the cheat flag, the handler's rate and its feature
        // untouched.
        this.type("79872399");
        assertFalse(this.city.cheatEnabled);
        assertEquals(0, handler.atRate);
        assertFalse(handler.feature);
        this.type("79872323");
        assertTrue(this.city.cheatEnabled);
    }

    @Test
    public void theWinningCodeOpensItsPageWhoseButtonsCloseIt() {
        this.type("79872222");
        // The page appears only after an update, with mode 6 marking it open. Pressing -7 then
        // returns the view to mode 4 and drops the popup.
        this.view.update(100, 40);
        assertEquals(6, this.view.mode);
        // code 7's page shows the texts of the page it sets (12), each whole on its one line (the next label is 18 px down)
        Container page = (Container) this.view.popup.node;
        assertEquals("Goal: grow the city.", ((TextLabel) page.children[0]).text.toString());
        assertEquals("Locked until it is met.", ((TextLabel) page.children[1]).text.toString());
        assertEquals(1, ((TextLabel) page.children[0]).lineCount);
        assertEquals(1, ((TextLabel) page.children[1]).lineCount);
        Running.game.keyPressed(-7);
        assertEquals(4, this.view.mode);
        assertEquals(null, this.view.popup);
        this.type("79872121");
        this.view.update(100, 40);
        assertEquals(7, this.view.mode);
        assertEquals("Goal reached: a fine city.", Running.shown((Container) this.view.popup.node));
        // OK on the win page ends the level (handleTask 6): its mission is completed, the main menu opens
        Running.game.keyPressed(-5);
        assertEquals(4, this.view.mode);
        assertEquals(0, this.city.game.stats.nextState);
        assertEquals(null, this.view.popup);
        assertTrue(((Board) Engine.screen.current).session.quest.completed);
        assertEquals(7, Running.game.grid.focus.view.state);
    }
}
