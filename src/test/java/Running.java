import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Display;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

// The program as the host starts it: the MIDlet through MicroEmulator's Headless bootstrap with the shipped jad, and its
// main loop. A test class takes it as a class rule: each class starts its own and stops it after. Held paused, the loop
// only drains keys, and the tests drive the screens themselves under the lock.
public final class Running extends ExternalResource {

    public static simcitydeluxe game;

    // a test as the loop changes the city: under the game's lock, so the host's paint thread never sees it half done
    public static final TestRule LOCKED = (test, description) -> new Statement() {
        public void evaluate() throws Throwable {
            synchronized (Engine.lock) {
                test.evaluate();
            }
        }
    };

    public final boolean paused;

    // the record stores, kept over a restart as the device keeps them
    org.microemu.RecordStoreManager rms = records();

    public Running(boolean paused) {
        this.paused = paused;
    }

    protected void before() throws InterruptedException {
        // a start as in a fresh JVM: what an earlier class left in the statics (actors, the sound pool, the locale) goes
        Engine.liveActors.removeAllElements();
        CityEngine.audioManager = null;
        CityEngine.locale = 0;
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "simcitydeluxe.jad", "simcitydeluxe"});
        game = (simcitydeluxe) MIDletBridge.getCurrentMIDlet();
        ((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(this.rms);
        // the host shows the canvas on its event thread (showNotify resumes the game): its events so far go first
        CountDownLatch shown = new CountDownLatch(1);
        Display.getDisplay(game).callSerially(shown::countDown);
        // Bounded at 2 s, so a host that never shows the canvas does not hang the class.
        shown.await(2, TimeUnit.SECONDS);
        // and the loop takes the start's events (the first screen opens) before a test changes the screens
        for (int i = 0; i < 200; i++) {
            synchronized (Engine.lock) {
                if (game.initialized && game.queued == 0) {
                    // Paused is set under the lock, and only after the start's events are taken,
                    // so the first screen is already open.
                    game.paused = this.paused;
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new IllegalStateException("the MIDlet's loop did not start");
    }

    // record stores in memory with 1 MB free, like MicroEmulator's file store (the memory one reports the JVM's free
    // memory, which overflows an int on a large heap, and then refuses every record)
    static org.microemu.RecordStoreManager records() {
        org.microemu.util.MemoryRecordStoreManager rms = new org.microemu.util.MemoryRecordStoreManager() {
            // 1 << 20 = 1,048,576 bytes, a fixed int that cannot overflow.
            public int getSizeAvailable(org.microemu.util.RecordStoreImpl store) { return 1 << 20; }
        };
        rms.init();
        return rms;
    }

    protected void after() {
        // The loop gets one second to end before the host's own exit.
        game.destroyApp(true);
        try {
            game.loop.join(1000);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the caller still sees it.
            Thread.currentThread().interrupt();
        }
        // the host ends the MIDlet as its own exit does (its display hides the canvas now, not at the next start)
        game.notifyDestroyed();
    }

    // the game quit and started again on the device, its record stores kept: what the screens read from them after the
    // start (the city's save) is there; the start's own read of the sound choice comes before the host is handed them
    // (not under the lock: the loop ends and starts)
    public void restart() throws InterruptedException {
        this.after();
        this.before();
    }

    // the host's app properties and browser as a test gives them, over the running host (the caller puts it back)
    static MicroEmulator host(final java.util.Map<String, String> props, final java.util.List<String> requests) {
        final MicroEmulator running = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public org.microemu.RecordStoreManager getRecordStoreManager() { return running.getRecordStoreManager(); }
            public org.microemu.app.launcher.Launcher getLauncher() { return running.getLauncher(); }
            // Keys the test put in the map win; every other key falls back to the running host.
            public String getAppProperty(String key) { return props.containsKey(key) ? props.get(key) : running.getAppProperty(key); }
            public java.io.InputStream getResourceAsStream(String name) { return running.getResourceAsStream(name); }
            public void notifyDestroyed(org.microemu.MIDletContext c) { running.notifyDestroyed(c); }
            public void destroyMIDletContext(org.microemu.MIDletContext c) { running.destroyMIDletContext(c); }
            public int checkPermission(String p) { return running.checkPermission(p); }
            // The link is only recorded; false tells the MIDlet it need not exit for the request.
            public boolean platformRequest(String url) { requests.add(url); return false; }
        });
        // The previous host is returned so the caller can put it back.
        return running;
    }

    // a screen opened as the menus open it
    public static StateView open(int command) {
        StateView view = GameHelper.createEntity(command, game.grid);
        GameHelper.openView(view, game.grid);
        return view;
    }

    // a level entered as the level select launches it (-85): the city screen on a new city
    public static StateView enterCity() {
        synchronized (Engine.lock) {
            Core.dispatchCommand(-85);
            return game.grid.focus.view;
        }
    }

    public static Context context() {
        return ((Container) Ui.screen.parent).context;
    }

    // the text a dialog's list shows
    public static String shown(Container list) {
        // The first text label in the list; null when there is none.
        for (int i = 0; i < list.childCount; i++) {
            if (list.children[i] instanceof TextLabel) {
                return ((TextLabel) list.children[i]).text.toString();
            }
        }
        return null;
    }
}
