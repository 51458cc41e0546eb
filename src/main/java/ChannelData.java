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

    public ChannelData() {
    }

    public ChannelData(int type) {
        this();
        this.type = (short)type;
        switch (type) {
            case 1: {
                this.flags = null;
                this.slots = null;
                this.values = null;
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
}
