/**
 * Base for tasks that track a target point inside an optional bounding box; subclasses supply
 * reset, update and the size. moveTo always stores the point and marks the task dirty, then uses
 * shouldAbort to report whether the point lies outside the box.
 */
public abstract class BaseTask {

    public byte kind;

    public boolean ready;

    public boolean active;

    public boolean dirty;

    public int count;

    /**
     * A minX of -1 turns the bounds check off. shouldAbort tests only minX for this, so the other
     * limits matter only once minX is 0 or more.
     */
    public short minX = -1;
    public short minY = -1;
    public short maxX = -1;

    public short maxY = -1;
    public byte depth = 5;
    public TaskListener listener;
    public TaskOwner owner;
    public MapActor actor;
    public byte layer;
    public TaskTarget target;
    public short targetX;
    public short targetY;
    public byte variant;
        
    public boolean handleInput(int x, int y, byte mod) {
        this.ready = true;
        return true;
    }

    public boolean shouldAbort() {
        // With bounds 0..10 on both axes, target (11, 5) aborts; with minX at -1 nothing aborts.
        return this.minX >= 0 && (this.targetX < this.minX || this.targetX > this.maxX || this.targetY < this.minY || this.targetY > this.maxY);
    }

    public boolean moveTo(int x, int y, byte dir) {
        this.targetX = (short) x;
        this.targetY = (short) y;
        this.dirty = true;
        return !this.shouldAbort();
    }

    public boolean canCancel() {
        return false;
    }

    public abstract void reset();

    public abstract void update();

    public BaseTask(byte v) {
        this.kind = v;
    }

    public abstract int getWidth();

    public abstract int getHeight();
}
