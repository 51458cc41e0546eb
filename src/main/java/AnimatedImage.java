/**
 * Image with four frame slots, where the constructor fills slot 0 and the frame index starts at 0.
 */
public final class AnimatedImage {
    public Picture[] frames = new Picture[4];
    public int frame;

    public AnimatedImage(Picture image) {
        this.frames[0] = image;
    }
}
