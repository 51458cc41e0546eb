public final class IconTable {
    public CellLayer[] layers = new CellLayer[16];

    public IconTable() {
        for (int i = 0; i < this.layers.length; i++) {
            this.layers[i] = new CellLayer();
        }
    }
}
