/*
 * Draws a string in its color and font, offset by the render state's capacity and rectWidth;
 * setText changes the text and calls invalidate only when the new value differs.
 */
import javax.microedition.lcdui.Graphics;

public final class TextWidget extends Drawable {
    public String text = "";
    public int color = 0xFFFFFF;
    public TextFont font = new TextFont();

    public void setText(String text) {
        // equals(null) is false, so null always passes, is stored as "", and invalidates even when
        // the text was already "".
        if (!this.text.equals(text)) {
            this.text = text == null ? "" : text;
            this.invalidate();
        }
    }

    public void draw(RenderState state) {
        state.graphics.setColor(this.color);
        state.graphics.setFont(this.font.font);
        state.graphics.drawString(this.text, state.capacity + this.x, state.rectWidth + this.y, Graphics.TOP | Graphics.LEFT);
        super.draw(state);
    }
}
