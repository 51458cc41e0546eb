/**
 * Holds text as an array of shorts, one per char, with a zero written after the text; set and
 * append grow the array to exactly the size they need, and length and toString rely on
 * GameHelper.lengthOf to find the end.
 */
public class TextBuffer {
    public short[] chars;

    public TextBuffer() {
        this.chars = new short[16];
    }

    public TextBuffer(char c) {
        this.chars = new short[16];
        this.chars[0] = (short) c;
    }

    /**
     * Keeps the caller's array itself, so later changes on either side are shared.
     */
    public TextBuffer(short[] chars) {
        this.chars = chars;
    }

    public TextBuffer(TextBuffer other) {
        this.chars = new short[other.chars.length];
        System.arraycopy(other.chars, 0, this.chars, 0, other.chars.length);
    }

    public TextBuffer(String s) {
        // One extra slot stays zero as the terminator, so "ab" gives a 3-slot array.
        this.chars = new short[s.length() + 1];
        for (int i = 0; i < s.length(); i++) {
            this.chars[i] = (short) s.charAt(i);
        }
    }

    public TextBuffer(int n) {
        this(Integer.toString(n));
    }

    public final int length() {
        return GameHelper.lengthOf(this.chars);
    }

    /**
     * Writes s from index at, then a zero; a 16-slot buffer given "abc" at 14 grows to 18 slots.
     */
    public final void set(String s, int at) {
        int n = s.length();
        if (at + n + 1 > this.chars.length) {
            short[] grown = new short[at + n + 1];
            System.arraycopy(this.chars, 0, grown, 0, this.chars.length);
            this.chars = grown;
        }
        for (int i = 0; i < n; i++) {
            this.chars[at + i] = (short) s.charAt(i);
        }
        this.chars[at + n] = 0;
    }

    public final void append(TextBuffer tail) {
        int at = length();
        int n = tail.length();
        if (at + n + 1 > this.chars.length) {
            short[] grown = new short[at + n + 1];
            // Copies only the at chars before the terminator, so anything stored past it is
            // dropped.
            System.arraycopy(this.chars, 0, grown, 0, at);
            this.chars = grown;
        }
        System.arraycopy(tail.chars, 0, this.chars, at, n);
        this.chars[at + n] = 0;
    }

    public String toString() {
        int n = length();
        char[] out = new char[n];
        for (int i = 0; i < n; i++) {
            out[i] = (char) this.chars[i];
        }
        return new String(out);
    }
}
