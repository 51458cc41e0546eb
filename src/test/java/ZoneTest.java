import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class ZoneTest {

    // the host's device: the city's files hold images
    @ClassRule
    public static final Running MIDLET = new Running(true);

    @Rule
    public final TestRule lock = Running.LOCKED;

    StateView view;
    AppCore city;

    @Before
    public void setUp() {
        this.view = Running.enterCity();
        this.city = ((Board) Engine.screen.current).core.city;
    }

    // the build menu's option (0 query, 1 zones, 2 bulldoze, 3 roads, 4 power, 5 water, 6 services) chosen with the keys:
    // back puts down a tool in hand, fire opens the menu, up to its top, down to the option, fire
    static void choose(int option) {
        // Cursor mode 8 is a tool in hand. Back puts it down, so the next fire opens the menu.
        if (((Board) Engine.screen.current).core.city.map.cursor.mode == 8) {
            CityScreenTest.keys(-7);
        }
        CityScreenTest.keys(-5);
        // Nine ups reach the top from any option, then one down per option. For example, option 3
        // is nine ups and three downs.
        for (int i = -9; i < option; i++) {
            CityScreenTest.keys(i < 0 ? -1 : -2);
        }
        CityScreenTest.keys(-5);
    }

    // the arrows take the cursor to a tile
    static void to(int x, int y) {
        Cursor cursor = ((Board) Engine.screen.current).core.city.map.cursor;
        // Bounded by the map's 252 × 168 tiles, so an unreachable tile ends the loop. The assert
        // below then fails.
        for (int i = 0; i < 252 && cursor.x != x; i++) {
            CityScreenTest.keys(cursor.x < x ? -4 : -3);
        }
        for (int i = 0; i < 168 && cursor.y != y; i++) {
            CityScreenTest.keys(cursor.y < y ? -2 : -1);
        }
        assertEquals(x + "," + y, cursor.x + "," + cursor.y);
    }

    // and fire there
    static void place(int x, int y) {
        to(x, y);
        CityScreenTest.keys(-5);
    }

    static void build(int option, int x, int y, StateView view) {
        choose(option);
        place(x, y);
    }

    static Player2 zone(int x, int y, StateView view) {
        build(1, x, y, view);
        // The newest region is the tail of the list.
        return (Player2) ((Board) Engine.screen.current).core.city.camera.map.regions.tail;
    }

    // the city screen's frames as the main loop runs them: the screen's update, then every live actor
    static void frames(int count, StateView view) {
        for (int i = 0; i < count; i++) {
            // Each frame passes 40 ms. The time argument restarts at 0 on each call.
            view.update(i * 40, 40);
            // Walked from the end, so an actor that leaves the list during its step doesn't shift
            // the ones still to run.
            for (int k = Engine.liveActors.size() - 1; k >= 0; k--) {
                ((Actor) Engine.liveActors.elementAt(k)).interpolate(true, 40);
            }
        }
    }

    // hours of the city at speed 1 (50 frames an hour)
    static void run(int hours, StateView view) {
        // At speed 1 an hour is 50 frames; for example, run(31) is 1,550 frames.
        frames(hours * 50, view);
    }

    // a road alone brings a zone beside it to 50, and at its fifth state it falls back empty; with a power plant it matures,
    // stands done and goes round its cycle, its tile showing each state; a zone away from the road stays empty
    @Test
    public void zonesGrowBesideARoadByThePowerAndWaterTheSupplyBuildingsHandThem() {
        build(3, 100, 60, this.view);
        for (int y = 61; y <= 66; y++) {
            place(100, y);
        }
        Player2 unpowered = zone(101, 61, this.view);
        run(31, this.view);
        // A road alone brought the zone's counter to 50, and it has since fallen back to state 0.
        assertEquals(0, unpowered.state);
        assertEquals(50, unpowered.counter);

        build(4, 110, 70, this.view);
        Unit2 plant = (Unit2) this.city.camera.cells.lists[0].tail;
        // Owner 1 with supply 100 is the power plant.
        assertEquals(1, plant.owner);
        assertEquals(100, plant.supply);
        Player2 powered = zone(101, 63, this.view);
        Player2 away = zone(105, 66, this.view);
        short[] tiles = ((Board) Engine.screen.current).world.tiles;
        StringBuffer states = new StringBuffer();
        for (int hour = 0; hour < 100; hour++) {
            for (int i = 0; i < 50; i++) {
                frames(1, this.view);
                // A zone's tile always reads 0x2a00 | its state; for example, state 9 is 0x2a09.
                assertEquals(0x2a00 | powered.state, tiles[63 * 252 + 101]);
                // Appends a letter only when the state changes ('a' + state). So "cdefjla" is
                // states 2, 3, 4, 5, 9, 11, 0.
                if (states.length() == 0 || states.charAt(states.length() - 1) != (char) ('a' + powered.state)) {
                    states.append((char) ('a' + powered.state));
                }
            }
            // At hour 32 the powered zone has power but no water and is at state 9. The zone away
            // from the road is still empty.
            if (hour == 32) {
                assertEquals(1, powered.loads[0]);
                assertEquals(0, powered.loads[1]);
                assertEquals(9, powered.state);
                assertEquals(0, away.state);
                assertEquals(0, away.counter);
            }
        }
        assertEquals("cdefjla", states.toString());
        assertEquals(2, ((Board) Engine.screen.current).session.camera.stats.bonus);
    }

    // the day's supply: a pump hands its water to the zones listed for it in turn, as far as it goes
    @Test
    public void aSupplyBuildingHandsItsSupplyToTheBuildingsThatTakeItInTurnAsFarAsItGoes() {
        build(1, 88, 50, this.view);
        for (int i = 1; i < 81; i++) {
            // Fills a 9 × 9 block from (88, 50): i % 9 is the column and i / 9 the row. Zone 0 was
            // placed by build.
            place(88 + i % 9, 50 + i / 9);
        }
        build(5, 100, 70, this.view);
        Unit2 pump = (Unit2) this.city.camera.cells.lists[0].tail;
        assertEquals(2, pump.owner);
        // Owner 2 with supply 80 is the pump.
        assertEquals(80, pump.supply);
        run(11, this.view);
        // Handing out its water each day leaves the pump's supply at 80.
        assertEquals(80, pump.supply);
        int served = 0;
        for (ChainNode b = this.city.camera.map.regions.head; b != null; b = b.next) {
            // There is no power plant, so no zone gets power. Water is loads[1].
            assertEquals(0, ((Player2) b).loads[0]);
            served += ((Player2) b).loads[1];
        }
        // 80 of the 81 zones are served, in list order. The last one zoned, the tail, gets none.
        assertEquals(80, served);
        assertEquals(0, ((Player2) this.city.camera.map.regions.tail).loads[1]);
    }

    // the bulldozer (its No: CityScreenTest) takes a building off all its tiles: a supply building, or a zone's
    // building, which then takes no more supply
    @Test
    public void theBulldozerClearsABuildingWithAllItsTiles() {
        build(4, 110, 70, this.view);
        build(6, 100, 60, this.view);
        Player2 building = (Player2) this.city.camera.map.regions.tail;
        Game land = this.city.camera.map.game;
        // The product is nonzero only if both tiles are occupied: the plant covers (108, 68) and
        // the Service covers (99, 59).
        assertNotEquals(0, CityEngine.tileAt(108, 68, land) * CityEngine.tileAt(99, 59, land));
        for (int[] tile : new int[][] {{108, 69}, {99, 59}}) {
            // A frame passes, then fire answers the bulldozer's question.
            build(2, tile[0], tile[1], this.view);
            this.view.update(100, 40);
            CityScreenTest.keys(-5);
        }
        for (int i = 0; i < 9; i++) {
            // Checks the plant's 3 × 3 tiles (108–110, 68–70) and the Service's 2 × 2 tiles
            // (99–100, 59–60). With tile values that are never negative, a zero sum means both are
            // empty.
            assertEquals(0, CityEngine.tileAt(110 - i % 3, 70 - i / 3, land) + CityEngine.tileAt(100 - i % 2, 60 - i % 4 / 2, land));
        }
        assertEquals(0, this.city.camera.cells.lists[0].size + this.city.camera.map.regions.size);
        assertEquals(0, this.city.camera.map.lists[0].size + this.city.camera.map.lists[1].size);
        // The building's ledger category no longer holds anything.
        assertEquals(0, this.city.game.ledger.totals[GameHelper.categoryOf(building)]);
    }
}
