/**
 * Chat text buffer with closed, typing and visible flags.
 */
public final class ChatData {
    public TextBuffer text;
    public boolean closed;
    public boolean typing;
    public boolean visible;
}
