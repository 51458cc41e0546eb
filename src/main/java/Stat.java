/**
 * Keeps a current value at index 0 and a committed one at index 1. isIncreasing and isDecreasing
 * compare the two until commit copies the current value over the committed one.
 */
public class Stat {

    public byte kind;
    public int[] values;

    public Stat(byte kind) {
        this.values = new int[2];
        this.kind = kind;
    }

    public boolean isIncreasing() {
        return this.values[0] > this.values[1];
    }

    public boolean isDecreasing() {
        return this.values[0] < this.values[1];
    }

    public void setValue(int val) {
        this.values[0] = val;
        // Kind 0 also raises the terrain's maxValue, and this is skipped while there is no camera.
        if (this.kind == 0) {
            Camera cam = CityEngine.stage.host.context.currentSession.camera;
            if (cam != null) {
                Terrain terrain = cam.view.terrain;
                if (val > terrain.maxValue) {
                    terrain.maxValue = val;
                }
            }
        }
    }

    public int getValue() {
        return this.values[0];
    }

    public void setValueAndCommit(int val) {
        setValue(val);
        commit();
    }

    public void commit() {
        this.values[1] = this.values[0];
    }
}
