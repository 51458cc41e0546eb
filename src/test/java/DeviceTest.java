import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DeviceTest {

    Map<String, String> props = new HashMap<String, String>();
    List<String> requests = new ArrayList<String>();
    simcitydeluxe game;
    Board board;

    // what the running MIDlet had, put back after each test for the tests that share this JVM
    Object[] kept;

    @Before
    public void setUp() {
        this.kept = new Object[] {org.microemu.MIDletBridge.getMicroEmulator(), Engine.midlet, Engine.state, Engine.screen,
            CityEngine.app, CityEngine.display, Ui.screen, CityEngine.audioManager, CityEngine.cachedPanel, CityEngine.charMap, CityEngine.locale};
        SaveTest.host(this.props, this.requests);
        this.game = new simcitydeluxe();
        Engine.midlet = Engine.state = Engine.screen = this.game;
        CityEngine.app = CityEngine.display = Ui.screen = this.game;
        this.board = new Board();
        this.board.session = new Session();
        this.board.session.gate = new RetryGate();
        this.board.world = new Game();
        this.board.core = new AppCore(0);
        this.board.core.link = new LinkPanel();
        this.board.core.link.text = "http://example.invalid/more";
        this.game.setScreen(this.board);
        CityEngine.locale = 0;
        CityEngine.audioManager = null;
        CityEngine.cachedPanel = null;
    }

    @After
    public void tearDown() {
        System.clearProperty("microedition.locale");
        Object[] k = this.kept;
        org.microemu.MIDletBridge.setMicroEmulator((org.microemu.MicroEmulator) k[0]);
        Engine.midlet = (simcitydeluxe) k[1];
        Engine.state = (simcitydeluxe) k[2];
        Engine.screen = (simcitydeluxe) k[3];
        CityEngine.app = (simcitydeluxe) k[4];
        CityEngine.display = (simcitydeluxe) k[5];
        Ui.screen = (simcitydeluxe) k[6];
        CityEngine.audioManager = (AudioManager) k[7];
        CityEngine.cachedPanel = (Grid2) k[8];
        CityEngine.charMap = (short[]) k[9];
        CityEngine.locale = (Short) k[10];
    }

    short locale(String forced, String system) {
        CityEngine.locale = 0;
        if (forced != null) {
            this.props.put("Force-Locale", forced);
        } else {
            this.props.remove("Force-Locale");
        }
        if (system != null) {
            System.setProperty("microedition.locale", system);
        } else {
            System.clearProperty("microedition.locale");
        }
        return GameHelper.detectLocale();
    }

    @Test
    public void localeOrderForcedThenDeviceThenAutoThenEnglishAndItsCharMapLoads() {
        short forced = locale("fr", "de-DE");
        assertEquals(3, forced);
        GameHelper.loadCharMap((byte) forced);
        assertEquals(128, CityEngine.charMap.length);
        assertEquals('A', CityEngine.charMap['A']);
        assertEquals(2, locale("en", "de"));
        assertEquals(4, locale(null, "de-DE"));
        assertEquals(5, locale("auto-it", "ja-JP"));
        assertEquals(4, locale("auto-it", "de"));
        assertEquals(2, locale("auto-zz", "ja"));
        assertEquals(2, locale(null, null));
        CityEngine.locale = 6;
        assertEquals(6, GameHelper.detectLocale());
    }

    @Test
    public void browserLinkOpensOnlyWhenEnabledWithLocaleParams() {
        this.board.session.gate.context = new TextBuffer("c1");
        this.props.put("Browser-Launch-Enabled", "1");
        GameHelper.handleCommand(-37, this.game.grid = new Grid2(4));
        assertEquals(1, this.requests.size());
        assertEquals("http://example.invalid/more?ctx=c1&lng=en", this.requests.get(0));
        assertFalse(this.game.openUrlPending);
    }

    @Test
    public void browserLinkStaysClosedUnlessTheSettingIsOne() {
        Grid2 grid = new Grid2(4);
        grid.parent = grid;
        grid.focus.view = Engine.viewFor(-39, grid);
        String[] settings = {"0", null};
        for (int i = 0; i < settings.length; i++) {
            if (settings[i] != null) {
                this.props.put("Browser-Launch-Enabled", settings[i]);
            } else {
                this.props.remove("Browser-Launch-Enabled");
            }
            try {
                GameHelper.handleCommand(-37, grid);
            } catch (NullPointerException noDeviceFonts) {
                // refused: the message popup (-39) opens instead, and its text layout needs the device's fonts
            }
            assertFalse(this.game.openUrlPending);
        }
        assertTrue(this.requests.isEmpty());
    }

    @Test
    public void retryGateValidates() {
        RetryGate gate = this.board.session.gate;
        assertEquals(0, gate.validate());
        gate.mode = 2;
        assertEquals(0, gate.validate());
        gate.mode = 3;
        assertEquals(-30, gate.validate());
        gate.mode = 1;
        assertEquals(-30, gate.validate());
        gate.enabled = true;
        assertEquals(-35, gate.validate());
        assertEquals(0, gate.mode);
    }

    // a player as the host makes it, without a sound device
    static final class Track implements javax.microedition.media.Player {
        int state = REALIZED;
        int failures;
        public void realize() { }
        public void prefetch() { this.state = PREFETCHED; }
        public void start() throws javax.microedition.media.MediaException {
            if (this.failures-- > 0) {
                throw new javax.microedition.media.MediaException("busy");
            }
            this.state = STARTED;
        }
        public void stop() { this.state = PREFETCHED; }
        public void deallocate() { this.state = REALIZED; }
        public void close() { this.state = CLOSED; }
        public long setMediaTime(long t) { return t; }
        public long getMediaTime() { return 0; }
        public int getState() { return this.state; }
        public long getDuration() { return 0; }
        public String getContentType() { return "audio/midi"; }
        public void setLoopCount(int n) { }
        public void addPlayerListener(javax.microedition.media.PlayerListener l) { }
        public void removePlayerListener(javax.microedition.media.PlayerListener l) { }
        public javax.microedition.media.Control[] getControls() { return null; }
        public javax.microedition.media.Control getControl(String name) { return null; }
    }

    static Sink sink(String mimeType) {
        Sink sink = new Sink();
        sink.target = sink;
        sink.mimeType = mimeType;
        sink.player = new Track();
        return sink;
    }

    @Test
    public void soundsArePooledAndTheLeastRecentlyUsedGoesOut() {
        AudioManager sounds = new AudioManager(4);
        assertSame(sounds, CityEngine.getAudioManager());
        Sink[] sinks = new Sink[5];
        for (int i = 0; i < 5; i++) {
            GameHelper.processLoad(sinks[i] = sink("audio/midi"));
        }
        assertSame(sinks[4], sounds.players[0]);
        assertEquals(null, sinks[0].player);
        for (int i = 1; i < 5; i++) {
            assertEquals(javax.microedition.media.Player.STARTED, sinks[i].player.getState());
        }
        assertEquals(5, sounds.useCounter);
    }

    @Test
    public void pauseStopsTheSoundAndResumeLetsItPlayAgain() {
        AudioManager sounds = new AudioManager(4);
        Sink music = sink("audio/x-wav");
        GameHelper.processLoad(music);
        CityEngine.getCachedPanel().active = true;
        Util.suspend(this.game);
        assertTrue(this.game.paused);
        assertTrue(sounds.muted);
        assertEquals(javax.microedition.media.Player.PREFETCHED, music.player.getState());
        Sink click = sink("audio/amr");
        GameHelper.processLoad(click);
        assertEquals(javax.microedition.media.Player.PREFETCHED, click.player.getState());
        this.game.resume();
        assertFalse(sounds.muted);
        ((Track) click.player).failures = 2;
        GameHelper.processLoad(click);
        assertEquals(javax.microedition.media.Player.STARTED, click.player.getState());
        assertEquals(2, click.retries);
    }

    @Test
    public void exitOpensTheExitAddressOnlyWhenAsked() {
        this.game.exitUrl = "http://example.invalid/exit";
        GameHelper.exitGame(this.game);
        assertTrue(this.requests.isEmpty());
        this.game.openUrlOnExit = true;
        GameHelper.exitGame(this.game);
        assertEquals("http://example.invalid/exit", this.requests.get(0));
        assertTrue(this.game.quitting);
    }
}
