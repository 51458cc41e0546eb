/**
 * Block whose constructor sets kind to 1 after the base sets size and tiles.
 */
public final class CommercialBlock extends Block {
    public CommercialBlock(byte type, int x, int y, int width, int height) {
        super(type, x, y, width, height);
        this.kind = 1;
    }
}
