import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

public class InputTest {

    @ClassRule
    public static final Running MIDLET = new Running(false);

    // keys go from the canvas into the game's queue (Util.postKey), packed type << 48 | key << 32: presses up to 5,
    // all input up to 6; a resume (the canvas shown again) clears the queue for its event, and keys are refused until
    // the loop has taken it (the lock held: the loop takes nothing meanwhile)
    @Test
    public void keysArePackedCappedPerTypeAndRefusedWhileARestartIsPending() {
        synchronized (Engine.lock) {
            // Of seven presses, only five are queued.
            for (int i = 0; i < 7; i++) {
                CityEngine.canvas.keyPressed(-5);
            }
            assertEquals(5, Running.game.queued);
            // Type 1 (a press) is packed at bit 48, and the key is packed as 16 bits at bit 32: -5
            // gives 0xfffb.
            assertEquals(1L << 48 | 0xfffbL << 32, Running.game.inputQueue[0]);
            // A release fills the total cap of 6, so the next release is refused.
            CityEngine.canvas.keyReleased(-5);
            assertEquals(6, Running.game.queued);
            CityEngine.canvas.keyReleased(-5);
            assertEquals(6, Running.game.queued);
            // A resume empties the queue and leaves one event of type 5 with key 0.
            CityEngine.canvas.showNotify();
            assertTrue(Running.game.restartPending);
            assertEquals(5L << 48, Running.game.inputQueue[0]);
            assertEquals(1, Running.game.queued);
            // Keys are refused while that restart waits for the loop.
            CityEngine.canvas.keyPressed(-5);
            assertEquals(1, Running.game.queued);
        }
    }

    @Test
    public void keyCodesMapToGameKeys() {
        // Canvas key codes map to game keys: -1 to 1, -5 to 7, '0' to 17, '9' to 26, '*' to 16 and
        // '#' to 15.
        assertEquals(1, GameHelper.mapKeyCode(-1));
        assertEquals(2, GameHelper.mapKeyCode(-2));
        assertEquals(7, GameHelper.mapKeyCode(-5));
        assertEquals(13, GameHelper.mapKeyCode(-6));
        assertEquals(14, GameHelper.mapKeyCode(-7));
        assertEquals(17, GameHelper.mapKeyCode('0'));
        assertEquals(26, GameHelper.mapKeyCode('9'));
        assertEquals(16, GameHelper.mapKeyCode('*'));
        assertEquals(15, GameHelper.mapKeyCode('#'));
    }
}
