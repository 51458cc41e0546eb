import javax.microedition.lcdui.Graphics;

public final class ListItem extends Panel {
    public int value;

    // after the node: the command the item stands for
    public void load(Buffer buf) {
        super.load(buf);
        this.value = CityEngine.readVarShort(buf);
    }

    // the list's selected item is drawn on a highlight
    public void draw(RenderState state) {
        Graphics g = state.graphics;
        if (g != null && this.parent instanceof Container && Core.itemAt(((Container) this.parent).selection, (Container) this.parent) == this) {
            g.setColor(0x3060c0);
            g.fillRect(state.capacity + this.x, state.rectWidth + this.y, this.width, this.height);
        }
        super.draw(state);
    }
}
