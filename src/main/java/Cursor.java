/**
 * Map cursor with a size, a home position, a target and an optional link chain whose head becomes
 * pending. move reads GameHelper.step as a packed position, x in the high 16 bits and a signed y
 * in the low 16. It moves only when GameEngine puts that point on the map, and otherwise returns
 * false unchanged. reset returns to posX and posY as a 1 by 1 cursor in mode 0 with no target.
 * count gives width times height, 6 for 3 by 2, and isEditable is false only in mode 8.
 */
public final class Cursor extends CursorState {
    public MapObject target;
    public Cursor elements = this;
    public byte kind;
    public int posX;
    public int posY;
    public int width = 1;
    public int height = 1;
    public LinkChain list;
    public ChainNode current;
    public ChainNode pending;

    public Cursor() {
    }

    public Cursor(LinkChain list) {
        this.list = list;
        this.pending = list.head;
    }

    public int getWidth() {
        return this.width;
    }

    public int startX() {
        return this.x;
    }

    public int startY() {
        return this.y;
    }

    public int getMaxCol() {
        return this.width;
    }

    public int count() {
        return this.width * this.height;
    }

    public boolean move(byte direction) {
        int nx = GameHelper.step(direction, this.x, this.y) >> 16;
        int ny = (short) GameHelper.step(direction, this.x, this.y);
        if (!GameEngine.isOnMap(nx, ny)) {
            return false;
        }
        this.x = nx;
        this.y = ny;
        return true;
    }

    public void reset() {
        this.x = this.posX;
        this.y = this.posY;
        this.width = 1;
        this.height = 1;
        this.mode = 0;
        this.target = null;
    }

    public boolean isEditable() {
        return this.mode != 8;
    }
}
