public final class MapController {
    public Game game;
    public Cell cell;
    public Region cursor = new Region();
    public IntList moveData = new IntList(16, 16);
    public ObjectQueue actions;
    public ChannelData selection;
    public Toolbox toolbox;
    public byte[][] states = new byte[9][16];
    public PlayerAction action;

    // a slot's state 1 is locked: the packs are bought, and none is (nothing here buys one); the map slots are open
    public MapController() {
        for (int side = 0; side < 9; side++) {
            for (int i = 0; i < 16; i++) {
                this.states[side][i] = (byte) (CityEngine.isMapSlot((byte) side, i) ? 0 : 1);
            }
        }
    }

    /**
     * side runs 0..8 and index 0..15; anything else throws ArrayIndexOutOfBoundsException.
     */
    public final byte stateOf(int side, int index) {
        return this.states[side][index];
    }
}
