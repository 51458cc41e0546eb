public final class TaskEntry {
    public int[] keys;
    public int keyCount;
    public boolean toggled;
    public int menu;
    public int command;
}
