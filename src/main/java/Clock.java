/**
 * Time-keeping record holding day, hour, elapsed time and a speed that starts at 1. Deadline and
 * selection start at -1. It also has nine timers with matching flags, four sixteen-entry integer
 * tables and links to other clocks. Its own methods touch only status: getStatus reads it and
 * clear zeroes it.
 */
public final class Clock {
    public Clock current;
    public Clock next;
    public Clock parent;
    public Clock calendar;
    public Clock owner;
    public Queue listeners = new Queue();
    public int[] timers = new int[9];
    public boolean[] flags = new boolean[9];
    public int[] counts = new int[16];
    public int[] marks = new int[16];
    public int[] values = new int[16];
    public int[] states = new int[16];
    public int day;
    public int hour;
    public int elapsed;
    public int speed = 1;
    public boolean dayStarted;
    public boolean dayEnded;
    public int deadline = -1;
    public int ticks;
    public boolean dirty;
    public boolean running;
    public int index;
    public int mode;
    public int phase;
    public int selection = -1;
    public int slot;
    public int state;
    public int status;

    public int getStatus() {
        return this.status;
    }

    public void clear() {
        this.status = 0;
    }
    public long startTime;
    public long time;
}
