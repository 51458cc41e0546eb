/**
 * Clipped node with status, busy and locked flags and an entity list.
 */
public class Site extends ClippedNode {
    public byte status;
    public boolean busy;
    public boolean locked;
    public EntityList entities = new EntityList();
}
