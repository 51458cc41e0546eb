/**
 * Task that sweeps targetX back and forth between minX and maxX. Phase 0 increases targetX and
 * phase 1 decreases it, and each update marks the task dirty.
 */
public final class PatrolTask extends BaseTask {
    public int phase;

    public PatrolTask(byte kind) {
        super(kind);
    }

    public final void reset() {
        this.phase = 0;
        this.targetX = this.minX;
        this.targetY = this.minY;
        this.ready = false;
    }

    public final void update() {
        if (this.phase == 0) {
            // With minX 0 and maxX 3, updates give 1, 2, 3 (flip to phase 1), then 2, 1, 0 (flip
            // back to phase 0).
            if (++this.targetX >= this.maxX) {
                this.phase = 1;
            }
        } else if (--this.targetX <= this.minX) {
            this.phase = 0;
        }
        this.dirty = true;
    }

    public final int getWidth() {
        // Bounds are inclusive, so minX 0 and maxX 3 give a width of 4.
        return this.maxX - this.minX + 1;
    }

    public final int getHeight() {
        return this.maxY - this.minY + 1;
    }
}
