/**
 * A plain record for one entity: type, mode, flags, an x, y, z position and a next reference for
 * chaining. It also holds two Link objects created with it, an item list, and references to its
 * animation, config, UI pieces and handlers.
 */
public final class Entity {
    public byte type;
    public byte mode;
    public int flags;
    public int timeout;
    public int x;
    public int y;
    public int z;
    public Entity next;
    public ListNode listNode;
    public Link leftLink = new Link();
    public Link rightLink = new Link();
    public Holder holder;
    public Animation animation;
    public Chunk animationData;
    public BaseSettings config;
    public HintInfo info;
    public Toggle toggle;
    public Overlay overlay;
    public Label overlayLabel;
    public Icon overlayIcon;
    public View primaryView;
    public View secondaryView;
    public HandlerList handlers;
    public Handler handler;
    public ItemList items = new ItemList();
}
