import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

public class ZoneTest {

    // the host's device: the city's files hold images
    @ClassRule
    public static final Running MIDLET = new Running(true);

    StateView view;
    AppCore city;

    @Before
    public void setUp() {
        this.view = Running.enterCity();
        this.city = ((Board) Engine.screen.current).core.city;
        this.city.game.funds.amount = 100000;
    }

    // the build menu's option (1 zones, 3 roads, 4 power, 5 water) chosen, then fire at a tile, as the keys do it
    static void build(int option, int x, int y, StateView view) {
        GameHelper.selectBuildType(option, 0, view);
        AppCore city = ((Board) Engine.screen.current).core.city;
        city.cursor.x = x;
        city.cursor.y = y;
        GameHelper.dispatchInput(-5, 5, view);
    }

    static Player2 zone(int x, int y, StateView view) {
        build(1, x, y, view);
        return (Player2) ((Board) Engine.screen.current).core.city.camera.map.regions.tail;
    }

    // the city screen's frames as the main loop runs them at speed 1 (50 frames an hour)
    static void run(int hours, StateView view) {
        for (int i = 0; i < hours * 50; i++) {
            view.update(i * 40, 40);
        }
    }

    @Test
    public void zonesGrowBesideARoadByThePowerAndWaterTheSupplyBuildingsHandThem() {
        for (int y = 60; y <= 66; y++) {
            build(3, 100, y, this.view);
        }
        Player2 unpowered = zone(101, 61, this.view);
        run(31, this.view);
        assertEquals(0, unpowered.state);
        assertEquals(50, unpowered.counter);

        build(4, 110, 70, this.view);
        Unit2 plant = (Unit2) this.city.camera.cells.lists[0].tail;
        assertEquals(1, plant.owner);
        assertEquals(100, plant.supply);
        Player2 powered = zone(101, 63, this.view);
        Player2 away = zone(105, 66, this.view);
        run(32, this.view);
        assertEquals(1, powered.loads[0]);
        assertEquals(0, powered.loads[1]);
        assertEquals(9, powered.state);
        assertEquals(0, away.state);
        assertEquals(0, away.counter);
    }

    @Test
    public void aSupplyBuildingHandsItsSupplyToTheBuildingsThatTakeItInTurnAsFarAsItGoes() {
        for (int i = 0; i < 81; i++) {
            zone(88 + i % 9, 50 + i / 9, this.view);
        }
        build(5, 100, 70, this.view);
        Unit2 pump = (Unit2) this.city.camera.cells.lists[0].tail;
        assertEquals(2, pump.owner);
        assertEquals(80, pump.supply);
        Core.supply(this.city);
        assertEquals(80, pump.supply);
        int served = 0;
        for (ChainNode b = this.city.camera.map.regions.head; b != null; b = b.next) {
            assertEquals(0, ((Player2) b).loads[0]);
            served += ((Player2) b).loads[1];
        }
        assertEquals(80, served);
        assertEquals(0, ((Player2) this.city.camera.map.regions.tail).loads[1]);
    }

    // the bulldozer (its Yes: CityScreenTest) takes a building off all its tiles: a supply building, or a zone's
    // building, which then takes no more supply
    @Test
    public void theBulldozerClearsABuildingWithAllItsTiles() {
        build(4, 110, 70, this.view);
        build(6, 100, 60, this.view);
        Player2 building = (Player2) this.city.camera.map.regions.tail;
        Game land = this.city.camera.map.game;
        assertNotEquals(0, CityEngine.tileAt(108, 68, land) * CityEngine.tileAt(99, 59, land));
        GameHelper.bulldoze(108, 69);
        GameHelper.bulldoze(99, 59);
        for (int i = 0; i < 9; i++) {
            assertEquals(0, CityEngine.tileAt(110 - i % 3, 70 - i / 3, land) + CityEngine.tileAt(100 - i % 2, 60 - i % 4 / 2, land));
        }
        assertEquals(0, this.city.camera.cells.lists[0].size + this.city.camera.map.regions.size);
        assertEquals(0, this.city.camera.map.lists[0].size + this.city.camera.map.lists[1].size);
        assertEquals(0, this.city.game.ledger.totals[GameHelper.categoryOf(building)]);
    }

    @Test
    public void aSupplyBuildingComesBackOnContinueWithItsSupplyAndLifetime() {
        build(4, 110, 70, this.view);
        zone(101, 61, this.view);
        Unit2 plant = (Unit2) this.city.camera.cells.lists[0].tail;
        Core.startDay(this.city.clock);
        GameHelper.handleCommand(-81, Running.game.grid);
        AppCore loaded = ((Board) Engine.screen.current).core.city;
        Unit2 back = (Unit2) loaded.camera.cells.lists[0].tail;
        assertEquals(plant.type + " " + plant.x + "," + plant.y + " " + plant.threshold + " " + plant.supply,
                back.type + " " + back.x + "," + back.y + " " + back.threshold + " " + back.supply);
        assertEquals(1, loaded.camera.map.regions.size);
    }
}
