/**
 * Holds two button groups, sixteen pairs of short positions and a count.
 */
public final class PlayerPanel {
    public ButtonGroup[] buttons = new ButtonGroup[2];
    public short[][] positions = new short[16][2];
    public int count;
}
