/**
 * Settings node with child entries, triggers and many option fields. select records the index in
 * value. When the index is within entries, it also copies that entry's value into mode; an
 * out-of-range index such as -1 sets value alone and leaves mode unchanged.
 */
public final class Settings extends BaseSettings {
    public Settings[] entries = new Settings[0];
    public Layer layers;
    public GameState state;
    public Trigger[] triggers = new Trigger[0];
    public int value = -1;
    public int mode;
    public boolean pending;
    public int clickSound;
    public int music;
    public int saveCount;

    public void select(int index) {
        this.value = index;
        if (index >= 0 && index < this.entries.length) {
            this.mode = this.entries[index].value;
        }
    }
    public int level;
    public boolean notified;
    public int track;
    public int startValue;
    public byte[] tools = new byte[8];
    public int language;
    public int autoMode;
    public int lastIndex;
    public Settings options;
    public int theme;
    public short[] bounds = {0, 0, 240, 320};
    public Widget[] buttons = new Widget[4];
}
