/**
 * A title buffer and an entries array that starts empty.
 */
public final class MenuData {
    public TextBuffer title;
    public Object[] entries = new Object[0];
}
