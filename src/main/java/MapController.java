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

    public final byte stateOf(int side, int index) {
        return this.states[side][index];
    }
}
