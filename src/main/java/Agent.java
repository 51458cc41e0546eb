/**
 * Plain record of an agent's kind, state, trigger, target task and abilities.
 */
public final class Agent {
    public int kind;
    public int state;
    public Trigger trigger;
    public Task target;
    public int abilities;
}
