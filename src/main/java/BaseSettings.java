/**
 * Defaults: volume 256, with both the enabled and visible flags set true.
 */
public class BaseSettings {
    public int volume = 256;
    public boolean enabled = true;
    public boolean visible = true;
}
