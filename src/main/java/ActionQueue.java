/**
 * Array of actions, eight slots to begin with, plus a size counter.
 */
public final class ActionQueue {
    public Action[] items = new Action[8];
    public int size;
}
