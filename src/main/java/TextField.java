/**
 * Holds a widget, an animated flag and a settable view-model target.
 */
public final class TextField {
    public Widget widget;
    public boolean animated;
    public ViewModel target;

    public void setTarget(ViewModel target) {
        this.target = target;
    }
}
