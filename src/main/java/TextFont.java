/**
 * Caches the default font's baseline, its height and a constant 2; font is declared first because
 * metrics reads it.
 */
public final class TextFont {
    public javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getDefaultFont();

    public short[] metrics = {(short) this.font.getBaselinePosition(), (short) this.font.getHeight(), 2};
}
