/**
 * Bundles a hint info, a button, a progress value and a panel.
 */
public final class Toggle {
    public HintInfo info = new HintInfo();
    public Button button = new Button();
    public int progress;
    public Panel3 panel = new Panel3();
}
