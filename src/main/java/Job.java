/**
 * Wraps a single Site reference as its task.
 */
public final class Job {
    public Site task;
}
