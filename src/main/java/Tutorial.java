/**
 * Holds eight lengths and eight offsets plus a stage and a step.
 */
public final class Tutorial {
    public int[] lengths = new int[8];
    public int[] offsets = new int[8];
    public int stage;
    public byte step;
}
