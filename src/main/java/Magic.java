/**
 * A map object placed at a point with a type. The constructor uses the type as the initial effect
 * and asks GameHelper for a size, which it uses as both width and height. getSize returns that
 * stored size, overriding MapObject's larger of width and height.
 */
public final class Magic extends MapObject {
    public Resources resources;
    public byte type;
    public int startDelay;
    public int elapsed;
    public int progress;
    public int state;
    public int effect;
    public Area area;
    public boolean active;
    public int size;
    public Object owner;
    public Section section;

    public Magic(Resources resources, byte type, int x, int y) {
        this.resources = resources;
        this.type = type;
        this.effect = type;
        this.x = (short) x;
        this.y = (short) y;
        this.size = GameHelper.getMagicSize(type, resources);
        this.width = (short) this.size;
        this.height = (short) this.size;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getSize() {
        return this.size;
    }
}
