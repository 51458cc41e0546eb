import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class simcitydeluxe extends MIDlet implements Runnable {

    public Thread loop;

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
    public Panel panel;

    // the one place that changes the current screen root, under every name the code reads it by
    public void setScreen(Board board) {
        this.screen = this.current = this.model = this.currentScreen = board;
        this.host = this.root = this.parent = this.content = board;
        if (board != null) {
            // The root board is its own owner.
            board.owner = board;
            board.dirty = true;
        }
    }

    // the panel over the current screen (null closes it)
    public void openPanel(Panel panel) {
        // Only one panel is open at a time, so the old one closes before the new one opens.
        if (this.panel != null) {
            this.panel.close();
        }
        this.panel = panel;
        if (panel != null) {
            panel.open(this.screen);
        }
        // The screen must already be set, so this runs only after setScreen.
        this.screen.dirty = true;
    }

    public void resume() {
        this.paused = false;
        // -1 marks "not paused". Event 5 reaches drainInput, which opens the first view only once.
        this.pausedAt = -1L;
        this.repaintRequested = true;
        Engine.postEvent((short) 5, this);
    }

    protected void startApp() {
        // After a pause the host calls startApp again. That second call only resumes, keeping the
        // existing thread and screens.
        if (Engine.midlet == this) {
            this.resume();
            return;
        }
        // Every static handle points at this MIDlet before any object that reads them is built.
        Engine.midlet = Engine.game = Engine.display = Engine.context = Engine.screen = Engine.state = this;
        CityEngine.midlet = CityEngine.game = CityEngine.host = CityEngine.app = this;
        CityEngine.display = CityEngine.context = CityEngine.stage = this;
        GameEngine.instance = this;
        Metrics.activeScreen = this;
        Ui.screen = this;
        Engine.canvas = new RenderState(new int[] {0, 0});
        CityEngine.canvas = new GameCanvas();
        int width = CityEngine.canvas.getWidth();
        int height = CityEngine.canvas.getHeight();
        Engine.initCounters(new int[] {width, height}, Engine.canvas);
        Board root = new Board();
        root.width = (short) width;
        root.height = (short) height;
        root.context = new Context();
        root.session = root.context.session;
        root.core = new AppCore(0);
        // the main menu's "more" link: its address and its label, from the menu's file
        Resources menu = Core.openFile(1048608).resources;
        root.core.link = new LinkPanel();
        root.core.link.text = Core.getResource(3, menu).toString();
        root.core.link.label = (TextLabel) Core.getResource(4, menu);
        GameHelper.loadCharMap((byte) GameHelper.detectLocale());
        // Subtraction binds before the shift, so locale 3 gives language 1 << 1 = 2.
        root.context.settings.language = 1 << CityEngine.locale - 2;
        this.settings = root.context.settings;
        EntryBundle.loadSound(this.settings);
        this.setScreen(root);
        this.grid = new Grid2(4);
        GameHelper.checkStartTimer(this);
        Display.getDisplay(this).setCurrent(CityEngine.canvas);
        this.loop = new Thread(this);
        this.loop.start();
    }

    // the main loop: input, then the current screen's time (its update ticks its own tickers), then the repaint of what changed
    public void run() {
        long last = System.currentTimeMillis();
        while (!this.quitting) {
            long now = System.currentTimeMillis();
            int delta = (int) (now - last);
            last = now;
            // Input, update and paint share Engine.lock. The repaint below runs outside the lock.
            synchronized (Engine.lock) {
                this.drainInput();
                StateView view = this.grid.focus.view;
                if (!this.paused && view != null) {
                    // the city waits while a panel is open over it
                    if (this.panel == null) {
                        view.update((int) now, delta);
                        if (this.screen.state != null && this.screen.state.item != null) {
                            this.screen.state.item.processTasks(delta, view.state);
                        }
                    }
                    // Counting down keeps the walk valid if an actor leaves the list during its
                    // own interpolate.
                    for (int i = Engine.liveActors.size() - 1; i >= 0; i--) {
                        ((Actor) Engine.liveActors.elementAt(i)).interpolate(true, delta);
                    }
                    view.paint();
                }
            }
            if (Engine.canvas.dirty || this.repaintRequested) {
                this.repaintRequested = false;
                CityEngine.canvas.repaint();
                // serviceRepaints waits for the paint to finish before the loop sleeps.
                CityEngine.canvas.serviceRepaints();
            }
            try {
                // 40 ms a pass, so at most 25 frames a second.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // An interrupt ends the loop at once, with no save and no exit call.
                return;
            }
        }
        // the game quit itself (the host's destroyApp pauses first): it ends the MIDlet
        if (!this.paused) {
            this.saveCity();
            GameHelper.exitGame(this);
        }
    }

    // the city in play (one entered: the board's core has its own city) is kept for the main menu's Continue
    public void saveCity() {
        synchronized (Engine.lock) {
            // Saving needs a board, a core, and a city distinct from the core itself.
            if (this.current != null && this.current.core != null && this.current.core.city != this.current.core) {
                EntryBundle.city().save(this.current.core.city);
            }
        }
    }

    public void drainInput() {
        long[] events;
        int count;
        // The queue is copied and emptied under its own lock, so new events can be queued while
        // these are handled.
        synchronized (this.inputQueue) {
            count = this.queued;
            events = new long[count];
            System.arraycopy(this.inputQueue, 0, events, 0, count);
            this.queued = 0;
        }
        for (int i = 0; i < count; i++) {
            // The type is the top 16 bits and the value the next 16. For example, (1L << 48) |
            // (53L << 32) is a key event for code 53.
            int type = (int) (events[i] >>> 48);
            short x = (short) (events[i] >>> 32);
            switch (type) {
                case 1:
                    this.keyPressed(x);
                    break;
                case 5:
                    this.restartPending = false;
                    // This flag guards against opening the starting view twice.
                    if (!this.initialized) {
                        this.initialized = true;
                        GameHelper.openView(Engine.viewFor(-2, this.grid), this.grid);
                    }
                    break;
                case 7:
                    this.screen.dirty = true;
                    break;
                default:
                    break;
            }
        }
    }

    // a key goes to the city's input handler (which reads fire and the left soft key as OK 5, the right soft key as back 6), else to the current screen's list: fire activates the selected item
    // (an event to the screen, which runs the item's command); other soft keys and fire go to its commands
    public void keyPressed(int keyCode) {
        StateView view = this.grid.focus.view;
        int key = GameHelper.mapKeyCode(keyCode);
        // With no view a key does nothing, and the screen is not marked dirty either.
        if (view == null) {
            return;
        }
        Container list = view.list;
        Container toggle;
        // A list item is picked only for fire (7) with a selection inside the list.
        Widget item = key == 7 && list != null && list.selection >= 0 && list.selection < list.childCount ? list.children[list.selection] : null;
        if (this.panel != null) {
            // the new city's panels: fire goes from the setup to the map slots, then to the city; back goes back
            if (key == 7 || key == 13) {
                // a locked slot (state 1) can't be chosen
                if (this.panel.state.cellState(this.panel.columns.selected, CityEngine.getSelectedRow(this.panel.state)) != 1) {
                    // Fire on the result panel opens a dialog; fire on any other panel closes it.
                    this.openPanel(this.panel instanceof ResultPanel ? new Dialog(null) : null);
                }
            } else if (key == 14) {
                // Back from a dialog returns to the result panel; back elsewhere closes the panel.
                this.openPanel(this.panel instanceof Dialog ? new ResultPanel(new Tile2(view)) : null);
            } else if (this.panel.columns.handleKey(null, keyCode, 0) || this.panel.rows[this.panel.columns.selected].handleKey(null, keyCode, 0)) {
                // the arrows move the column board's selection, or the selected column's row's; layoutPanel lays it out
                GameHelper.layoutPanel(this.panel);
            }
        } else if (view.state == 17 && CityEngine.handlesKey(key, view.dialog)) {
            // the map: the arrows move its focus
            view.worldView.invalidate();
        } else if (view.state == 4) {
            GameHelper.dispatchInput(keyCode, key == 7 || key == 13 ? 5 : key == 14 ? 6 : key, view);
        } else if (item instanceof ListItem) {
            view.handleEvent(item, -128, 1);
        } else if ((key == 3 || key == 4) && (toggle = GameHelper.toggleOf(list)) != null && GameHelper.handleKey(key, toggle)) {
            view.handleEvent(toggle, -111, 1);
        } else if (GameHelper.handleKey(key, list)) {
            view.onEvent((Drawable) list.children[list.selection], -127, 1);
        } else if (key == 7 || key == 13 || key == 14) {
            view.handleCommand(key == 14 ? -73 : -87);
        }
        // Any key handled with a view present marks the screen for repaint.
        this.screen.dirty = true;
    }

    protected void pauseApp() {
        Util.suspend(this);
    }

    protected void destroyApp(boolean unconditional) {
        // The city is saved first. Setting paused then keeps run's exit path from saving again or
        // calling exitGame.
        this.saveCity();
        this.paused = true;
        this.quitting = true;
    }
}
