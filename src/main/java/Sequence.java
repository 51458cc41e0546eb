/**
 * Holds a phase, a restart flag, a schedule, a list node, a length and a step.
 */
public final class Sequence {
    public byte phase;
    public boolean restart;
    public Schedule schedule;
    public ListNode node;
    public int length;
    public int step;
}
