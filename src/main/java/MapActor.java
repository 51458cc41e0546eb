/**
 * An actor bound to a task that takes its sprite from the task's variant and places itself at the
 * screen point of the task's target tile. The constructor registers itself as the task's actor.
 * For tasks with trait 18 it then fixes flipped, from the patrol phase when trait 13 is present
 * and otherwise by CityEngine.chance(50).
 */
public class MapActor extends Actor {

    private boolean flipped;

    public MapActor(BaseTask task) {
        super(task);
        task.actor = this;
        if (!GameHelper.hasTrait((byte) 18, task)) {
            return;
        }
        if (GameHelper.hasTrait((byte) 13, task)) {
            PatrolTask patrol = (PatrolTask) this.level;
            this.flipped = patrol.phase == 0;
        } else {
            this.flipped = CityEngine.chance(50);
        }
    }

    public void render(Chunk chunk) {
        byte stateIndex = this.level.variant;
        int offset = -1;
        // Only variant 11 passes offset 16. Every other variant passes -1.
        if (stateIndex == 11) {
            offset = 16;
        }
        // Flipped sprites sit two ids further on, so variant 3 flipped uses sprite 5.
        int extra = this.flipped ? 2 : 0;
        int spriteId = stateIndex + extra;
        GameHelper.setSprite(chunk.buffer, spriteId, offset, this);
    }

    public final int getDepth() {
        return this.target.depth;
    }

    public final void process() {
        BaseTask task = this.level;
        short gx = task.targetX;
        short gy = task.targetY;
        // The old screen point is kept as the origin before jumping to the new one.
        this.originX = this.screenX;
        this.originY = this.screenY;
        // Screen x is (gx - gy) * 14 and screen y is (gx + gy) * 7, so tile (3,1) lands at (28,
        // 28).
        this.screenX = this.targetX = gx * 14 - gy * 14;
        this.screenY = this.targetY = gx * 7 + gy * 7;
        task.dirty = false;
    }

    public final byte getState() {
        return (byte) 2;
    }

    public final boolean isSelectable() {
        return true;
    }

    public Sprite sprite = new Sprite();
    public TileSlot cell = new TileSlot();
    public RenderLayer layer;
    public int spriteFrame;
    public boolean overlay;

    public byte layer() {
        return this.level.depth;
    }

    public int frame() {
        // Uses the layer's first buffer value when the layer and its samples exist. Otherwise it
        // uses spriteFrame, floored at zero.
        return this.layer != null && this.layer.samples != null ? this.layer.buffer[0] : Math.max(this.spriteFrame, 0);
    }

    public boolean hasOverlay() {
        // True only with the overlay flag set and a sprite map that has more than 8 frames.
        return this.overlay && this.sprite.map != null && this.sprite.map.frames.length > 8;
    }
}
