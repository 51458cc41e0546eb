/*
 * Records a column, row and layer with a task vector, phase and step counters and a source
 * building; the constructor sets only the position and layer.
 */
import java.util.Vector;

public final class TaskTarget {
    public short column;
    public short row;
    public byte layer;
    public Vector tasks = new Vector();
    public int phase;
    public int step;
    public Building source;

    public TaskTarget(short column, short row, byte layer) {
        this.column = column;
        this.row = row;
        this.layer = layer;
    }
}
