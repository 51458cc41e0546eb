/**
 * Holds a row and a column byte plus intro, outro and finished flags.
 */
public final class PendingAction {
    public byte row;
    public byte column;
    public boolean showIntro;
    public boolean showOutro;
    public boolean finished;
}
