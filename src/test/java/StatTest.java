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

    StateView view;
    Board board;
    AppCore city;

    @Before
    public void setUp() {
        this.view = Running.enterCity();
        this.board = (Board) Engine.screen.current;
        this.city = this.board.session.core;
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
        Player2 shop = new Player2(new Canvas2(), (byte) 1, 100, 60);
        GameHelper.updateLedger(true, shop);
        GameHelper.updateLedger(true, shop);
        GameHelper.updateLedger(false, shop);
        assertEquals(20, this.city.game.ledger.totals[0]);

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
    public void theCityScreenClockRunsHoursDaysWalkersAndASupplyBuildingsLastDaysCountdown() {
        this.city.game.funds.amount = 100000;
        GameState state = this.board.session.state;
        Clock clock = state.clock;
        for (int x = 90; x <= 160; x++) {
            ZoneTest.build(3, x, 60, this.view);
        }
        PathWalker walker = new PathWalker((byte) 16);
        new MapActor(walker);
        walker.moveTo(95, 60, (byte) 1);
        state.tasks[state.taskCount++] = walker;
        PathWalker lost = new PathWalker((byte) 16);
        new MapActor(lost).refresh();
        lost.moveTo(100, 30, (byte) 1);
        state.tasks[state.taskCount++] = lost;
        ZoneTest.build(4, 110, 70, this.view);
        Unit2 plant = (Unit2) this.city.camera.cells.lists[0].tail;
        assertEquals(40, plant.threshold);
        clock.day = 10;

        ZoneTest.run(2, this.view);
        assertEquals(2, clock.hour);
        assertTrue(walker.tileX > 100);
        assertEquals(1, state.taskCount);
        assertFalse(Engine.liveActors.contains(lost.actor));
        assertEquals(0, state.countdown.remaining);
        ZoneTest.run(10, this.view);
        assertEquals(11, clock.day);
        assertEquals(1, clock.hour);
        assertEquals(289, state.countdown.remaining);
        assertEquals("Day 12 1:00 (289)", Ui.getDayLabel().text.toString());
        ZoneTest.run(290, this.view);
        assertEquals(0, state.countdown.remaining);
        assertTrue(state.countdown.triggered);
        assertEquals("Day 41 1:00", Ui.getDayLabel().text.toString());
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
