/**
 * Holds a single text buffer reference and has no behavior.
 */
public final class TextResource {
    public TextBuffer text;
}
