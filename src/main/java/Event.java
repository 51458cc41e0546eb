public class Event {
    public byte type;
    public IntList payload;
    public boolean triggered;
    public boolean started;

    public Event() {
    }

    public Event(byte type, IntList payload) {
        this.type = type;
        this.payload = payload;
    }
}
