public final class TaskEntry {
    public int[] keys;
    public int keyCount;
    public boolean toggled;
    public int menu;
    public int command;

    public TaskEntry(int command, int[] keys) {
        this.command = command;
        this.keys = keys;
        this.keyCount = keys.length;
        this.menu = 1;
    }

    // the typed codes after the secret sequence: digits as game keys (17 + digit), "2020" funds ... "2424" unlock all
    public static TaskEntry[] codes() {
        TaskEntry[] entries = new TaskEntry[25];
        for (int i = 0; i < 5; i++) {
            entries[i] = new TaskEntry(20 + i, new int[] {19, 17 + i, 19, 17 + i});
        }
        return entries;
    }
}
