public abstract class Widget extends Controller {
    public int index;
    public ObjectQueue buffer;
    {
        this.index = -1;
        this.buffer = new ObjectQueue(2, 1);
    }
}
