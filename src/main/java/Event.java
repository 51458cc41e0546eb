/**
 * A typed event with an int payload and flags for started and triggered.
 */
public class Event {
    public byte type;
    public IntList payload;
    public boolean triggered;
    public boolean started;

    public Event() {
    }
}
