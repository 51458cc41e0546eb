import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TurnTest {

    StateView view;
    AppCore city;
    GameState state;

    // the city screen loads its images through the device the running MIDlet sets up (its own loop held paused)
    @ClassRule
    public static final Running MIDLET = new Running(true);

    @Rule
    public final TestRule lock = Running.LOCKED;

    @AfterClass
    public static void stop() {
        // Actors that the tests' cities add to this static list would otherwise outlive the class.
        Engine.liveActors.removeAllElements();
    }

    @Before
    public void setUp() {
        // Each test reads the core and the session state from the board on screen after entering
        // the city.
        this.view = Running.enterCity();
        Board board = (Board) Engine.screen.current;
        this.city = board.state.core;
        this.state = board.session.state;
    }

    void run(int hours) {
        ZoneTest.run(hours, this.view);
    }

    // a zone placed with the cursor: its building is on the map and its value on the ledger
    Player2 zone() {
        return ZoneTest.zone(this.city.cursor.x, this.city.cursor.y, this.view);
    }

    @Test
    public void daysChargeTheLedgerToTheFundsAndAZoneWithoutARoadFallsBackEmpty() {
        assertTrue(this.state.clock.running);
        Player2 building = this.zone();
        assertEquals(2, building.state);
        // Ledger total 0 holds the zone's price, 10, which each day charges to the funds.
        assertEquals(10, this.city.game.ledger.totals[0]);
        int funds = this.city.game.funds.amount;
        // After 11 hours the clock is on day 1, and the funds have lost the ledger's 10 once.
        this.run(11);
        assertEquals(1, this.state.clock.day);
        assertEquals(4, building.state);
        assertEquals(funds - 10, this.city.game.funds.amount);
        // With 31 hours in all, three days have each charged 10. The building, with no road, has
        // fallen back to state 0.
        this.run(20);
        assertEquals(0, building.state);
        assertEquals(0, building.counter);
        assertEquals(funds - 30, this.city.game.funds.amount);
        assertEquals(funds - 30, this.city.command.cost.score);
    }

    // the build menu's Zones at a density (right on the option), placed on a tile
    void zones(int density, int x, int y) {
        // This is choose(1) with back always pressed first: fire, nine ups to the menu's top, one
        // down to Zones. Right then steps to the density.
        CityScreenTest.keys(-7, -5, -1, -1, -1, -1, -1, -1, -1, -1, -1, -2);
        for (int i = 1; i < density; i++) {
            CityScreenTest.keys(-4);
        }
        CityScreenTest.keys(-5);
        ZoneTest.place(x, y);
    }

    // 199 Services and a zone (its price, 10) leave $40 of the city's $10,000: a zone at density 3 (and 40 a tile) is
    // refused, zone and charge, short of all it takes; at density 2 it spends the rest, and a Service is refused, short
    // of its price. The next day's upkeep runs the funds out in the loop's update: its event
    // popup opens, the clock goes on, and fire closes the popup
    @Test
    public void theUpkeepThatRunsTheFundsOutOpensTheEventPopupAndTheClockGoesOn() {
        ZoneTest.choose(6);
        // 199 Services at 50 each take 9,950 of the $10,000. The density-1 zone's 10 then leaves
        // 40.
        for (int i = 0; i < 199; i++) {
            // Each fire places one Service, then the cursor moves two tiles right for the first 20
            // of every 40 and two tiles left for the next 20. After every 20th it moves two rows
            // down, so the rows snake across the map.
            CityScreenTest.keys(-5, i % 40 < 20 ? -4 : -3, i % 40 < 20 ? -4 : -3);
            if (i % 20 == 19) {
                CityScreenTest.keys(-2, -2);
            }
        }
        this.zones(1, 90, 60);
        assertEquals(40, this.city.game.funds.amount);
        short[] zones = this.city.camera.cells.area.layer.tiles;
        // Tiles are indexed y * 252 + x. The tile at (92, 60) is kept to show that the refused
        // density-3 zone leaves it unchanged.
        short zone = zones[60 * 252 + 92];
        this.zones(3, 92, 60);
        assertEquals(40, this.city.game.funds.amount);
        assertEquals(zone, zones[60 * 252 + 92]);
        this.zones(2, 92, 60);
        assertEquals(0, this.city.game.funds.amount);
        ZoneTest.build(6, 95, 63, this.view);
        // 201 regions: 199 Services and two zones. The refused Service adds none.
        assertEquals(201, this.city.camera.map.regions.size);
        assertEquals(0, this.city.game.funds.amount);
        // Runs up to 1000 frames of 40 ms, stopping once a popup opens.
        for (int frames = 0; this.view.popup == null && frames < 1000; frames++) {
            this.view.update(frames * 40, 40);
        }
        assertSame(this.view.eventPopup, this.view.popup);
        assertEquals("The city is out of funds.", Running.shown((Container) this.view.popup.node));
        // The upkeep taken from 0 leaves the funds at -9,980. They go below zero.
        assertEquals(-9980, this.city.game.funds.amount);
        int hour = this.state.clock.hour;
        // The clock keeps running while the popup is open.
        this.run(1);
        assertEquals(hour + 1, this.state.clock.hour);
        CityScreenTest.keys(-5);
        assertEquals(null, this.view.popup);
        assertEquals(0, this.state.player.activity.type);
    }

    // the city screen's clock: 50 frames an hour at speed 1, ten hours a day, the date on the day label; in a supply
    // building's last 30 days (a power plant lasts 40) the label counts down its hours, and at 0 the countdown fires
    @Test
    public void theCityScreenClockRunsHoursDaysAndASupplyBuildingsLastDaysCountdown() {
        Clock clock = this.state.clock;
        ZoneTest.build(4, 110, 70, this.view);
        Unit2 plant = (Unit2) this.city.camera.cells.lists[0].tail;
        assertEquals(40, plant.threshold);
        this.run(2);
        assertEquals(2, clock.hour);
        assertEquals("Day 1 2:00", Ui.getDayLabel().text.toString());
        // The shown day is clock.day + 1. For example, clock day 11 shows as Day 12.
        this.run(108);
        assertEquals(10, clock.day);
        // Before the supply building's last 30 days, the countdown stays at 0.
        assertEquals(0, this.state.countdown.remaining);
        this.run(2);
        assertEquals(11, clock.day);
        assertEquals(1, clock.hour);
        // From day 11, hour 1, to day 40, hour 0, at ten hours a day: 29 × 10 − 1 = 289 hours.
        assertEquals(289, this.state.countdown.remaining);
        assertEquals("Day 12 1:00 (289)", Ui.getDayLabel().text.toString());
        this.run(288);
        assertTrue(this.state.countdown.remaining > 0);
        this.run(1);
        assertEquals(0, this.state.countdown.remaining);
        assertTrue(this.state.countdown.triggered);
        assertEquals("Day 41 0:00", Ui.getDayLabel().text.toString());
    }

    /**
     * Shared between calls and cleared at the start of each paint.
     */
    static java.util.Vector drawn = new java.util.Vector();

    // the map view's frame: the source x of each tile (28 a tile set) and, as -1, each 6 x 6 walker sprite
    java.util.Vector paint() {
        drawn.removeAllElements();
        RenderState state = new RenderState(new int[] {0, 0});
        // Only drawRegion records anything. The colour, clip and fill calls do nothing.
        state.graphics = new Graphics() {
            public void drawRegion(Image src, int x, int y, int w, int h, int transform, int dx, int dy, int anchor) {
                // Records the tile set (x / 28) of each region drawn. A region 6 wide is recorded
                // as -1, a walker sprite.
                drawn.addElement(Integer.valueOf(w == 6 ? -1 : x / 28));
            }
            public void setColor(int r, int g, int b) {
            }
            public void setClip(int x, int y, int w, int h) {
            }
            public void clipRect(int x, int y, int w, int h) {
            }
            public void fillRect(int x, int y, int w, int h) {
            }
        };
        this.view.mapView.draw(state);
        return drawn;
    }

    @Test
    public void theMapDrawsTheRoadTheToolLaysTheBuildingAsItGrowsTheWalkerAndTheDate() {
        Player2 building = this.zone();
        // A zone's tile holds 0x2a00 | its state, so state 2 reads 0x2a02.
        assertEquals(0x2a02, this.city.camera.map.game.tiles[building.tileY * 252 + building.tileX]);
        ZoneTest.build(3, building.tileX, building.tileY + 1, this.view);
        // Lays a road from the building's x to x + 7 on the row below it.
        for (int i = 1; i < 8; i++) {
            ZoneTest.place(building.tileX + i, building.tileY + 1);
        }
        assertTrue(GameHelper.isRoadAt(building.tileX + 3, building.tileY + 1));
        assertTrue(this.paint().contains(Integer.valueOf(2)));
        assertTrue(drawn.contains(Integer.valueOf(8)));
        this.run(12);
        assertEquals("Day 2 1:00", Ui.getDayLabel().text.toString());
        assertEquals(1, this.state.taskCount);
        assertTrue(this.paint().contains(Integer.valueOf(-1)));
        assertTrue(drawn.contains(Integer.valueOf(10)));
    }
}
