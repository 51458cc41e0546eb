public final class Marker extends Drawable {
    public short style;
    public int column;
    public int row;
    public boolean flag;
    public boolean busy;
}
