import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import org.junit.ClassRule;
import org.junit.Test;

public class LoopTest {

    @ClassRule
    public static final Running MIDLET = new Running(false);

    // GameCanvas.paint after the game marks these rectangles dirty (Util.addDirtyRect): the clip of each paint of the screen
    static Vector<short[]> paint(short[][] rects) {
        final Vector<short[]> clips = new Vector<short[]>();
        Drawable probe = new Drawable() {
            public void draw(RenderState state) {
                clips.addElement(new short[] {state.cursorX, state.cursorY, state.gap, state.maxH});
            }
        };
        // Under the lock, the loop can neither mark nor paint between the two paints, so the clips
        // come only from the rectangles given.
        synchronized (Engine.lock) {
            probe.setParent(Running.game.screen);
            // what the loop marked so far is painted first
            CityEngine.canvas.paint(Image.createImage(176, 220).getGraphics());
            // The first paint's clips are dropped; only those of the rectangles marked below
            // count.
            clips.removeAllElements();
            for (short[] rect : rects) {
                Util.addDirtyRect(rect[0], rect[1], rect[2], rect[3]);
            }
            CityEngine.canvas.paint(Image.createImage(176, 220).getGraphics());
            assertFalse(Engine.canvas.dirty);
            // Detached again, so later paints and tests don't record into a finished vector.
            probe.setParent(null);
        }
        return clips;
    }

    @Test
    public void dirtyRectanglesMergeOnlyWhenLittleIsWasted() {
        // Together these span x 10 to 52: 42 by 20, or 840 pixels, for 800 marked, so 40 are
        // wasted and they merge.
        Vector<short[]> near = paint(new short[][] {{10, 10, 20, 20}, {32, 10, 20, 20}});
        assertEquals(1, near.size());
        assertArrayEquals(new short[] {10, 10, 42, 20}, near.elementAt(0));
        // Their union would be 170 by 210 for 800 marked pixels, so each keeps its own clip.
        Vector<short[]> far = paint(new short[][] {{0, 0, 20, 20}, {150, 190, 20, 20}});
        assertEquals(2, far.size());
        assertArrayEquals(new short[] {150, 190, 20, 20}, far.elementAt(1));
        // the third joins the first as it is marked, and the paint then joins that with the second
        Vector<short[]> joined = paint(new short[][] {{0, 0, 40, 40}, {120, 0, 40, 40}, {40, 0, 80, 40}});
        assertEquals(1, joined.size());
        // 160 is 120 plus the second's width of 40.
        assertArrayEquals(new short[] {0, 0, 160, 40}, joined.elementAt(0));
        // With nothing marked, the paint still gives one clip: the whole 176 by 220 screen.
        Vector<short[]> none = paint(new short[0][]);
        assertEquals(1, none.size());
        assertArrayEquals(new short[] {0, 0, 176, 220}, none.elementAt(0));
    }

    // the loop takes what the host posted (its queue drained), bounded
    static void drained() throws InterruptedException {
        // Bounded at 100 waits of 10 ms, about one second.
        for (int i = 0; i < 100 && Running.game.queued > 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, Running.game.queued);
    }

    // hidden, the canvas pauses the game: keys are refused, the sound stops and is muted, and the loop (going round, as the
    // host's pauseApp event shows) runs no time on the screen; shown again, the screen's time runs on and sounds play
    @Test
    public void leavingTheCanvasPausesTheScreensTimeAndComingBackResumesIt() throws InterruptedException {
        StateView splash;
        int timeout;
        synchronized (Engine.lock) {
            splash = Running.game.grid.focus.view;
            // Channel 0 is started before hiding, so the stop can be seen.
            Core.playSound(0);
            Player click = Running.context().sounds.channels[0].player;
            assertEquals(Player.STARTED, click.getState());
            CityEngine.canvas.hideNotify();
            assertTrue(Running.game.paused);
            assertTrue(Running.context().sounds.muted);
            assertEquals(Player.PREFETCHED, click.getState());
            timeout = splash.timeout;
            assertTrue(timeout > 0);
        }
        // Outside the lock, so the loop can take the queue.
        drained();
        // While paused the key is refused, so nothing is queued.
        CityEngine.canvas.keyPressed(-5);
        assertEquals(0, Running.game.queued);
        Running.game.pauseApp();
        drained();
        synchronized (Engine.lock) {
            // The loop went round, yet the screen's time stood still.
            assertEquals(timeout, splash.timeout);
            CityEngine.canvas.showNotify();
            assertFalse(Running.game.paused);
            assertFalse(Running.context().sounds.muted);
            Core.playSound(0);
            assertEquals(Player.STARTED, Running.context().sounds.channels[0].player.getState());
        }
        // Outside the lock, waiting up to about one second for the loop to count the timeout down.
        for (int i = 0; i < 100 && splash.timeout == timeout; i++) {
            Thread.sleep(10);
        }
        assertTrue(splash.timeout < timeout);
    }
}
