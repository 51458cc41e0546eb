import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class CityTest {

    StateView view;
    AppCore city;
    Funds funds;

    // the MIDlet as the host starts it; each test enters a level in it (opcode -85, as the level select launches it)
    @ClassRule
    public static final Running MIDLET = new Running(true);

    @Rule
    public final TestRule lock = Running.LOCKED;

    // keys as the canvas hands them to the running MIDlet
    static void press(StateView view, int... keys) {
        CityScreenTest.keys(keys);
    }

    @Before
    public void setUp() {
        // Each test enters the level afresh, so every one starts from a new city.
        this.view = Running.enterCity();
        this.city = ((Board) Engine.screen.current).state.core;
        this.funds = this.city.game.funds;
    }

    @Test
    public void arrowMovesTheCursorAndTheViewFollows() {
        Board board = (Board) Engine.screen.current;
        assertSame(board.core.city, this.city);
        assertSame(this.city, board.context.session.player);
        assertSame(this.city.cursor, GameHelper.currentGame().cursor);
        Cursor cursor = this.city.controls.cursor;
        int x = cursor.x;
        // Two rights add 2 to x; down leaves x unchanged.
        press(this.view, -4, -4, -2);
        assertEquals(x + 2, cursor.x);
        // The view follows an isometric projection in 16.16 fixed point. For example, cursor (5,
        // 3) gives posX (2 * 14) << 16 and posY (8 * 7) << 16.
        assertEquals((cursor.x - cursor.y) * 14 << 16, this.view.mapView.motion.posX);
        assertEquals((cursor.x + cursor.y) * 7 << 16, this.view.mapView.motion.posY);
    }

    // a power plant takes the 3 x 3 tiles up and left of the cursor, at its price; where that footprint would leave the
    // city's land or holds a building (a plant's or a zone's) it is refused and nothing is charged
    @Test
    public void aPowerPlantTakesItsThreeByThreeTilesAtItsPriceWhereTheyAreFree() {
        int funds = this.funds.amount;
        // A plant at cursor (120, 80) costs 150 and takes x 118..120 and y 78..80. The ring of
        // tiles around it stays empty.
        ZoneTest.build(4, 120, 80, this.view);
        assertEquals(funds - 150, this.funds.amount);
        short[] tiles = ((Board) Engine.screen.current).world.tiles;
        for (int x = 117; x <= 121; x++) {
            for (int y = 77; y <= 81; y++) {
                boolean inside = x >= 118 && x <= 120 && y >= 78 && y <= 80;
                assertEquals(inside ? 0x2f00 : 0, tiles[y * 252 + x]);
            }
        }
        // At (122, 82) the footprint 120..122 by 80..82 overlaps the plant at (120, 80). At (85,
        // 60) it reaches x 83, which is off the land. Both are refused without charge.
        ZoneTest.place(122, 82);
        ZoneTest.place(85, 60);
        assertEquals(funds - 150, this.funds.amount);
        assertEquals(1, this.city.camera.cells.lists[0].size);
        // At (86, 60) the footprint starts at x 84, which is on the land, so it is placed for
        // another 150.
        ZoneTest.place(86, 60);
        assertEquals(funds - 300, this.funds.amount);
        // A zone inside the plant's footprint is refused.
        ZoneTest.build(1, 119, 79, this.view);
        assertEquals(0, this.city.camera.map.regions.size);
        // The second placement on the same tile is refused, so only the first 10 is charged.
        ZoneTest.place(123, 80);
        ZoneTest.place(123, 80);
        assertEquals(1, this.city.camera.map.regions.size);
        assertEquals(funds - 310, this.funds.amount);
    }

    /**
     * Static so that the anonymous Graphics can write it.
     */
    static int drawnX;

    // the tile cursor as the map view draws it: the source x of the first tile drawn, and that of a tile in the frames
    // the city's files give its layer
    int drawnBaseTile() {
        RenderState state = new RenderState(new int[] {0, 0});
        drawnX = -1;
        state.graphics = new Graphics() {
            public void drawRegion(Image src, int x, int y, int w, int h, int transform, int dx, int dy, int anchor) {
                if (drawnX < 0) {
                    drawnX = x;
                }
            }
        };
        // The tile is drawn at (0, 0); drawRegion keeps only the first source x.
        this.view.mapView.renderer.drawTile(state, 0, 0, (byte) 0);
        return drawnX;
    }

    int tile(int index) {
        // The frames hold 8 entries per tile, and the first of them is compared with the drawn
        // source x.
        return this.view.mapView.renderer.layer.frames[index * 8];
    }

    // with a tool in hand the cursor shows tile 20, and 21 where placement is refused: off the city's land
    @Test
    public void tileCursorShows21WherePlacementIsRefused() {
        assertNotEquals(tile(20), tile(21));
        ZoneTest.choose(1);
        assertEquals(tile(20), this.drawnBaseTile());
        // x 84 still accepts placement; one step left, at 83, it is refused.
        ZoneTest.to(84, 60);
        assertEquals(tile(20), this.drawnBaseTile());
        press(this.view, -3);
        assertEquals(83, this.city.cursor.x);
        assertEquals(tile(21), this.drawnBaseTile());
    }
}
