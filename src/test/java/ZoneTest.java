import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

public class ZoneTest {

    // the host's device: the city's files hold images
    @ClassRule
    public static final Running MIDLET = new Running(true);

    Board board;
    Area area;
    Unit2 plant;

    @Before
    public void setUp() {
        this.board = WalkerTest.city();
        this.area = new Area();
        for (int i = 0; i < 2; i++) {
            this.area.sectors[i] = new Sector();
            this.area.stacks[i] = new Stack();
        }
        this.plant = new Unit2((byte) 0, 100, 60, 20, 20);
        this.plant.supply = 100;
    }

    Structure structure(int sector, int x, int y, int size) {
        Structure structure = new Structure();
        structure.x = (short) x;
        structure.y = (short) y;
        structure.width = structure.height = (short) size;
        structure.attachTo(new ClippedNode());
        this.area.stacks[sector].add(structure);
        return structure;
    }

    @Test
    public void supplyIsSharedBetweenTheTwoSectorsInTurn() {
        Structure near = structure(0, 91, 51, 3);
        Structure next = structure(0, 92, 52, 4);
        Structure other = structure(1, 95, 55, 10);
        this.plant.apply(this.area);
        assertEquals(9, near.factor);
        assertEquals(16, next.factor);
        assertEquals(25, other.factor);
        assertEquals(100, this.plant.score);
        assertEquals(100, this.plant.ratio);
        Structure far = structure(1, 120, 70, 10);
        this.plant.apply(this.area);
        assertEquals(50, other.factor);
        assertEquals(0, far.factor);
    }

    @Test
    public void unmetDemandStallsAndAfterThreeTurnsShrinksSupply() {
        structure(0, 91, 51, 2);
        structure(1, 91, 51, 2);
        this.plant.threshold = 100;
        this.plant.apply(this.area);
        assertEquals(16, this.plant.score);
        assertEquals(105, this.plant.tryEscape(50));
        this.plant.supply = 100;
        this.plant.apply(this.area);
        this.plant.apply(this.area);
        this.plant.apply(this.area);
        assertEquals(0, this.plant.score);
        assertEquals(0, this.plant.tryEscape(50));
    }

    @Test
    public void farStructuresBlockTheAreaAndStrikesShrinkSupply() {
        structure(0, 95, 55, 10);
        Structure far = structure(1, 250, 200, 5);
        this.plant.threshold = 100;
        for (int i = 0; i < 4; i++) {
            this.plant.apply(this.area);
            assertTrue(this.area.blocked);
        }
        assertEquals(0, far.factor);
        assertEquals(50, this.plant.ratio);
        assertEquals(3, this.plant.strikes);
        assertEquals(50, this.plant.tryEscape(50));
        assertEquals(48, this.plant.tryEscape(50));
    }

    @Test
    public void supplyGrowsTowardsFreeRoomOrShrinksNearTheThreshold() {
        this.plant.threshold = 100;
        assertEquals(105, this.plant.tryEscape(50));
        this.board.session.state.clock.day = 75;
        assertEquals(100, this.plant.tryEscape(50));
        assertEquals(1 << 11, Engine.getPlayer().status.unlocked);
        this.board.session.state.clock.day = 99;
        assertEquals(90, this.plant.tryEscape(50));
    }

    @Test
    public void budgetFillsConsumersInRangeInTurn() {
        TaskBoard board = new TaskBoard(3);
        Player2[] consumers = new Player2[3];
        int[][] spots = {{100, 60, 30}, {110, 60, 50}, {200, 60, 50}};
        for (int i = 0; i < 3; i++) {
            consumers[i] = new Player2(new Canvas2(), (byte) 10, spots[i][0], spots[i][1]);
            consumers[i].slots[0] = spots[i][2];
            board.queues[0].elements[i] = consumers[i];
        }
        board.queues[0].size = 3;
        assertEquals(60, GameHelper.computeBudget((byte) 1, 100, 62, 60, board));
        assertEquals(30, consumers[0].loads[0]);
        assertEquals(30, consumers[1].loads[0]);
        assertEquals(20, GameHelper.computeBudget((byte) 1, 100, 62, 200, board));
        assertEquals(50, consumers[1].loads[0]);
        assertEquals(0, consumers[2].loads[0]);
    }

    static boolean flagged(TileGrid grid, int x, int y) {
        int i = y * 252 + x;
        return (grid.flags[i >> 5] & 1 << (i & 31)) != 0;
    }

    @Test
    public void aNewBlockFlagsItsZonedTilesThatHaveNoBuilding() {
        Cell cell = this.board.core.city.camera.cells;
        Block block = GameHelper.createBlock((byte) 0, (byte) 1, 101, 61, 2, 2, cell);
        assertEquals(0, block.id);
        assertEquals(1, cell.nextId);
        for (int x = 100; x <= 101; x++) {
            for (int y = 60; y <= 61; y++) {
                GameHelper.tileAt(x, y, cell.grid).code = 0x2a01;
            }
        }
        cell.map.regions.head = new Player2(new Canvas2(), (byte) 10, 101, 61);
        GameHelper.fillTiles(block, cell);
        assertTrue(flagged(cell.grid, 100, 60));
        assertTrue(flagged(cell.grid, 101, 60));
        assertFalse(flagged(cell.grid, 101, 61));
    }
}
