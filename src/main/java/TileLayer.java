/**
 * Holds a 252×252 grid of short tile codes with highlight and flag bit sets, layered pictures and
 * animations, and up to 16 markers; fill rewrites the low byte of each in-bounds cell in a
 * rectangle and marks the layer dirty when any cell changes.
 */
public final class TileLayer {
    public BitArray highlights = new BitArray(252 * 252);
    public Panel panel;
    public ResourceFile file;
    public Picture[] images = new Picture[127];
    public Picture baseImage;
    public Picture overlayImage;
    public ColorTable colors = new ColorTable();
    public Animation baseAnim = new Animation();
    public Animation overlayAnim = new Animation();
    public Picture firstLayerImage;
    public Animation firstLayerAnim = new Animation();
    public Picture secondLayerImage;
    public Animation secondLayerAnim = new Animation();
    public Picture thirdLayerImage;
    public Animation thirdLayerAnim = new Animation();
    public Picture fourthLayerImage;
    public Animation fourthLayerAnim = new Animation();
    public Decoration decoration;
    public Picture detailImage;
    public Picture markerImage;
    public TileMarker[] markers = new TileMarker[16];
    public ResourceFile markerFile;
    public boolean dirty;
    public Selection selection;
    public short[] tiles = new short[252 * 252];
    public BitArray flags = new BitArray(252 * 252);

    /**
     * Returns the number of cells changed and skips cells outside 0 to 251, so x 250 with w 4
     * touches only columns 250 and 251.
     */
    public int fill(int value, int x, int y, int w, int h) {
        int changed = 0;
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                if (i < 0 || j < 0 || i >= 252 || j >= 252) continue;
                int k = i + j * 252;
                // Compares only the low byte, so a value above 255 or below 0 never matches and
                // every visited cell counts as changed.
                if ((this.tiles[k] & 0xff) != value) {
                    this.tiles[k] = (short) (this.tiles[k] & 0xff00 | value & 0xff);
                    changed++;
                }
            }
        }
        // Uses or-assignment, so a fill that changes nothing leaves an earlier dirty flag set.
        this.dirty |= changed > 0;
        return changed;
    }
}
