/*
 * A text node that splits its text into lines and draws each line with MIDP Graphics. It also
 * keeps a frame range that start plays. Each setter re-runs layoutText, which fills lineBounds,
 * lineWidths and lineCount, then sets width and height. Layout goes through GameHelper when a
 * markup listener is set and maxWidth is positive; otherwise wrap breaks the text against the MIDP
 * font. draw reads the packed line bounds back to place each substring.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Animation extends ClippedNode {
    /**
     * The draw colour used when markup gives none or gives 0, picked by the unsigned variant
     * modulo 3: variant 4 gives 4 % 3 = 1, so 0xffcc00.
     */
    public static final int[] VARIANT_COLORS = {0xffffff, 0xffcc00, 0x808080};

    public TextBuffer text;
    public Listener markup;
    public TextFont font;
    public byte variant;
    public int length;
    public short maxWidth;
    public short layoutWidth;
    public short lineCount = 1;
    /**
     * Each entry packs a line's start index in the high 16 bits and its exclusive end in the low
     * 16; chars 3 to 5 are stored as 3 << 16 | 5.
     */
    public int[] lineBounds;
    public short[] lineWidths = new short[1];
    public short[] widths = new short[1];
    public short[] extents = new short[2];
    public short scrollPos;
    public boolean scrolling;
    public int[] frameData = new int[4];
    public short[] sequence;
    public int[] colorMap = new int[16];
    public int frame;
    public int firstFrame;
    public int lastFrame;
    public long startTime;
    public boolean playing;

    public void setText(TextBuffer text) {
        this.text = text;
        // A null text counts as length 0, and layoutText then sets lineCount to 0, so nothing is
        // drawn.
        this.length = text == null ? 0 : text.length();
        this.layoutText();
    }

    public void setFont(TextFont font) {
        this.font = font;
        this.layoutText();
    }

    public void setListener(Listener listener) {
        this.markup = listener;
        this.layoutText();
    }

    public void handle(Listener listener) {
        this.setListener(listener);
    }

    public void start(int first, int last) {
        this.frame = this.firstFrame = first;
        this.lastFrame = last;
        // The start time is reset on every call, so restarting the same range begins timing again
        // from now.
        this.startTime = System.currentTimeMillis();
        this.playing = true;
        this.invalidate();
    }

    public Font textFont() {
        // Falls back to the device default font when there is no TextFont or it holds no font.
        return this.font != null && this.font.font != null ? this.font.font : Font.getDefaultFont();
    }

    public int lineHeight() {
        // When markup carries its own font, line height comes from CityEngine; otherwise it is the
        // MIDP font height.
        return this.markup != null && this.markup.font != null ? CityEngine.lineHeight(this) : this.textFont().getHeight();
    }

    public void layoutText() {
        if (this.text == null) {
            this.lineCount = 0;
        } else if (this.markup != null && this.maxWidth > 0) {
            GameHelper.layoutText(this);
        } else {
            this.wrap(this.textFont());
        }
        int widest = 0;
        // Both bounds are checked, so a lineCount larger than the width array cannot read past its
        // end.
        for (int i = 0; i < this.lineCount && i < this.lineWidths.length; i++) {
            widest = Math.max(widest, this.lineWidths[i]);
        }
        // the old bounds are repainted too, so a shorter text leaves nothing of the longer one
        this.invalidate();
        this.extents[0] = this.width = (short) widest;
        // Height is lines times line height: 3 lines of a 12-pixel font give 36.
        this.extents[1] = this.height = (short) (this.lineCount * this.lineHeight());
        this.widths[0] = (short) widest;
        // A second repaint covers the new bounds, which may be larger than the old ones.
        this.invalidate();
    }

    private void wrap(Font f) {
        String s = this.text.toString();
        // With no positive maxWidth, or when the node is disabled, the limit is unbounded, so
        // lines break only at '\n'.
        int limit = this.enabled && this.maxWidth > 0 ? this.maxWidth : Integer.MAX_VALUE;
        // Every line except the single line of an empty text uses at least one character, so
        // length + 1 entries are always enough.
        int[] bounds = new int[s.length() + 1];
        short[] lineW = new short[s.length() + 1];
        int count = 0;
        int start = 0;
        // The count == 0 test gives an empty text one empty, zero-width line instead of none.
        while (start < s.length() || count == 0) {
            int end = start;
            int lastSpace = -1;
            while (end < s.length() && s.charAt(end) != '\n' && f.substringWidth(s, start, end - start + 1) <= limit) {
                if (s.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            // The line backs up to its last space only when width stopped it, not a newline or the
            // end of the text, and only if that space lies past the line start.
            if (end < s.length() && s.charAt(end) != '\n' && lastSpace > start) {
                end = lastSpace;
            }
            // A lone character wider than the limit still takes a line of its own, so the loop
            // always moves forward.
            if (end == start && end < s.length() && s.charAt(end) != '\n') {
                end++;
            }
            bounds[count] = start << 16 | end;
            lineW[count++] = (short) f.substringWidth(s, start, end - start);
            // The space or newline that ended the line is skipped, so the next line starts after
            // it.
            start = end < s.length() && (s.charAt(end) == ' ' || s.charAt(end) == '\n') ? end + 1 : end;
        }
        this.lineBounds = bounds;
        this.lineWidths = lineW;
        this.lineCount = (short) count;
        this.layoutWidth = this.maxWidth;
    }

    public int scrollOffset() {
        return this.scrollPos;
    }

    public void draw(RenderState state) {
        Graphics g = state.graphics;
        if (!this.hidden && this.text != null && g != null) {
            Font f = this.textFont();
            String s = this.text.toString();
            int lh = this.lineHeight();
            g.setFont(f);
            // Markup colour 0 counts as unset and falls through to the variant colour.
            g.setColor(this.markup != null && this.markup.color != 0 ? this.markup.color : VARIANT_COLORS[(this.variant & 0xff) % 3]);
            for (int i = 0; i < this.lineCount; i++) {
                // Without lineBounds, every line is drawn as the whole string.
                int start = this.lineBounds == null ? 0 : this.lineBounds[i] >>> 16;
                int end = this.lineBounds == null ? s.length() : this.lineBounds[i] & 0xffff;
                // An end past the string, or 0xffff (the largest packed end), is clamped to the
                // string length.
                if (end > s.length() || end == 0xffff) {
                    end = s.length();
                }
                if (start < end) {
                    g.drawSubstring(s, start, end - start, state.capacity + this.x - this.scrollOffset(),
                            state.rectWidth + this.y + i * lh, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // Children are drawn after the text, so they paint over it.
        super.draw(state);
    }
}
