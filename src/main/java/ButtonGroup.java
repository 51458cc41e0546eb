/**
 * Eight boolean states with a dirty flag, all false at creation.
 */
public final class ButtonGroup {
    public boolean[] states = new boolean[8];
    public boolean dirty;
}
