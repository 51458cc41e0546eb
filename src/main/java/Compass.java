/**
 * Needle and dial pictures with a heading value and a player reference.
 */
public final class Compass {
    public Picture needle;
    public Picture dial;
    public int heading;
    public Player player;
}
