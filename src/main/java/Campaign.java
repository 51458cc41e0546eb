/**
 * Per-level completion in a boolean array sized at construction; countCompleted scans it, so three
 * of five set gives 3.
 */
public final class Campaign {
    public boolean[] completed;
    public Controller controller;

    public Campaign(int levels) {
        this.completed = new boolean[levels];
    }

    public int countCompleted() {
        int n = 0;
        for (int i = 0; i < this.completed.length; i++) {
            if (this.completed[i]) {
                n++;
            }
        }
        return n;
    }
}
