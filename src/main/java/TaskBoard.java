/**
 * Creates count object queues, each built with arguments 4 and 4; a negative count throws.
 */
public final class TaskBoard {
    public ObjectQueue[] queues;

    public TaskBoard(int count) {
        this.queues = new ObjectQueue[count];
        for (int i = 0; i < count; i++) {
            this.queues[i] = new ObjectQueue(4, 4);
        }
    }
}
