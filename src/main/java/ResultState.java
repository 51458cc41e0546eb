import javax.microedition.lcdui.Graphics;

/**
 * Clipped node that draws a twelve-bar chart on top of its normal drawing. attach makes the given
 * node both the first and the last child.
 */
public final class ResultState extends ClippedNode {
    public Chunk host;
    public TileMap tileMap;
    public int statType;
    public boolean coolMode;
    public int maxValue = 1;
    public short[] heights = new short[12];
    public short[] offsetsA = new short[12];
    public short[] offsetsB = new short[12];

    public void attach(ClippedNode node) {
        this.childFirst = node;
        this.childLast = node;
    }

    @Override
    public void draw(RenderState state) {
        super.draw(state);
        Graphics g = state.graphics;
        // The origin is state.capacity and state.rectWidth shifted by this node's position; bar i
        // starts at left + 8i, so bar 11 starts 88 pixels in, and each bar is 6 pixels wide.
        int left = state.capacity + this.x;
        int top = state.rectWidth + this.y;
        for (int i = 0; i < 12; i++) {
            g.setColor(0x3060c0);
            g.fillRect(left + i * 8, top + this.offsetsA[i], 6, this.heights[i]);
            if (this.coolMode) {
                g.setColor(0xc03030);
                // The line spans x to x+5 inclusive, matching the 6-pixel bar width.
                g.drawLine(left + i * 8, top + this.offsetsB[i], left + i * 8 + 5, top + this.offsetsB[i]);
            }
        }
    }
}
