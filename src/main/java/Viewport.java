/**
 * A scroll window at origin 0,0 and scale 1 whose maxW and maxH both start at Engine.scrollX;
 * setRenderTarget only stores the target.
 */
public final class Viewport {
    public int left = 0;
    public int top = 0;
    public int scale = 1;
    public int maxW = Engine.scrollX;
    public int maxH = Engine.scrollX;
    public int delta;
    public RenderTarget renderTarget;

    public final void setRenderTarget(RenderTarget target) {
        this.renderTarget = target;
    }
}
