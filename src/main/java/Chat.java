/**
 * Groups chat state, a player profile and resources references.
 */
public final class Chat {
    public ChatData state;
    public PlayerInfo profile;
    public Resources resources;
}
