/**
 * Holds a game, two missions, a layer, a selection starting at -1 and starting funds.
 */
public final class Scenario {
    public Game game;
    public Mission config;
    public Mission level;
    public Layer layer;
    public int selection = -1;
    public Funds startValue = new Funds();
}
