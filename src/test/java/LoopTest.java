import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import javax.microedition.lcdui.Image;
import org.junit.ClassRule;
import org.junit.Test;

public class LoopTest {

    @ClassRule
    public static final Running MIDLET = new Running(false);

    // GameCanvas.paint with these dirty rectangles: the clip of each paint of the screen
    static Vector<short[]> paint(short[][] rects) {
        final Vector<short[]> clips = new Vector<short[]>();
        Drawable probe = new Drawable() {
            public void draw(RenderState state) {
                clips.addElement(new short[] {state.cursorX, state.cursorY, state.gap, state.maxH});
            }
        };
        synchronized (Engine.lock) {
            probe.setParent(Running.game.screen);
            RenderState canvas = Engine.canvas;
            canvas.pending = 0;
            canvas.rectCount = rects.length;
            for (int i = 0; i < rects.length; i++) {
                canvas.rectY[i] = rects[i][0];
                canvas.rectTop[i] = rects[i][1];
                canvas.rectX[i] = rects[i][2];
                canvas.rectH[i] = rects[i][3];
                canvas.rectAreas[i] = rects[i][2] * rects[i][3];
            }
            canvas.dirty = rects.length > 0;
            CityEngine.canvas.paint(Image.createImage(176, 220).getGraphics());
            assertFalse(canvas.dirty);
            probe.setParent(null);
        }
        return clips;
    }

    @Test
    public void dirtyRectanglesMergeOnlyWhenLittleIsWasted() {
        Vector<short[]> near = paint(new short[][] {{10, 10, 20, 20}, {32, 10, 20, 20}});
        assertEquals(1, near.size());
        assertArrayEquals(new short[] {10, 10, 42, 20}, near.elementAt(0));
        Vector<short[]> far = paint(new short[][] {{0, 0, 20, 20}, {150, 190, 20, 20}});
        assertEquals(2, far.size());
        assertArrayEquals(new short[] {150, 190, 20, 20}, far.elementAt(1));
        Vector<short[]> none = paint(new short[0][]);
        assertEquals(1, none.size());
        assertArrayEquals(new short[] {0, 0, 176, 220}, none.elementAt(0));
    }

    @Test
    public void leavingTheCanvasPausesTheScreensTimeAndComingBackResumesIt() throws InterruptedException {
        StateView splash = Running.game.grid.focus.view;
        CityEngine.canvas.hideNotify();
        assertTrue(Running.game.paused);
        Thread.sleep(100);
        int timeout = splash.timeout;
        Thread.sleep(200);
        assertEquals(timeout, splash.timeout);
        CityEngine.canvas.keyPressed(-5);
        assertEquals(0, Running.game.queued);
        CityEngine.canvas.showNotify();
        assertFalse(Running.game.paused);
        Thread.sleep(200);
        assertTrue(splash.timeout < timeout);
    }
}
