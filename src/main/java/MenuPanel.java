/**
 * Pairs a Group with a Buffer.
 */
public final class MenuPanel {
    public Group group;
    public Buffer buffer;
}
