/**
 * A menu's resources, content, options, scroll bars, items and cursor; content starts as an
 * OptionContent. update flips blink each time 500 or more of delta has built up, then restarts the
 * count at zero and drops any excess. With deltas of 300, blink flips on the second call.
 */
public class Menu {
    public byte type;
    public ResourceFile file;
    public MenuContent content = new OptionContent();
    public TextResource title;
    public MenuData data;
    public Container selector;
    public Container[] options = new Container[9];
    public ScrollBar[] upBars = new ScrollBar[3];
    public ScrollBar[] downBars = new ScrollBar[3];
    public ScrollBar autoBar;
    public Sprite[] sprites = new Sprite[3];
    public ListItem[] items = new ListItem[0];
    public int[] selections = new int[0];
    public ListCursor cursor = new ListCursor();
    public Mode state = new Mode();
    public MenuList list;
    public int elapsed;
    public boolean blink;

    public void update(int time, int delta) {
        this.elapsed += delta;
        if (this.elapsed >= 500) {
            this.elapsed = 0;
            this.blink = !this.blink;
        }
    }
}
