import javax.microedition.lcdui.Graphics;

/**
 * Drawable that paints its texture's image at its position, anchored top-left, then lets the base
 * class draw.
 */
public final class Sprite extends Drawable {
    public Texture texture;
    public TileMap map;

    public Sprite() {
    }

    public Sprite(Texture texture) {
        this.texture = texture;
    }

    public void draw(RenderState state) {
        // The image is skipped when the sprite is hidden or when texture, image or graphics is
        // missing, but super.draw still runs in every case.
        if (!this.hidden && this.texture != null && this.texture.image != null && state.graphics != null) {
            state.graphics.drawImage(this.texture.image, state.capacity + this.x, state.rectWidth + this.y, Graphics.TOP | Graphics.LEFT);
        }
        super.draw(state);
    }
}
