/**
 * A drawable carrying a scaled flag and an integer factor.
 */
public class Structure extends Drawable {
    public boolean scaled;
    public int factor;
}
