/**
 * Holds an array of three agent lists, each slot null until assigned.
 */
public final class AgentManager {
    public AgentList[] lists = new AgentList[3];
}
