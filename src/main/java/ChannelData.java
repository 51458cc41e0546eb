/**
 * Mutable per-channel record whose arrays depend on the type given to the constructor. Type 1 gets
 * eight-entry flag, slot and value arrays, both levels at 9 and a limit of 1. Type 2 gets a limit
 * of 238, and other types leave those arrays null. head counts the points added by extendTo, and
 * clear rewinds it and restores selected to its initial 9.
 */
public final class ChannelData {
    public int[] values;
    public boolean[] flags;
    public int head;
    public int limit;
    public int[] slots;
    public short type;
    public int tag;
    public byte levelA;
    public byte levelB;
    public int offset;
    public int step;
    public int mode;
    public int index;
    public int base;
    public int ticks;
    public int progress;
    public int remaining;
    public byte selected = 9;
    public boolean[] enabled = new boolean[10];
    public int page;
    public int endX;
    public int endY;

    /**
     * This form leaves type 0 and every array except enabled null.
     */
    public ChannelData() {
    }

    public ChannelData(int type) {
        this();
        this.type = (short)type;
        switch (type) {
            case 1: {
                this.flags = new boolean[8];
                this.slots = new int[8];
                this.values = new int[8];
                this.levelA = 9;
                this.levelB = 9;
                this.limit = 1;
                break;
            }
            case 2: {
                this.offset = 0;
                this.limit = 238;
                break;
            }
        }
    }

    public void clear() {
        this.head = 0;
        this.selected = 9;
    }

    public void extendTo(int x, int y) {
        this.endX = x;
        this.endY = y;
        this.head++;
    }
}
