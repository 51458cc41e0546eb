/**
 * Current x and y, a center point and a radius.
 */
public final class Spiral {
    public int x;
    public int y;
    public int centerX;
    public int centerY;
    public int radius;
}
