import static org.junit.Assert.assertEquals;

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
        assertEquals(1, powered.lots[0].factor);
        assertEquals(0, powered.lots[1].factor);
        assertEquals(9, powered.state);
        assertEquals(0, away.state);
        assertEquals(0, away.counter);
    }

    @Test
    public void aSupplyBuildingSharesItsSupplyByTurnsAndShrinksToWhatItHandsOut() {
        for (int i = 0; i < 12; i++) {
            zone(90 + i, 60, this.view);
        }
        build(5, 120, 80, this.view);
        Unit2 pump = (Unit2) this.city.camera.cells.lists[0].tail;
        assertEquals(2, pump.owner);
        assertEquals(80, pump.supply);
        for (int day = 0; day < 3; day++) {
            Core.supply(this.city);
        }
        assertEquals(30, pump.score);
        assertEquals(24, pump.supply);
        Core.supply(this.city);
        assertEquals(100, pump.score);
        for (ChainNode b = this.city.camera.map.regions.head; b != null; b = b.next) {
            assertEquals(0, ((Player2) b).lots[0].factor);
            assertEquals(1, ((Player2) b).lots[1].factor);
        }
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
