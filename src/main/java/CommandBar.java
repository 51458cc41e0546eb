/**
 * Container holding a title Text and an integer command code.
 */
public final class CommandBar extends Container {
    public Text title;
    public int command;
}
