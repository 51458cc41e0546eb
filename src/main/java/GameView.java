/**
 * A loadable game view owned by a StateView. It holds a backdrop, tiles, gauge, compass, minimap
 * and action queue created with it, plus buttons, images and two slider flags. toggleSlider flips
 * one slider and returns false, rather than throwing, for an index outside 0..1.
 */
public final class GameView extends Loadable {
    public StateView owner;
    public boolean hidden;
    public int mode;
    public ResourceFile file;
    public Backdrop backdrop = new Backdrop();
    public TileSet tiles = new TileSet();
    public Gauge gauge = new Gauge();
    public Compass compass = new Compass();
    public Camera camera;
    public WorldMap minimap = new WorldMap();
    public Panel overlayPanel;
    public ClippedNode parent;
    public short[] bounds;
    /**
     * Seven picture slots, empty until filled.
     */
    public Picture[] images = new Picture[7];
    public AnimatedImage pointer;
    public ActionQueue queue = new ActionQueue();
    public Button actionButton;
    public Button secondaryButton;
    public Toggle shortcut;
    public ChatData chatData;
    public boolean[] sliders = new boolean[2];

    public GameView(StateView owner) {
        this.owner = owner;
    }

    public void setParent(ClippedNode parent) {
        this.parent = parent;
    }

    public boolean toggleSlider(int orientation) {
        if (orientation < 0 || orientation >= this.sliders.length) {
            return false;
        }
        this.sliders[orientation] = !this.sliders[orientation];
        return true;
    }
}
