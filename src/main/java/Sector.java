/**
 * Short coordinates and eight cursors, all eight created in the constructor.
 */
public final class Sector {
    public short x;
    public short y;
    public Cursor[] cursors = new Cursor[8];

    public Sector() {
        for (int i = 0; i < this.cursors.length; i++) {
            this.cursors[i] = new Cursor();
        }
    }
}
