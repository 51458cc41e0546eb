/**
 * Holds one text buffer, created with sixteen zeroed slots.
 */
public class TextHolder {
    public TextBuffer text = new TextBuffer();
}
