import javax.microedition.lcdui.Graphics;

public final class ImagePanel extends Container {
    public Picture image;

    public ImagePanel() {
    }

    public ImagePanel(Picture image) {
        this.image = image;
    }

    public void draw(RenderState state) {
        if (this.image != null && this.image.image != null) {
            state.graphics.drawImage(this.image.image, state.capacity + this.x, state.rectWidth + this.y, Graphics.TOP | Graphics.LEFT);
        }
        super.draw(state);
    }
}
