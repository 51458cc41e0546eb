public final class GaugeEntry extends Panel {
    public Widget image;
    public int level;

    public void setLevel(int level) {
        this.level = level;
    }
}
