/**
 * Holds the widgets of an info panel: eleven entries, columns, icon rows, text labels and image
 * slots. The constructor makes entries 0 to 2 GaugeEntry and 3 to 10 StatEntry, so code that casts
 * entries by index depends on this split. The other arrays start empty, and level and selection
 * start at -1.
 */
public final class InfoLayout {
    public ResourceFile file;
    public Badge badge;
    public Panel[] entries = new Panel[11];
    public Panel[] columns = new Panel[3];
    public Icon[] leftIcons = new Icon[3];
    public Icon[] rightIcons = new Icon[3];
    public TextLabel titleText;
    public TextLabel subtitleText;
    public Icon firstIcon;
    public Icon secondIcon;
    public Icon[] statusIcons = new Icon[3];
    public ImagePanel[] slots = new ImagePanel[3];
    public Icon[] extraIcons = new Icon[8];
    public Panel detailPanel;
    public Panel bonusPanel;
    public int level = -1;
    public int selection = -1;
    public boolean visible = true;

    public InfoLayout() {
        for (int i = 0; i < 11; i++) {
            if (i < 3) {
                this.entries[i] = new GaugeEntry();
            } else {
                this.entries[i] = new StatEntry();
            }
        }
    }
}
