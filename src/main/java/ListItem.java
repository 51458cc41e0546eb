import javax.microedition.lcdui.Graphics;

public final class ListItem extends Panel {
    public int value;

    // after the node: the command the item stands for
    public void load(Buffer buf) {
        super.load(buf);
        this.value = CityEngine.readVarShort(buf);
    }

    // the list's selected item is drawn on a highlight, a darker one inside a highlighted row
    public void draw(RenderState state) {
        Graphics g = state.graphics;
        if (g != null && this.isSelected()) {
            ClippedNode row = this.parent.parent;
            while (row != null && !(row instanceof ListItem)) {
                row = row.parent;
            }
            g.setColor(row != null && ((ListItem) row).isSelected() ? 0x102050 : 0x3060c0);
            g.fillRect(state.capacity + this.x, state.rectWidth + this.y, this.width, this.height);
        }
        super.draw(state);
    }

    public boolean isSelected() {
        return this.parent instanceof Container && Core.itemAt(((Container) this.parent).selection, (Container) this.parent) == this;
    }
}
