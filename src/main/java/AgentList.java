/**
 * Wraps a node list of agents, with a cursor node and current object.
 */
public final class AgentList {
    public NodeList list = new NodeList();
    public ListNode cursor;
    public Object current;

    public void add(Object agent) {
        this.list.add(agent);
    }
}
