/**
 * A resource file with nineteen picture slots, a settings object and a panel.
 */
public final class Backdrop {
    public ResourceFile file;
    public Picture[] images = new Picture[19];
    public Settings config;
    public Panel panel;
}
