import javax.microedition.lcdui.Graphics;

/**
 * A container that draws the top-left part of a picture behind its children, clipped to its own
 * size. The picture comes from the constructor or from load.
 */
public final class ImagePanel extends Container {
    public Picture image;

    public ImagePanel() {
    }

    public ImagePanel(Picture image) {
        this.image = image;
    }

    // after the node: the entry of the file that holds its picture
    public void load(Buffer buf) {
        super.load(buf);
        // An index outside buf.data throws, and an entry that is not a Picture throws
        // ClassCastException.
        this.image = (Picture) buf.data[CityEngine.readVarShort(buf)];
    }

    public void draw(RenderState state) {
        if (this.image != null && this.image.image != null && this.width > 0 && this.height > 0) {
            // Draws the smaller of the panel and the image in each direction; a 100 by 40 panel
            // over an 80 by 60 image draws an 80 by 40 region.
            state.graphics.drawRegion(this.image.image, 0, 0, Math.min(this.width, this.image.image.getWidth()), Math.min(this.height, this.image.image.getHeight()), 0, state.capacity + this.x, state.rectWidth + this.y, Graphics.TOP | Graphics.LEFT);
        }
        super.draw(state);
    }
}
