/**
 * A structure placed on the map by column and row, with hidden and removed flags. isTile and
 * isBuilding test its runtime class, and getSize is the larger of width and height, so 3 by 2
 * gives 3.
 */
public class MapObject extends Structure {
    public short column;
    public short row;
    public boolean hidden;
    public boolean removed;

    public boolean isTile() {
        return this instanceof Tile;
    }

    public boolean isBuilding() {
        return this instanceof Building;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isRemoved() {
        return this.removed;
    }

    public int getSize() {
        return this.width > this.height ? this.width : this.height;
    }
}
