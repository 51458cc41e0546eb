/**
 * Block built from a type, position and size, with its kind then set to 0.
 */
public final class ResidentialBlock extends Block {
    public ResidentialBlock(byte type, int x, int y, int width, int height) {
        super(type, x, y, width, height);
        this.kind = 0;
    }
}
