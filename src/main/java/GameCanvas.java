/*
 * A full-screen canvas that passes key presses, key releases and visibility changes to Engine.game
 * and redraws the screen through the shared RenderState. paint holds Engine.lock for the whole
 * redraw. It fixes the viewport on first use, turns a clean frame into one full-bounds dirty
 * rectangle and merges the dirty rectangles. It may then clear the viewport, paints the screen
 * once per rectangle clipped to it, and finally empties the dirty list. A repaint requested while
 * painting is issued after the lock is released.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

    private RenderState renderState;
    private short startX;
    private short startY;
    private short width;
    private short height;
    public int frameCount;
    private boolean initialized;

    public GameCanvas() {
        // renderState is the same object as Engine.canvas, which paint also reads as canvas.
        this.setFullScreenMode(true);
        this.renderState = Engine.canvas;
    }

    public final void hideNotify() {
        // Hiding suspends the game and marks it paused; showNotify resumes it and posts event 7.
        Util.suspend(Engine.game);
        Engine.game.paused = true;
    }

    public final void showNotify() {
        Engine.game.resume();
        Engine.postEvent((short)7, Engine.game);
    }

    public final void sizeChanged(int width, int height) {
    }

    public final void keyPressed(int keyCode) {
        // Key codes reach the game as event 1 for presses and event 2 for releases.
        Util.postKey((short)1, keyCode, Engine.game);
    }

    public final void keyReleased(int keyCode) {
        Util.postKey((short)2, keyCode, Engine.game);
    }

    public final void paint(Graphics graphics) {
        synchronized (Engine.lock) {
            // The viewport is copied only once, so later changes to Engine.canvas.viewport do not
            // move the area passed to setViewport. The clear below still reads the live viewport.
            if (!this.initialized) {
                short[] viewport = Engine.canvas.viewport;
                this.startX = viewport[0];
                this.startY = viewport[1];
                this.width = viewport[2];
                this.height = viewport[3];
                this.initialized = true;
            }
            Util.setViewport(this.startX, this.startY, this.width, this.height, this.renderState);
            this.renderState.graphics = graphics;
            RenderState canvas = Engine.canvas;
            // With nothing marked dirty, the whole bounds become the only rectangle, so every
            // paint draws at least once.
            if (!canvas.dirty) {
                canvas.rectCount = 0;
                Util.addDirtyRect((short)0, (short)0, (short)canvas.bounds[0], (short)canvas.bounds[1], canvas);
            }
            int[] arr = canvas.rectAreas;
            // merge two dirty rectangles when their bounding box wastes no more than totalArea
            for (int i = 0; i < canvas.rectCount - 1; ++i) {
                // x is stored in rectY, y in rectTop and width in rectX; the merge reads them as
                // left, top and width.
                short x1 = canvas.rectY[i];
                short y1 = canvas.rectTop[i];
                short w1 = canvas.rectX[i];
                short h1 = canvas.rectH[i];
                for (int j = i + 1; j < canvas.rectCount; ++j) {
                    short x2 = canvas.rectY[j];
                    short y2 = canvas.rectTop[j];
                    short w2 = canvas.rectX[j];
                    short h2 = canvas.rectH[j];
                    short left = x2;
                    if (x1 < x2) {
                        left = x1;
                    }
                    short top = y2;
                    if (y1 < y2) {
                        top = y1;
                    }
                    short right1 = (short)(x1 + w1);
                    short right = (short)(x2 + w2);
                    if (right1 > right) {
                        right = right1;
                    }
                    short mergedW = (short)(right - left);
                    short bottom1 = (short)(y1 + h1);
                    short bottom = (short)(y2 + h2);
                    if (bottom1 > bottom) {
                        bottom = bottom1;
                    }
                    short mergedH = (short)(bottom - top);
                    int mergedArea = mergedW * mergedH;
                    // Example: (0,0,10,10) and (10,0,10,10) cover 100 each, and their box
                    // (0,0,20,10) covers 200. That wastes 0, so they merge whenever totalArea is 0
                    // or more.
                    if (mergedArea - (canvas.rectAreas[i] + canvas.rectAreas[j]) <= canvas.totalArea) {
                        canvas.rectY[i] = left;
                        canvas.rectTop[i] = top;
                        canvas.rectX[i] = mergedW;
                        canvas.rectH[i] = mergedH;
                        arr[i] = mergedArea;
                        // Later rectangles shift down one place to close the gap left by j.
                        for (int k = j + 1; k < canvas.rectCount; ++k) {
                            canvas.rectY[k - 1] = canvas.rectY[k];
                            canvas.rectTop[k - 1] = canvas.rectTop[k];
                            canvas.rectX[k - 1] = canvas.rectX[k];
                            canvas.rectH[k - 1] = canvas.rectH[k];
                            arr[k - 1] = arr[k];
                        }
                        // Rectangle i is reloaded because it grew. j is stepped back so that the
                        // rectangle that moved into j is tested against the larger box.
                        x1 = canvas.rectY[i];
                        y1 = canvas.rectTop[i];
                        w1 = canvas.rectX[i];
                        h1 = canvas.rectH[i];
                        --canvas.rectCount;
                        --j;
                    }
                }
            }
            // Each pending count clears the whole live viewport to RGB 0,0,0 for one frame, then
            // restores the previous color.
            if (canvas.pending > 0) {
                --canvas.pending;
                short[] arrs = new short[3];
                arrs[0] = 0;
                arrs[1] = 0;
                arrs[2] = 0;
                short fillX = Engine.canvas.viewport[0];
                short fillY = Engine.canvas.viewport[1];
                short fillW = Engine.canvas.viewport[2];
                short fillH = Engine.canvas.viewport[3];
                int color = canvas.graphics.getColor();
                Engine.clipRect(fillX, fillY, fillW, fillH, canvas);
                Engine.setRgb(arrs[0], arrs[1], arrs[2], canvas);
                canvas.graphics.fillRect(fillX, fillY, fillW, fillH);
                canvas.graphics.setColor(color & 0xFFFFFF);
            }
            canvas.count = 0;
            // The clip in place before the loop is saved and passed back to restoreClip after
            // every rectangle.
            short clipX = canvas.cursorX;
            short clipY = canvas.cursorY;
            short clipW = canvas.gap;
            short clipH = canvas.maxH;
            while (true) {
                boolean hasNext;
                if (canvas.count >= canvas.rectCount) {
                    hasNext = false;
                } else {
                    // Intersects the clip with the rectangle at index count. For example, clip
                    // (0,0,240,320) and rectangle (10,20,50,30) give origin (10,20), gap 50 and
                    // maxH 30.
                    int index = canvas.count;
                    short x = canvas.rectY[index];
                    short y = canvas.rectTop[index];
                    int right = x + canvas.rectX[index];
                    int clipRight = canvas.cursorX + canvas.gap;
                    int bottom = y + canvas.rectH[index];
                    int clipBottom = canvas.cursorY + canvas.maxH;
                    if (x > canvas.cursorX) {
                        canvas.cursorX = x;
                    }
                    if (y > canvas.cursorY) {
                        canvas.cursorY = y;
                    }
                    if (right < clipRight) {
                        clipRight = right;
                    }
                    if (bottom < clipBottom) {
                        clipBottom = bottom;
                    }
                    canvas.gap = (short)(clipRight - canvas.cursorX);
                    canvas.maxH = (short)(clipBottom - canvas.cursorY);
                    ++canvas.count;
                    hasNext = true;
                }
                if (!hasNext) {
                    // Once every rectangle is used, count goes to -1 and the list and both dirty
                    // flags are cleared, so the next clean paint starts again from the full
                    // bounds.
                    canvas.count = -1;
                    canvas.rectCount = 0;
                    canvas.dirty = false;
                    Engine.display.screen.dirty = false;
                    break;
                }
                // A rectangle that does not overlap the clip leaves gap or maxH at 0 or less and
                // is skipped without painting.
                if (canvas.gap > 0 && canvas.maxH > 0) {
                    Engine.display.screen.paint(canvas);
                    Util.restoreClip(clipX, clipY, clipW, clipH, canvas);
                    continue;
                }
                Util.restoreClip(clipX, clipY, clipW, clipH, canvas);
            }
        }
        // A repaintRequested set during paint triggers one more repaint, with Engine.active true
        // while that repaint is requested.
        Engine.active = false;
        if (Engine.game.repaintRequested) {
            Engine.active = true;
            Util.repaint((Drawable)Engine.display.screen);
            Engine.game.repaintRequested = false;
        }
    }
}
