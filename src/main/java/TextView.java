/**
 * Keeps a text buffer; show stores it through setText, then sets shown.
 */
public final class TextView {
    public TextBuffer text;

    public void setText(TextBuffer text) {
        this.text = text;
    }
    public boolean shown;

    public void show(TextBuffer text) {
        this.setText(text);
        this.shown = true;
    }
}
