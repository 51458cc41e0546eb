import javax.microedition.lcdui.Image;

// a bitmap font: 8 shorts per glyph in glyphData (x, y, width, height, offset, -, advance, line height)
public final class Font {
    public Image image;
    public short[] glyphData;
}
