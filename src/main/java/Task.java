/**
 * Pairs an integer count with an array of sprites and has no methods.
 */
public final class Task {
    public int count;
    public Sprite[] sprites;
}
