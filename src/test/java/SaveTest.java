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

public class SaveTest {

    // the host as MicroEmulator sets it up for a MIDlet, with its record stores (Running.records)
    static void host(final java.util.Map<String, String> props, final java.util.List<String> requests) {
        final org.microemu.RecordStoreManager rms = Running.records();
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
    }

    org.microemu.MicroEmulator running;

    // the city screen loads its images through the device the running MIDlet sets up
    @ClassRule
    public static final Running MIDLET = new Running(true);

    @Before
    public void setUp() {
        this.running = MIDletBridge.getMicroEmulator();
        host(new java.util.HashMap<String, String>(), new java.util.ArrayList<String>());
    }

    @After
    public void tearDown() {
        MIDletBridge.setMicroEmulator(this.running);
    }

    // a city with a road and a zone of a build-menu type (not the new city's tool), saved as each new day ends:
    // the main menu's Continue (-81) opens a new city screen with the funds after that day's upkeep, the date,
    // the land and the building as it had grown
    @Test
    public void continueBringsBackTheCityAsTheLastDayLeftIt() {
        Running.enterCity();
        AppCore city = ((Board) Engine.screen.current).core.city;
        city.game.funds.amount = 5000;
        Engine.placeTool((byte) 9, 100, 61, true, city);
        Engine.placeTool(city.attachment.decks[5].cards[0], 100, 60, true, city);
        Player2 placed = (Player2) city.camera.map.regions.tail;
        for (int day = 0; day < 3; day++) {
            Core.startDay(city.clock);
        }
        assertTrue(city.game.funds.amount < 5000);
        GameHelper.handleCommand(-81, Running.game.grid);
        AppCore loaded = ((Board) Engine.screen.current).core.city;
        assertFalse(loaded == city);
        assertEquals(4, Running.game.grid.focus.view.state);
        assertEquals(city.game.funds.amount, loaded.game.funds.amount);
        assertEquals(city.clock.day, loaded.clock.day);
        assertEquals(city.camera.map.game.tiles[100 + 61 * 252], loaded.camera.map.game.tiles[100 + 61 * 252]);
        assertEquals(city.camera.map.game.tiles[100 + 60 * 252], loaded.camera.map.game.tiles[100 + 60 * 252]);
        Player2 building = (Player2) loaded.camera.map.regions.tail;
        assertEquals(1, loaded.camera.map.regions.size);
        assertEquals(placed.tileX + "," + placed.tileY + " " + placed.typeId + " " + placed.state + " " + placed.turns + " " + placed.counter,
                building.tileX + "," + building.tileY + " " + building.typeId + " " + building.state + " " + building.turns + " " + building.counter);
        assertArrayEquals(city.game.ledger.totals, loaded.game.ledger.totals);
    }

    // a save with a byte flipped (the funds) fails its checksum: the main menu offers no Continue, and Continue
    // leaves the new city as it is
    @Test
    public void aDamagedSaveIsRefused() throws Exception {
        Running.enterCity();
        AppCore city = ((Board) Engine.screen.current).core.city;
        int funds = city.game.funds.amount;
        city.game.funds.amount = 4321;
        Core.startDay(city.clock);
        assertTrue(Ui.hasSave());
        RecordStore store = RecordStore.openRecordStore(CityEngine.storeName(0), false);
        int id = store.getNextRecordID() - 1;
        byte[] record = store.getRecord(id);
        record[19] ^= 1;
        store.setRecord(id, record, 0, record.length);
        store.closeRecordStore();
        Running.context().session.core = null;
        assertEquals(-1, Core.indexOf(Running.open(-15).list, -81));
        GameHelper.handleCommand(-81, Running.game.grid);
        AppCore loaded = ((Board) Engine.screen.current).core.city;
        assertEquals(funds, loaded.game.funds.amount);
        assertEquals(0, loaded.camera.map.regions.size);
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
}
