import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.util.MemoryRecordStoreManager;

public class SaveTest {

    // the host's record store manager, as MicroEmulator sets it up for a MIDlet; 1 MB free like its file
    // store (the memory one reports the JVM's free memory, which overflows an int on a large heap)
    static void host(final java.util.Map<String, String> props, final java.util.List<String> requests) {
        final MemoryRecordStoreManager rms = new MemoryRecordStoreManager() {
            public int getSizeAvailable(org.microemu.util.RecordStoreImpl store) { return 1 << 20; }
        };
        MIDletBridge.setMicroEmulator(new org.microemu.MicroEmulator() {
            public org.microemu.RecordStoreManager getRecordStoreManager() { return rms; }
            public org.microemu.app.launcher.Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return props.get(key); }
            public java.io.InputStream getResourceAsStream(String name) { return SaveTest.class.getResourceAsStream(name); }
            public void notifyDestroyed(org.microemu.MIDletContext c) { }
            public void destroyMIDletContext(org.microemu.MIDletContext c) { }
            public int checkPermission(String p) { return 1; }
            public boolean platformRequest(String url) { requests.add(url); return false; }
        });
        rms.init();
    }

    EntryBundle bundle;
    org.microemu.MicroEmulator running;

    // the city screen loads its images through the device the running MIDlet sets up
    @ClassRule
    public static final Running MIDLET = new Running(true);

    @Before
    public void setUp() {
        this.running = MIDletBridge.getMicroEmulator();
        host(new java.util.HashMap<String, String>(), new java.util.ArrayList<String>());
        this.bundle = new EntryBundle(new TextBuffer("city"), new Stream[] {new Stream(6), new Stream(3)});
        this.bundle.saveSlot = 0;
    }

    @After
    public void tearDown() {
        MIDletBridge.setMicroEmulator(this.running);
    }

    void fill() {
        System.arraycopy(new byte[] {1, 2, 3, 4, 5, 6}, 0, this.bundle.entries[0].buffer, 0, 6);
        System.arraycopy(new byte[] {7, 8, 9}, 0, this.bundle.entries[1].buffer, 0, 3);
        CityEngine.setDirty(true, this.bundle.entries[0]);
    }

    @Test
    public void storageIsFlushedWithItsChecksumOnExit() throws Exception {
        Archive archive = GameEngine.getStorage();
        archive.header = new DataFile("options", (short) 0);
        archive.header.data = new byte[] {0, 0, 0, 0, 9, 8, 7};
        archive.header.length = 7;
        GameHelper.setVersion(3, archive);
        GameEngine.dispose(archive);
        byte[] stored = GameHelper.storeRecord(new TextBuffer("options"), null, -1, false);
        assertEquals(7, stored.length);
        int crc = (int) GameHelper.crc32(stored, stored.length - 4);
        assertEquals(crc, (stored[0] & 0xff) << 24 | (stored[1] & 0xff) << 16 | (stored[2] & 0xff) << 8 | stored[3] & 0xff);
        java.util.zip.CRC32 reference = new java.util.zip.CRC32();
        reference.update(stored, 4, 3);
        assertEquals((int) reference.getValue(), crc);
    }

    @Test
    public void recordIsRewrittenWhole() {
        GameHelper.storeRecord(new TextBuffer("opts"), new byte[] {1, 2, 3}, -1, true);
        GameHelper.storeRecord(new TextBuffer("opts"), new byte[] {4}, -1, true);
        assertArrayEquals(new byte[] {4}, GameHelper.storeRecord(new TextBuffer("opts"), null, -1, false));
        GameHelper.writeRecord("opts", new byte[] {5, 6}, 2, true);
        assertArrayEquals(new byte[] {5, 6}, GameHelper.storeRecord(new TextBuffer("opts"), null, -1, false));
    }

    @Test
    public void recordWithoutTheMagicIsRefusedAndVersionCounts() throws Exception {
        fill();
        GameHelper.syncRecords(1, this.bundle);
        CityEngine.setDirty(true, this.bundle.entries[1]);
        GameHelper.syncRecords(1, this.bundle);
        RecordStore store = RecordStore.openRecordStore("save0", false);
        byte[] record = store.getRecord(1);
        assertEquals(0xC037CFFC, (record[0] & 0xff) << 24 | (record[1] & 0xff) << 16 | (record[2] & 0xff) << 8 | record[3] & 0xff);
        assertEquals(2, record[7]);
        record[0] ^= 1;
        store.setRecord(1, record, 0, record.length);
        store.closeRecordStore();
        this.bundle.version = 0;
        GameHelper.syncRecords(0, this.bundle);
        assertEquals(0, this.bundle.version);
        assertArrayEquals(new byte[6], this.bundle.entries[0].buffer);
        assertFalse(this.bundle.entries[0].active);
    }

    // a new day saves the city; the main menu's Continue (-81) opens a new city screen and loads the save into it
    @Test
    public void citySavedAtANewDayIsLoadedByContinue() {
        Running.enterCity();
        AppCore city = ((Board) Engine.screen.current).core.city;
        city.game.funds.amount = 4321;
        city.clock.day = 3;
        city.camera.map.game.tiles[100 + 60 * 252] = 0x2a01;
        assertFalse(Ui.hasSave());
        Core.startDay(city.clock);
        assertTrue(Ui.hasSave());
        city.camera.map.game.tiles[100 + 60 * 252] = 0;
        GameHelper.handleCommand(-81, Running.game.grid);
        AppCore loaded = ((Board) Engine.screen.current).core.city;
        assertFalse(loaded == city);
        assertEquals(4, Running.game.grid.focus.view.state);
        assertEquals(4321, loaded.game.funds.amount);
        assertEquals(3, loaded.clock.day);
        assertEquals(0x2a01, loaded.camera.map.game.tiles[100 + 60 * 252]);
    }

    // Exit's confirm (-72) ends the main loop, which saves the city and quits through exitGame
    @Test
    public void exitConfirmSavesTheCityAndQuits() throws InterruptedException {
        Running.enterCity();
        synchronized (Engine.lock) {
            Running.game.paused = false;
            GameHelper.handleCommand(-72, Running.game.grid);
        }
        Running.game.loop.join(5000);
        assertFalse(Running.game.loop.isAlive());
        assertTrue(Ui.hasSave());
    }

    // the sound prompt and the options' toggle (-61/-60) keep the choice, which the next start reads back;
    // the players' volume follows it
    @Test
    public void soundChoiceIsKeptAcrossARestart() {
        Settings restarted = new Settings();
        GameHelper.handleCommand(-61, Running.game.grid);
        EntryBundle.loadSound(restarted);
        assertFalse(restarted.enabled);
        Engine.applySettings();
        assertEquals(0, Running.game.settings.volume);
        GameHelper.handleCommand(-60, Running.game.grid);
        EntryBundle.loadSound(restarted);
        assertTrue(restarted.enabled);
        Engine.applySettings();
        assertEquals(256, Running.game.settings.volume);
    }

    // a zone's building is kept as its land tile only: Continue makes it again, on the map's regions and the ledger
    @Test
    public void continueRebuildsTheSavedZonesBuildingWhichGrowsOn() {
        Running.enterCity();
        AppCore city = ((Board) Engine.screen.current).core.city;
        Engine.placeTool((byte) 0, 100, 60, true, city);
        Player2 placed = (Player2) city.camera.map.regions.tail;
        int[] ledger = city.game.ledger.totals.clone();
        Core.startDay(city.clock);
        Core.startDay(city.clock);
        GameHelper.handleCommand(-81, Running.game.grid);
        AppCore loaded = ((Board) Engine.screen.current).core.city;
        Player2 building = (Player2) loaded.camera.map.regions.tail;
        assertEquals(1, loaded.camera.map.regions.size);
        assertEquals(placed.tileX, building.tileX);
        assertEquals(placed.tileY, building.tileY);
        assertEquals(3, building.state);
        assertArrayEquals(ledger, loaded.game.ledger.totals);
        Core.startDay(loaded.clock);
        assertEquals(50, building.counter);
    }
}
