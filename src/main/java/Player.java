/**
 * Player state: current activity, inventory, mount, companion, weapon, target and a mission
 * status. isIdle is true only when state is 0 and pendingAnimation is back at its -1 default.
 */
public final class Player {
    public PlayerAction activity = new PlayerAction();
    public int nextState;
    public byte pendingAnimation = -1;
    public Inventory inventory = new Inventory();
    public int state;
    public Vehicle mount;
    public Player2 companion;
    public Item weapon;
    public Target target;
    public Mission status = new Mission();

    public boolean isIdle() {
        return this.state == 0 && this.pendingAnimation == -1;
    }
}
