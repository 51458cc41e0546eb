/**
 * A Block that sets kind to 2 after the Block constructor has set the rest.
 */
public final class IndustrialBlock extends Block {
    public IndustrialBlock(byte type, int x, int y, int width, int height) {
        super(type, x, y, width, height);
        this.kind = 2;
    }
}
