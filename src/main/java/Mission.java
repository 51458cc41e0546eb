/**
 * Data record for one mission: status and lock flags, its mode, selected node, map, options,
 * progress, ledger, linked missions and counters. It has no logic, and its eight flags start
 * false.
 */
public final class Mission {
    public int status;
    public boolean completed;
    public boolean locked;
    public boolean linking;
    public Mode mode = new Mode();
    public Node selectedNode;
    public Map map;
    public OptionContent options;
    public Progress progress;
    public Ledger economy;
    public Mission stage;
    public int result;
    public int id;
    public boolean busy;
    public boolean[] flags = new boolean[8];
    public Mission goal;
    public int remaining;
    public int unlocked;
}
