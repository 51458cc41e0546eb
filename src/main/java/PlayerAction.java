/**
 * Plain record of an action's id, type and rectangle (x, y, width, height), each returned
 * unchanged by its getter.
 */
public final class PlayerAction {
    public int id;
    public int type;
    public int x;
    public int y;
    public int width;
    public int height;

    public int getId() {
        return this.id;
    }

    public int getType() {
        return this.type;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }
}
