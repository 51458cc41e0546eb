/**
 * Base class for actors placed on the map. Keeps the actor's screen position,
 * moves it from its origin towards its target and drives an optional
 * animation layer.
 *
 * <h3>interpolate(scrolling, deltaTime)</h3>
 * <p>Called each frame. Does nothing unless the current player's target is
 * accepted by {@code GameHelper.hasValidTarget}. Ticks the animator,
 * re-registers the actor with the engine if {@code level.ready}, re-processes
 * if {@code level.dirty}, and interpolates the screen position if
 * {@code scrolling} is true and {@code level.active}.</p>
 *
 * <p>Movement LERP formula (fixed-point, progress clamped to 65536):<br>
 * {@code screenX = originX + ((targetX - originX) * (width * count) >> 16) >> 16}</p>
 *
 * <h3>getState()</h3>
 * <p>Returns 1 if {@code level.depth} is 0 or 3, else 0.</p>
 *
 * <h3>refresh()</h3>
 * <p>Re-registers the actor and calls process() if the task has a listener.</p>
 */
public abstract class Actor {
    // Task this actor belongs to
    public BaseTask level;

    // Display list
    public Cell3 pathList;

    // Screen position
    public int screenX;
    public int screenY;

    // World origin
    public int originX;
    public int originY;

    // Movement target
    public int targetX;
    public int targetY;

    // Accumulates time for the animator
    private int scrollOffset;

    // Animation layer
    public RenderLayer animator;

    public Actor(BaseTask level) {
        this.level = level;
        this.target = level;
        this.pathList = new Cell3();
    }

    /**
     * Returns state byte: 1 if depth is 0 or 3, else 0.
     */
    public byte getState() {
        int depth = level.depth;
        return (byte) ((depth == 0 || depth == 3) ? 1 : 0);
    }

    /** Render this actor into the given display list. */
    public abstract void render(Chunk list);

    /**
     * Re-register this actor and process if a listener is attached.
     */
    public void refresh() {
        Engine.registerActor(this);
        if (level.listener != null) {
            process();
        }
    }

    /**
     * Per-frame update: tick animator, handle movement interpolation.
     * Only runs if the current player's target is valid.
     */
    public void interpolate(boolean scrolling, int deltaTime) {
        // Check that the player's target is valid before updating
        if (!GameHelper.hasValidTarget(Engine.context.current.world.player.target)) return;

        // The flags below are read from the task held at this point, so a level swapped inside
        // process() is only seen on the next frame.
        BaseTask level = this.level;

        // Tick animator
        if (animator != null) {
            // The sum is never reset here and keeps growing across frames; frames without an
            // animator add nothing to it.
            scrollOffset += deltaTime;
            animator.tick(scrollOffset, deltaTime);
        }

        if (level.ready) {
            Engine.registerActor(this);
        }

        if (level.dirty) {
            process();
        }

        if (level.active && scrolling) {
            int progress = level.getWidth() * level.count;
            // 65536 is full progress in 16.16, so the actor never passes its target; 32768 puts it
            // halfway.
            if (progress > 65536) progress = 65536;

            // Fixed-point LERP: 16.16
            // dx = ((targetX - originX) << 16) * progress >> 16 >> 16
            int dx = (int)((long)((targetX - originX) << 16) * progress >> 16) >> 16;
            int dy = (int)((long)((targetY - originY) << 16) * progress >> 16) >> 16;

            // The position is rebuilt from the origin each frame rather than stepped, so frames
            // skipped with scrolling off lose nothing.
            screenX = originX + dx;
            screenY = originY + dy;
        }
    }

    /** Returns the depth ordering value of this actor. */
    public abstract int getDepth();

    /** Called when the task is dirty, and from refresh() when a listener is attached. */
    public abstract void process();

    /** Whether this actor can be selected; false by default. */
    public boolean isSelectable() { return false; }

    public BaseTask target;
    public short type;
    public int variant;
    public byte zone;
    public Attachment attachment;
    public ClippedNode frontPart;
    public ClippedNode rearPart;
}
