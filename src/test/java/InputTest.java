import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InputTest {

    @Test
    public void keysArePackedAndCappedPerType() {
        simcitydeluxe game = new simcitydeluxe();
        for (int i = 0; i < 7; i++) {
            GameHelper.recordInput((short) 1, (short) -5, (short) 3, game);
        }
        assertEquals(5, game.queued);
        assertEquals(1L << 48 | 0xfffbL << 32 | 3L << 16, game.inputQueue[0]);
        GameHelper.recordInput((short) 2, (short) -5, (short) 0, game);
        assertEquals(6, game.queued);
        GameHelper.recordInput((short) 2, (short) -5, (short) 0, game);
        assertEquals(6, game.queued);
    }

    @Test
    public void pausedGameTakesNoKeys() {
        simcitydeluxe game = new simcitydeluxe();
        game.paused = true;
        GameHelper.recordInput((short) 1, (short) 50, (short) 0, game);
        assertEquals(0, game.queued);
        game.paused = false;
        game.restartPending = true;
        GameHelper.recordInput((short) 1, (short) 50, (short) 0, game);
        assertEquals(0, game.queued);
    }

    @Test
    public void keyCodesMapToGameKeys() {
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
