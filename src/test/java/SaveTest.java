import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.ClassRule;
import org.junit.Test;

// Saves as the device keeps them: the game quits and starts again (Running.restart) on the same record stores.
public class SaveTest {

    @ClassRule
    public static final Running MIDLET = new Running(true);

    // a city with a road, a building of a build-menu type (not the new city's tool) and a power plant, saved as each new
    // day ends: after a restart the main menu offers Continue (-81), which opens the city with the funds after that day's
    // upkeep, the date, the land, the building as it had grown and the plant with its lifetime and its supply (less in its
    // last 30 days)
    @Test
    public void continueBringsBackTheCityAsTheLastDayLeftIt() throws InterruptedException {
        AppCore city;
        Player2 placed;
        Unit2 plant;
        synchronized (Engine.lock) {
            StateView view = Running.enterCity();
            city = ((Board) Engine.screen.current).core.city;
            ZoneTest.build(3, 100, 61, view);
            ZoneTest.build(6, 101, 60, view);
            // Taken right after the build, the list's tail is the new building.
            placed = (Player2) city.camera.map.regions.tail;
            ZoneTest.build(4, 110, 70, view);
            plant = (Unit2) city.camera.cells.lists[0].tail;
            int funds = city.game.funds.amount;
            // 12 × 10 + 1 = 121 turns, ending on day 12, where that day's save is made.
            ZoneTest.run(12 * 10 + 1, view);
            assertEquals(12, city.clock.day);
            assertTrue(city.game.funds.amount < funds);
            // The plant's supply has dropped, so the save carries a reduced value, not the full
            // one.
            assertTrue(plant.supply < 100);
        }
        // Outside the lock, since the loop ends and starts again.
        MIDLET.restart();
        synchronized (Engine.lock) {
            StateView menu = Running.open(-15);
            assertEquals(-1, Core.indexOf(menu.list, -80));
            NewGameTest.answer(Core.indexOf(menu.list, -81), menu);
            assertEquals(4, Running.game.grid.focus.view.state);
            AppCore loaded = ((Board) Engine.screen.current).core.city;
            assertEquals(city.game.funds.amount, loaded.game.funds.amount);
            assertEquals(city.clock.day, loaded.clock.day);
            // A tile's index is x + y × 252; for 100, 61 that is 15472.
            for (int tile : new int[] {100 + 61 * 252, 101 + 60 * 252, 110 + 70 * 252}) {
                assertEquals(city.camera.map.game.tiles[tile], loaded.camera.map.game.tiles[tile]);
            }
            Player2 building = (Player2) loaded.camera.map.regions.tail;
            assertEquals(1, loaded.camera.map.regions.size);
            // Compared as strings, so a failure shows every field at once.
            assertEquals(placed.tileX + "," + placed.tileY + " " + placed.typeId + " " + placed.state + " " + placed.turns + " " + placed.counter,
                    building.tileX + "," + building.tileY + " " + building.typeId + " " + building.state + " " + building.turns + " " + building.counter);
            assertArrayEquals(city.game.ledger.totals, loaded.game.ledger.totals);
            Unit2 back = (Unit2) loaded.camera.cells.lists[0].tail;
            assertEquals(plant.type + " " + plant.x + "," + plant.y + " " + plant.threshold + " " + plant.supply,
                    back.type + " " + back.x + "," + back.y + " " + back.threshold + " " + back.supply);
        }
    }

    // a save with a byte flipped (the funds) while the game is not running fails its checksum: at the next start the main
    // menu offers no Continue
    @Test
    public void aDamagedSaveIsRefused() throws Exception {
        synchronized (Engine.lock) {
            StateView view = Running.enterCity();
            ZoneTest.run(11, view);
            assertTrue(Ui.hasSave());
        }
        // Only stopped, so the store is changed while the game is not running.
        MIDLET.after();
        RecordStore store = RecordStore.openRecordStore(CityEngine.storeName(0), false);
        // The last record written has the id just below the next one.
        int id = store.getNextRecordID() - 1;
        byte[] record = store.getRecord(id);
        record[19] ^= 1;
        store.setRecord(id, record, 0, record.length);
        store.closeRecordStore();
        // before() alone, since after() has already run.
        MIDLET.before();
        synchronized (Engine.lock) {
            assertFalse(Ui.hasSave());
            assertEquals(-1, Core.indexOf(Running.open(-15).list, -81));
        }
    }

    // the main menu's Exit asks, and its Yes (-72) ends the main loop (running once the canvas shows), which saves the
    // city and quits through exitGame
    @Test
    public void exitConfirmSavesTheCityAndQuits() throws Exception {
        synchronized (Engine.lock) {
            NewGameTest.noSave();
            Running.enterCity();
            // Shown, so the loop runs and can end itself.
            CityEngine.canvas.showNotify();
            StateView menu = Running.open(-15);
            NewGameTest.answer(0, NewGameTest.answer(Core.indexOf(menu.list, -23), menu));
            // Nothing is saved yet: the save comes only as the loop ends.
            assertFalse(Ui.hasSave());
        }
        // Outside the lock, so the loop can finish; bounded at 5 s.
        Running.game.loop.join(5000);
        assertFalse(Running.game.loop.isAlive());
        assertTrue(Ui.hasSave());
    }

    // the city's Music toggle (31) plays track 5 (/snd/5) while on, stops it when turned off (after a click that took its
    // channel too), and keeps the sound choice where the next start reads it (EntryBundle.loadSound); the players' volume
    // follows it (Mode's click, 30, plays at it)
    @Test
    public void theMusicPlaysWhileItIsOnAndItsChoiceIsKeptForTheNextStart() {
        synchronized (Engine.lock) {
            Running.enterCity();
            // The music is turned off first, so the toggle below turns it on.
            if (Running.game.settings.enabled) {
                MenuTest.cityOption(31);
            }
            // A fresh settings object filled from the store shows what the next start would read.
            BaseSettings kept = new BaseSettings();
            Channel channel = Running.context().sounds.channels[0];
            MenuTest.cityOption(31);
            EntryBundle.loadSound(kept);
            assertTrue(kept.enabled);
            assertEquals("snd/5", channel.source.sink.name);
            javax.microedition.media.Player music = channel.player;
            assertEquals(javax.microedition.media.Player.STARTED, music.getState());
            // The click takes the music's channel before the music is turned off.
            MenuTest.cityOption(30);
            MenuTest.cityOption(31);
            EntryBundle.loadSound(kept);
            assertFalse(kept.enabled);
            assertEquals(javax.microedition.media.Player.PREFETCHED, music.getState());
            // At least one press, then up to three in all until mode 1, since the modes cycle
            // through three.
            for (int i = 0; i < 3 && (i == 0 || Core.getConfig().mode != 1); i++) {
                MenuTest.cityOption(30);
            }
            assertEquals(1, Core.getConfig().mode);
            assertEquals(javax.microedition.media.Player.STARTED, channel.player.getState());
            assertEquals(0, Running.game.settings.volume);
        }
    }
}
