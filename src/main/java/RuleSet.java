/**
 * Holds entries, a data chunk, twelve int lists and two tables.
 */
public final class RuleSet {
    public Object[] entries;
    public Chunk data;
    public IntList[] lists = new IntList[12];
    public IntList primaryTable;
    public IntList secondaryTable;
}
