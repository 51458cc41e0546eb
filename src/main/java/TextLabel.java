public class TextLabel extends Animation {
    public TextLabel() {
    }

    public TextLabel(ClippedNode parent, TextFont font, Text text, short y) {
        this.font = font;
        this.setParent(parent);
        this.setText(text);
        this.moveTo((short) 0, y);
    }

    public int tickerSpeed;
    public int tickerStep;
    public int tickerDelay;
    public int tickerOffset;

    public int scrollOffset() {
        return this.scrollPos + this.tickerOffset;
    }
}
