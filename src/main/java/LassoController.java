/**
 * begin records a start point and returns true. If the tool is already active, it keeps the old
 * point and returns false.
 */
public final class LassoController {
    public Toolbox tool = new Toolbox();
    public int startX;
    public int startY;

    public boolean begin(int x, int y) {
        if (this.tool.active) {
            return false;
        }
        this.startX = x;
        this.startY = y;
        return true;
    }
}
