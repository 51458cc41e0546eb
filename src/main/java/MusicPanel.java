/**
 * Container holding a resource file, a background panel, an animation, a frame widget, an icon and
 * a text label.
 */
public final class MusicPanel extends Container {
    public ResourceFile file;
    public Panel background;
    public Animation animation;
    public Widget frame;
    public Icon icon;
    public TextLabel label;
}
