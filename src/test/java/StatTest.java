import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

public class StatTest {

    // the host's device (images of the city screen's tiles), the MIDlet held paused
    @ClassRule
    public static final Running MIDLET = new Running(true);

    Board board;
    AppCore city;

    @Before
    public void setUp() {
        this.board = WalkerTest.city();
        this.city = this.board.session.core;
        CityEngine.attributes = new int[256][16];
        CityEngine.attributes[40][1] = 30;
    }

    @Test
    public void statComparesWithTheLastCommittedValueAndRaisesTheMapMaximum() {
        Stat stat = new Stat((byte) 0);
        stat.setValue(120);
        assertTrue(stat.isIncreasing());
        stat.commit();
        assertFalse(stat.isIncreasing() || stat.isDecreasing());
        stat.setValue(80);
        assertTrue(stat.isDecreasing());
        assertEquals(120, this.city.camera.view.terrain.maxValue);
    }

    @Test
    public void fundsAreClampedAndADebtRemembersItsTurn() {
        Cache funds = this.city.command.cost;
        funds.threshold = 0;
        this.city.command.info = new HintInfo();
        this.city.command.info.turn = 12;
        GameHelper.clampScore(150000000, funds);
        assertEquals(99999999, funds.score);
        assertEquals(-1, funds.slots.since);
        GameHelper.clampScore(-150000000, funds);
        assertEquals(-99999999, funds.score);
        assertEquals(12, funds.slots.since);
        GameHelper.clampScore(10, funds);
        assertEquals(-1, funds.slots.since);
        assertEquals(1, funds.recoveries);
    }

    @Test
    public void ledgerCountsBuildingsByCategoryAndCitySizeByPopulation() {
        Player2 shop = new Player2(new Canvas2(), (byte) 40, 100, 60);
        GameHelper.updateLedger(true, shop);
        GameHelper.updateLedger(true, shop);
        GameHelper.updateLedger(false, shop);
        assertEquals(30, this.city.game.ledger.totals[2]);

        Map map = this.city.camera.map;
        map.decks = new Deck[] {new Deck(4, 4)};
        shop.attributes[0] = 250;
        map.decks[0].items = new Object[1400];
        java.util.Arrays.fill(map.decks[0].items, shop);
        map.decks[0].count = 399;
        assertEquals(0, GameHelper.getCitySize());
        map.decks[0].count = 400;
        assertEquals(1, GameHelper.getCitySize());
        map.decks[0].count = 1400;
        assertEquals(2, GameHelper.getCitySize());
    }

    @Test
    public void levelStatsGiveTheChangeAgainstTheLastCount() {
        this.board.world.city.summary.atlas = new Atlas();
        Clock clock = this.board.session.state.clock;
        int[] cells = this.board.context.map.cells;
        for (int i = 0; i < 4; i++) {
            cells[i] = 5;
        }
        clock.counts[0] = 5;
        GameHelper.updateLevelStats(clock);
        assertEquals(25, this.board.world.city.summary.atlas.changes[5]);
        assertEquals(0, this.board.world.city.summary.atlas.changes[6]);
    }

    @Test
    public void theCityScreenClockRunsHoursDaysWalkersBuildingsAndTheCountdown() {
        this.board = WalkerTest.city(true);
        this.city = this.board.session.core;
        StateView view = this.board.state.mainView;
        GameState state = this.board.session.state;
        Clock clock = state.clock;
        for (int x = 90; x <= 160; x++) {
            this.board.world.tiles[60 * 252 + x] = WalkerTest.ROAD;
        }
        PathWalker walker = new PathWalker((byte) 16);
        new MapActor(walker);
        walker.moveTo(95, 60, (byte) 1);
        state.tasks[state.taskCount++] = walker;
        PathWalker lost = new PathWalker((byte) 16);
        new MapActor(lost).refresh();
        lost.moveTo(100, 30, (byte) 1);
        state.tasks[state.taskCount++] = lost;
        Player2 building = new Player2(new Canvas2(), (byte) 10, 100, 62);
        building.state = 4;
        building.turns = 1;
        Player2 mature = new Player2(new Canvas2(), (byte) 10, 104, 62);
        mature.state = 4;
        mature.counter = 100;
        this.city.camera.map.regions.head = building;
        building.next = mature;
        state.countdown.start(5);

        for (int i = 0; i < 100; i++) {
            view.update(i * 40, 40);
        }
        assertEquals(2, clock.hour);
        assertEquals(0, clock.day);
        assertTrue(walker.tileX > 100);
        assertEquals(1, state.taskCount);
        assertFalse(Engine.liveActors.contains(lost.actor));
        assertEquals(4000, building.elapsed);
        assertEquals(9, mature.state);
        assertEquals(3, state.countdown.remaining);
        for (int i = 100; i < 510; i++) {
            view.update(i * 40, 40);
        }
        assertEquals(1, clock.day);
        assertEquals(0, clock.hour);
        assertEquals(0, building.state);
        assertEquals(1, mature.turns);
        assertTrue(state.countdown.triggered);
        state.countdown.triggered = false;
        state.countdown.reset(40);
        assertTrue(state.countdown.triggered);
    }

    @Test
    public void progressStepsEveryHundredOfRateAndWrapsAtTheLimit() {
        ProgressTracker tracker = new ProgressTracker();
        tracker.model = new TaskHandler(0);
        tracker.limit = 2;
        tracker.advance(40, 250);
        assertEquals(1, tracker.step);
        tracker.advance(40, 900);
        assertEquals(2, tracker.step);
        assertEquals(4, tracker.rate);
        tracker.advance(40, 10);
        assertEquals(1, tracker.step);
        assertEquals(1, tracker.rate);
        assertEquals(0, tracker.lastStep);
    }

    @Test
    public void ratingHighlightsOneOfThreeSlotsByTheSampledLevel() {
        RatingDisplay display = new RatingDisplay();
        display.owner = new Chunk();
        display.owner.buffer = new ResourceBuffer();
        display.owner.buffer.data = new Object[45];
        TileMap active = new TileMap();
        display.owner.buffer.data[43] = active;
        display.owner.buffer.data[44] = new TileMap();
        for (int i = 0; i < 3; i++) {
            display.slots[i] = new TileSlot();
            display.slots[i].list = new ListNode();
        }
        CityEngine.getEnvironment().levels = new byte[1][1];
        int[][] cases = {{84, 2}, {85, 0}, {169, 0}, {170, 1}, {255, 1}};
        for (int[] c : cases) {
            CityEngine.getEnvironment().levels[0][0] = (byte) c[0];
            GameHelper.updateRating(display);
            for (int i = 0; i < 3; i++) {
                assertEquals(i == c[1], display.slots[i].tileMap == active);
            }
        }
    }
}
