/**
 * Holds one SlotPanel, created together with the detail panel.
 */
public final class DetailPanel {
    public SlotPanel slotPanel = new SlotPanel();
}
