/**
 * A Link that, while active is nonzero, interpolates frame values from samples into buffer and
 * notifies its target through refreshLayer. When active is 0 it falls back to the plain Link tick.
 */
public final class RenderLayer extends Link {

    public int[] buffer;
    public Link target;
    public short active;
    public int timer;
    public byte state;
    public byte primed;
    public short[] samples;
    public byte mode;
    public Chunk source;
    public TileSlot cell;
    public int style;
    public ObjectQueue nodes = new ObjectQueue(2, 1);
    public int[] bounds = new int[8];
    public int relative;

    public RenderLayer() {
        // Twelve slots: tick treats 0 to 3 as the current values and 8 to 11 as the values last
        // sent to the target.
        this.buffer = new int[12];
        this.active = 1;
    }

    public final void load(ResourceReader buf) {
        // Both branches read the settings; only an active of 1 also reads the samples array that
        // tick interpolates from.
        if (this.active != 1) {
            Engine.loadSetting(buf, this);
        } else {
            Engine.loadSetting(buf, this);
            this.samples = (short[])Engine.readValue((byte)89, false, buf);
        }
    }

    public final void tick(int t, int delta) {
        if (this.active != 0) {
            Link target = this.target;
            if (target != null) {
                boolean dirty;
                Engine.interpolateFrame(t, this.buffer, this.samples);
                target = this.target;
                if (target != null) {
                    // The first tick with a target sends refreshLayer(timer, false) once; state
                    // then stays 1, so it is not sent again.
                    if (this.state == 0) {
                        target.refreshLayer(this.timer, false, this);
                        this.state = 1;
                    }
                    // Before the first notification primed is 0 and the target is always told;
                    // after that only a change in the first four values triggers a notification.
                    if (this.primed != 0) {
                        // notify again only when the first four values moved since the last notification
                        dirty = false;
                        for (int j = 0; j < 4; ++j) {
                            if (this.buffer[8 + j] == this.buffer[j]) continue;
                            dirty = true;
                            break;
                        }
                    } else {
                        dirty = true;
                    }
                    if (dirty) {
                        this.target.refreshLayer(this.timer, true, this);
                        for (int k = 0; k < 4; ++k) {
                            this.buffer[8 + k] = this.buffer[k];
                        }
                        this.primed = 1;
                    }
                }
            }
            // An active layer never falls through to Link.tick, even when it has no target.
            return;
        }
        super.tick(t, delta);
    }
    public boolean dirty;
}
