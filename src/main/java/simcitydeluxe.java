import java.util.Vector;
import javax.microedition.midlet.MIDlet;

public final class simcitydeluxe extends MIDlet {

    public Board screen;

    public Board current;

    public Board model;

    public Board currentScreen;

    public Board host;

    public Board root;

    public Board parent;

    public Board content;

    public boolean paused;
    public boolean repaintRequested;
    public boolean restartPending;
    public boolean initialized;
    public boolean quitting;
    public boolean soundOn = true;
    public boolean openUrlOnExit;
    public boolean openUrlPending;
    public long pausedAt = -1L;
    public String exitUrl;
    public String pendingUrl;
    public long[] inputQueue = new long[8];
    public int queued;
    public int seed = (int) System.currentTimeMillis();
    public Vector loadedBuffers = new Vector();
    public Grid2 grid;
    public BaseSettings settings;

    // the one place that changes the current screen root, under every name the code reads it by
    public void setScreen(Board board) {
        this.screen = this.current = this.model = this.currentScreen = board;
        this.host = this.root = this.parent = this.content = board;
        if (board != null) {
            board.owner = board;
            board.dirty = true;
        }
        this.repaintRequested = true;
    }

    public void resume() {
        this.paused = false;
        this.pausedAt = -1L;
        this.repaintRequested = true;
    }

    protected void startApp() {
        if (Engine.midlet == this) {
            this.resume();
            return;
        }
        Engine.midlet = Engine.game = Engine.display = Engine.context = Engine.screen = Engine.state = this;
        CityEngine.midlet = CityEngine.game = CityEngine.host = CityEngine.app = this;
        CityEngine.display = CityEngine.context = CityEngine.stage = this;
        GameEngine.instance = this;
        Metrics.activeScreen = this;
        Ui.screen = this;
        this.setScreen(new Board());
    }

    protected void pauseApp() {
        this.paused = true;
        this.pausedAt = System.currentTimeMillis();
    }

    protected void destroyApp(boolean unconditional) {
        this.quitting = true;
        this.paused = true;
    }
}
