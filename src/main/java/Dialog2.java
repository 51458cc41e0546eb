/**
 * Holds an array of frames, null until assigned.
 */
public final class Dialog2 {
    public Frame[] frames;
}
