/**
 * Holds an object array of data and a count field.
 */
public final class Resources {
    public Object[] data;
    public int magicCount;
}
