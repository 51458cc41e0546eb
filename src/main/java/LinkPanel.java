/**
 * A text string and a TextLabel.
 */
public final class LinkPanel {
    public String text;
    public TextLabel label;
}
