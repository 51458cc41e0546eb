public class TextLabel extends Animation {
    public TextLabel() {
    }

    public TextLabel(ClippedNode parent, TextFont font, Text text, short y) {
        this.font = font;
        this.setParent(parent);
        this.setText(text);
        this.moveTo((short) 0, y);
    }

    public int tickerOffset;

    // after the node: the text as a short count of chars, one byte each; it wraps at the node's width
    public void load(Buffer buf) {
        super.load(buf);
        char[] chars = new char[CityEngine.readVarShort(buf)];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (GameHelper.readByte(buf.source) & 0xff);
        }
        this.maxWidth = this.width;
        this.setText(new Text(new String(chars)));
    }

    public int scrollOffset() {
        return this.scrollPos + this.tickerOffset;
    }
}
