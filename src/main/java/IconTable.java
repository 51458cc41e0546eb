/**
 * Sixteen CellLayer slots, empty until filled.
 */
public final class IconTable {
    public CellLayer[] layers = new CellLayer[16];
}
