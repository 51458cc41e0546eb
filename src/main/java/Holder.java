/**
 * Ties a container, a Game and tile maps together; MapView.load fills grid and tiles.
 */
public final class Holder {
    public Container container;
    public Game grid;
    public TileMap[] tiles;

    public void setContainer(Container container) {
        this.container = container;
    }
}
