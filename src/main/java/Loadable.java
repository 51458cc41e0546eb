/**
 * A base class with a loaded flag and a progress value.
 */
public class Loadable {
    public boolean loaded;
    public int progress;
}
