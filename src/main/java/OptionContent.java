/**
 * Menu content with a selection index starting at -1, a done flag, an auto mode and a state.
 */
public final class OptionContent extends MenuContent {
    public int selection = -1;
    public boolean done;
    public boolean autoMode;
    public int state;
}
