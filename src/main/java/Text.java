/**
 * Forwards each constructor to TextBuffer; the no-argument one passes int 0, so it selects the int
 * constructor and holds "0".
 */
public final class Text extends TextBuffer {
    public Text() {
        super(0);
    }

    public Text(char c) {
        super(c);
    }

    public Text(int n) {
        super(n);
    }

    public Text(String s) {
        super(s);
    }

    public Text(TextBuffer other) {
        super(other);
    }
}
