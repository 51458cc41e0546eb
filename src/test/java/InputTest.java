import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InputTest {

    @Test
    public void keysArePackedCappedPerTypeAndRefusedWhileARestartIsPending() {
        simcitydeluxe game = new simcitydeluxe();
        for (int i = 0; i < 7; i++) {
            GameHelper.recordInput((short) 1, (short) -5, (short) 3, game);
        }
        assertEquals(5, game.queued);
        assertEquals(1L << 48 | 0xfffbL << 32 | 3L << 16, game.inputQueue[0]);
        game.restartPending = true;
        GameHelper.recordInput((short) 2, (short) -5, (short) 0, game);
        assertEquals(5, game.queued);
        game.restartPending = false;
        GameHelper.recordInput((short) 2, (short) -5, (short) 0, game);
        assertEquals(6, game.queued);
        GameHelper.recordInput((short) 2, (short) -5, (short) 0, game);
        assertEquals(6, game.queued);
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
