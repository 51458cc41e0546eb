public abstract class BaseTask {

    public byte kind;

    public boolean ready;

    public boolean active;

    public boolean dirty;

    public int count;

    public short minX = -1;
    public short minY = -1;
    public short maxX = -1;

    public short maxY = -1;
    public byte depth = 5;
    public TaskListener listener;
    public TaskOwner owner;
        
    public boolean handleInput(int x, int y, byte mod) {
        this.ready = true;
        return true;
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
