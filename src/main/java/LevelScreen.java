/**
 * A message view with a round number and a running flag.
 */
public final class LevelScreen {
    public TextView messageView;
    public int round;
    public boolean running;
}
