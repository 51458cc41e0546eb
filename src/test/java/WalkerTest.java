import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

public class WalkerTest {

    // the host's device: the city's files hold images
    @ClassRule
    public static final Running MIDLET = new Running(true);

    static final short ROAD = 0x2c00;

    Board board;
    GameState state;

    @Before
    public void setUp() {
        Running.enterCity();
        this.board = (Board) Engine.screen.current;
        this.state = this.board.session.state;
    }

    void road(int x0, int y0, int x1, int y1) {
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                this.board.session.scenario.game.tiles[y * 252 + x] = ROAD;
            }
        }
    }

    PathWalker walker(int x, int y, int heading) {
        PathWalker walker = new PathWalker((byte) 16);
        MapActor actor = new MapActor(walker);
        walker.moveTo(x, y, (byte) heading);
        actor.process();
        this.state.tasks[this.state.taskCount++] = walker;
        return walker;
    }

    void run(PathWalker walker, int frames) {
        for (int i = 0; i < frames; i++) {
            walker.tick(40);
            walker.actor.interpolate(true, 40);
        }
    }

    @Test
    public void walkerMovesAlongTheRoadAndItsSpriteFollows() {
        road(90, 60, 120, 60);
        PathWalker walker = walker(95, 60, 1);
        int startX = walker.actor.screenX;
        run(walker, 5);
        assertTrue(walker.moving);
        assertEquals(96, walker.targetX);
        int midX = walker.actor.screenX;
        assertTrue(midX > startX && midX < startX + 14);
        run(walker, 100);
        assertTrue(walker.tileX > 100);
        assertEquals(60, walker.tileY);
        assertEquals(walker.tileX * 14 - 60 * 14, walker.actor.originX);
    }

    @Test
    public void junctionsChooseStraightThenLeftAndTurnAroundAtDeadEnds() {
        road(90, 60, 110, 60);
        road(100, 50, 100, 70);
        PathWalker straight = walker(100, 60, 1);
        straight.update();
        assertEquals(101, straight.targetX);
        assertEquals(1, straight.heading);

        this.state.taskCount = 0;
        road(110, 55, 110, 65);
        PathWalker tee = walker(110, 60, 1);
        tee.update();
        assertEquals(0, tee.heading);
        assertEquals(59, tee.targetY);

        this.state.taskCount = 0;
        PathWalker end = walker(90, 60, 3);
        end.update();
        assertFalse(end.moving);
        assertEquals(0, end.heading);
        end.update();
        assertEquals(1, end.heading);
        assertEquals(91, end.targetX);
    }

    @Test
    public void blockedWalkerWaitsThenForcesPastAStuckOne() {
        road(90, 60, 110, 60);
        PathWalker stuck = walker(97, 60, 3);
        stuck.stepCount = 25;
        PathWalker walker = walker(96, 60, 1);
        walker.update();
        assertFalse(walker.moving);
        assertEquals(96, walker.targetX);
        for (int i = 0; i < 19; i++) {
            walker.update();
        }
        assertFalse(walker.moving);
        walker.update();
        assertTrue(walker.moving);
        assertEquals(97, walker.targetX);
    }

    @Test
    public void walkerAbortsOffLandOrWhenStuckTooLong() {
        road(90, 60, 110, 60);
        PathWalker walker = walker(95, 60, 1);
        assertFalse(walker.shouldAbort());
        walker.stepCount = 41;
        assertTrue(walker.shouldAbort());
        assertFalse(walker.moveTo(83, 60, (byte) 1));
        assertTrue(walker(100, 30, 1).shouldAbort());
    }

    @Test
    public void walkersSpawnOnlyOnFreeGroundOutsideTheBlockAndUnderTwoHundred() {
        AppCore city = this.board.core.city;
        Cell cell = city.camera.cells;
        Engine.placeTool((byte) 0, 100, 60, true, city);
        Engine.placeTool((byte) 6, 110, 70, true, city);
        Block plant = (Block) cell.lists[0].tail;
        assertTrue(GameHelper.isSafeSpot(plant, 105, 60, cell));
        assertFalse(GameHelper.isSafeSpot(plant, 100, 60, cell));
        assertFalse(GameHelper.isSafeSpot(plant, 109, 69, cell));
        cell.groups[1].size = 198;
        assertTrue(GameHelper.isSafeSpot(plant, 105, 60, cell));
        cell.groups[2].size = 1;
        assertFalse(GameHelper.isSafeSpot(plant, 105, 60, cell));
    }

    @Test
    public void aWalkerIsSentToTheNearestBuildingInItsState() {
        AppCore city = this.board.core.city;
        int[][] spots = {{150, 100}, {100, 64}, {98, 60}};
        for (int[] spot : spots) {
            Engine.placeTool((byte) 0, spot[0], spot[1], true, city);
        }
        Player2 far = (Player2) city.camera.map.regions.head;
        far.state = ((Player2) far.next).state = 4;
        PathWalker walker = walker(95, 60, 1);
        walker.layer = 4;
        GameHelper.assignTarget(walker);
        assertEquals(100, walker.target.column);
        assertEquals(64, walker.target.row);
        assertEquals(4, walker.target.layer);
    }

    @Test
    public void walkerSpritesAreDrawnOnTheirLayerAtTheirScreenPlace() {
        PathWalker shown = walker(100, 60, 1);
        PathWalker other = walker(101, 60, 1);
        other.depth = 3;
        Chunk chunk = new Chunk();
        chunk.buffer = new ResourceBuffer();
        TileMap map = new TileMap();
        map.image = new javax.microedition.lcdui.Image();
        map.frames = new short[] {2, 3, 14, 20, -7, -18, 0, 0};
        chunk.buffer.data = new Object[] {map};
        shown.actor.render(chunk);
        other.actor.render(chunk);
        final java.util.Vector<int[]> drawn = new java.util.Vector<int[]>();
        RenderState render = new RenderState(new int[] {0, 0});
        render.graphics = new javax.microedition.lcdui.Graphics() {
            public void drawRegion(javax.microedition.lcdui.Image src, int x, int y, int w, int h, int transform, int dx, int dy, int anchor) {
                drawn.add(new int[] {x, y, w, h, dx, dy});
            }

            public void setClip(int x, int y, int w, int h) {
            }

            public void clipRect(int x, int y, int w, int h) {
            }
        };
        Surface surface = new Surface();
        surface.clip = new ClippedNode();
        GameHelper.drawSprites(this.state.taskCount, this.state.tasks, render, 500, 1000, (byte) 5, surface);
        assertEquals(1, drawn.size());
        assertEquals(40 * 14 - 500 - 7, drawn.get(0)[4]);
        assertEquals(160 * 7 - 1000 - 18, drawn.get(0)[5]);
        assertEquals(14, drawn.get(0)[2]);
    }
}
