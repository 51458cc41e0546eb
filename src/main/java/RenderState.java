/*
 * Shared drawing state for GameCanvas.paint. It holds the dirty rectangle arrays (x in rectY, y in
 * rectTop, width in rectX) with their areas and count, the clip cursor, the viewport, the Graphics
 * and a pending-clear count. The constructor hands arr to Engine.initCounters.
 */
import javax.microedition.lcdui.Graphics;

public final class RenderState {
    
    public short[] rectX;
    public short[] rectY;
    public short[] rectH;
    public short[] rectTop;
    public short rectWidth;
    public int[] rectAreas;
    public int rectCount;
    public int totalArea;
    public short cursorX;
    public short cursorY;
    public short gap;
    public short capacity;
    public boolean flagA;
    public boolean dirty;
    public int count;
    public int[] bounds;
    public short maxH;
    public int pending;
    public short[] viewport;
    public Graphics graphics;
    public short version = 1;
    public short left;
    public short top;
    public short right;
    public short bottom;
    public int visibility;

    public RenderState(int[] arr) {
        Engine.initCounters(arr, this);
    }
    public Palette palette;
}
