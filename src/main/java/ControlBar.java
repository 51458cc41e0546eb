/**
 * Left, right and centre buttons with a cursor and a text label.
 */
public final class ControlBar {
    public Button leftButton;
    public Button rightButton;
    public Button centerButton;
    public Cursor cursor;
    public TextLabel label;
}
