/**
 * Holds a base task and a next state number.
 */
public final class StepHandler {
    public BaseTask task;
    public int nextState;

    public StepHandler(BaseTask task) {
        this.task = task;
    }
}
