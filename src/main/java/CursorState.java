/**
 * Base cursor data: x, y, a pressed flag and mode, with plain getters for the first three.
 */
public class CursorState {
    public int x;
    public int y;
    public boolean pressed;
    public int mode;

    public boolean isPressed() {
        return this.pressed;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }
}
