/**
 * Holds a pending flag, a saved phase byte, a timer and a clock.
 */
public final class PhaseSwitch {
    public boolean pending;
    public byte savedPhase;
    public int timer;
    public Clock clock;
}
