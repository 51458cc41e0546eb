/**
 * Holds one sound object, created together with the ambience.
 */
public final class Ambience {
    public Sound sound = new Sound();
}
