/**
 * State view built from a style index and a state, with its other constructor arguments fixed.
 */
public final class PopupView extends StateView {
    public PopupView(int styleIndex, int state) {
        super(styleIndex, 1376298, state, (byte) 0);
    }
}
