/**
 * Holds a target player, a mode byte and integer x and y.
 */
public final class Vehicle {
    public Player2 target;
    public byte mode;
    public int x;
    public int y;
}
