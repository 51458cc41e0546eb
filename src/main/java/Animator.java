/**
 * Holds a source chunk, front and back effects, and two-slot layer and group arrays for front,
 * back, normal and selected; start sets running and zeroes elapsed.
 */
public final class Animator {
    public Chunk source;
    public Effect front;
    public Effect back;
    public RenderLayer[] frontLayers = new RenderLayer[2];
    public RenderLayer[] backLayers = new RenderLayer[2];
    public Group[] frontGroups = new Group[2];
    public Group[] backGroups = new Group[2];
    public RenderLayer[] normalLayers = new RenderLayer[2];
    public RenderLayer[] selectedLayers = new RenderLayer[2];
    public boolean running;
    public int elapsed;

    public void start() {
        this.running = true;
        this.elapsed = 0;
    }
}
