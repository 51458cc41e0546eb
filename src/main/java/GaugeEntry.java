public final class GaugeEntry extends Panel {
    public Widget image;
    public int level;

    public void setLevel(int level) {
        this.level = level;
    }


    // the gauge's bar image is the info layout's entry at its index
    public void loadEntry(Resources res, int index) {
        this.image = (Widget) Core.getResource(index, res);
    }
}
