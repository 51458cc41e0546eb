/**
 * Passes style and state to StateView with a fixed constant and a zero byte.
 */
public final class DialogScreen extends StateView {
    public DialogScreen(int styleIndex, int state) {
        super(styleIndex, 1441836, state, (byte) 0);
    }
}
