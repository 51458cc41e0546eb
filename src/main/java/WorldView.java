public final class WorldView extends ClippedNode {
    public Focus focus = new Focus();
    public boolean moved;
    public StateView owner;
    public Drawable highlight;
    public Marker marker;
    public ResourceFile file;
}
