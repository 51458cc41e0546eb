import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

public class CityTest {

    StateView view;
    AppCore city;
    Funds funds;

    // the MIDlet as the host starts it; each test enters a level in it (opcode -85, as the level select launches it)
    @ClassRule
    public static final Running MIDLET = new Running(true);

    static void press(StateView view, int... keys) {
        for (int key : keys) {
            GameHelper.dispatchInput(key, GameHelper.mapKeyCode(key), view);
        }
    }

    @Before
    public void setUp() {
        this.view = Running.enterCity();
        this.city = ((Board) Engine.screen.current).state.core;
        this.funds = this.city.game.funds;
        this.funds.amount = 1000;
    }

    // fire as the city's input handler reads it (game key 5)
    boolean fire() {
        return GameHelper.dispatchInput(-5, 5, this.view);
    }

    @Test
    public void arrowMovesTheCursorAndTheViewFollows() {
        Board board = (Board) Engine.screen.current;
        assertSame(board.core.city, this.city);
        assertSame(this.city, board.context.session.player);
        assertSame(this.city.cursor, GameHelper.currentGame().cursor);
        Cursor cursor = this.city.controls.cursor;
        int x = cursor.x;
        press(this.view, -4, -4, -2);
        assertEquals(x + 2, cursor.x);
        assertEquals((cursor.x - cursor.y) * 14 << 16, this.view.mapView.motion.posX);
        assertEquals((cursor.x + cursor.y) * 7 << 16, this.view.mapView.motion.posY);
    }

    @Test
    public void placingChargesThePriceZoningTheDensityAndShortFundsRefuse() {
        GameHelper.selectBuildType(1, 0, this.view);
        this.city.cursor.mode = 4;
        this.city.settings.size = 2;
        assertTrue(this.fire());
        assertEquals(40, this.city.command.cost.spent);
        this.city.cursor.mode = 8;
        assertTrue(this.fire());
        assertEquals(950, this.funds.amount);
        assertEquals(this.city.cursor.x, this.city.build.minX);
        this.funds.amount = 5;
        this.city.build.minX = -1;
        this.fire();
        assertEquals(5, this.funds.amount);
        assertEquals(-1, this.city.build.minX);
    }

    @Test
    public void aPowerPlantTakesItsThreeByThreeTilesAtItsPrice() {
        ZoneTest.build(4, 120, 80, this.view);
        assertEquals(850, this.funds.amount);
        short[] tiles = ((Board) Engine.screen.current).world.tiles;
        for (int x = 117; x <= 121; x++) {
            for (int y = 77; y <= 81; y++) {
                boolean inside = x >= 118 && x <= 120 && y >= 78 && y <= 80;
                assertEquals(inside ? 0x2f00 : 0, tiles[y * 252 + x]);
            }
        }
        assertTrue(GameHelper.canPlaceAt(86, 60, 0, this.city));
        assertFalse(GameHelper.canPlaceAt(85, 60, 0, this.city));
    }

    @Test
    public void aResetOrANewLevelStartsOnDayOneOnEmptyLandWithoutWalkers() {
        ZoneTest.build(3, 100, 60, this.view);
        Player2 building = ZoneTest.zone(101, 60, this.view);
        building.state = 4;
        ZoneTest.run(25, this.view);
        GameState state = this.city.state;
        assertEquals(2, this.city.clock.day);
        assertTrue(state.taskCount > 0);
        for (int command : new int[] {-82, -85}) {
            Core.dispatchCommand(command);
            AppCore city = ((Board) Engine.screen.current).core.city;
            assertEquals(0, city.clock.day);
            assertEquals(0, city.clock.hour);
            assertEquals(0, state.taskCount);
            assertEquals(0, ((Board) Engine.screen.current).world.tiles[60 * 252 + 100]);
            assertEquals(null, city.camera.map.regions.head);
        }
        assertEquals("Day 1 0:00", Ui.getDayLabel().text.toString());
    }

    static int lastTile;

    int drawnBaseTile() {
        TileRenderer renderer = this.view.mapView.renderer;
        renderer.layer.image = new Image();
        renderer.layer.frames = new short[8 * 64];
        for (int t = 0; t < 64; t++) {
            renderer.layer.frames[t * 8] = (short) t;
        }
        RenderState state = new RenderState(new int[] {0, 0});
        lastTile = -1;
        state.graphics = new Graphics() {
            public void drawRegion(Image src, int x, int y, int w, int h, int transform, int dx, int dy, int anchor) {
                if (lastTile < 0) {
                    lastTile = x;
                }
            }
        };
        renderer.drawTile(state, 0, 0, (byte) 0);
        return lastTile;
    }

    @Test
    public void tileCursorShows21WherePlacementIsRefused() {
        this.city.cursor.mode = 8;
        assertEquals(20, this.drawnBaseTile());
        this.city.cursor.x = 83;
        assertEquals(21, this.drawnBaseTile());
    }

    @Test
    public void placementCheckNeedsLandInsideTheCity() {
        Cursor cursor = this.city.map.cursor;
        int[][] spots = {{84, 42, 1}, {167, 125, 1}, {83, 60, 0}, {100, 126, 0}};
        for (int[] spot : spots) {
            cursor.x = spot[0];
            cursor.y = spot[1];
            assertEquals(spot[2] == 1, Engine.checkPlacement(cursor));
        }
        this.city.map.terrain.kinds[(100 - 84) * 84 + (60 - 42)] = 5;
        cursor.x = 100;
        cursor.y = 60;
        assertFalse(Engine.checkPlacement(cursor));
    }

    @Test
    public void subMenuSpeedCommandRaisesTheSpeed() {
        Stats stats = ((Board) Engine.screen.current).context.session.state.stats;
        this.view.handleCommand(8);
        this.view.handleCommand(8);
        this.view.handleCommand(7);
        assertEquals(1, stats.adjustment);
    }

    @Test
    public void budgetCommitMovesTheSpendingIntoTheStats() {
        Budget budget = this.city.game;
        budget.funds.spent = 300;
        new SpecialAction().applyPending();
        assertEquals(300, budget.stats.used);
        assertEquals(0, budget.funds.spent);
        assertEquals(0, budget.lockState);
    }
}
