/**
 * Text with its font, two chunks and an index list.
 */
public final class Label {
    public Chunk primary;
    public Chunk secondary;
    public IntList indices;
    public TextBuffer text = new TextBuffer();
    public Font font;
}
