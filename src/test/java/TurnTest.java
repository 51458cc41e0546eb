import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TurnTest {

    StateView view;
    AppCore city;
    GameState state;

    // the city screen loads its images through the device the running MIDlet sets up (its own loop held paused)
    @ClassRule
    public static final Running MIDLET = new Running(true);

    @AfterClass
    public static void stop() {
        Engine.liveActors.removeAllElements();
    }

    @Before
    public void setUp() {
        this.view = Running.enterCity();
        Board board = (Board) Engine.screen.current;
        this.city = board.state.core;
        this.state = board.session.state;
        this.city.game.funds.amount = 1000;
    }

    // the city screen's frames as the main loop runs them: the screen's update, then every live actor
    void run(int hours) {
        for (int i = 0; i < hours * 50; i++) {
            this.view.update(i * 40, 40);
            for (int k = Engine.liveActors.size() - 1; k >= 0; k--) {
                ((Actor) Engine.liveActors.elementAt(k)).interpolate(true, 40);
            }
        }
    }

    // a zone placed with the cursor: its building is on the map and its value on the ledger
    Player2 zone() {
        return ZoneTest.zone(this.city.cursor.x, this.city.cursor.y, this.view);
    }

    void road(int y, int x0, int x1) {
        for (int x = x0; x <= x1; x++) {
            this.city.camera.map.game.tiles[y * 252 + x] = WalkerTest.ROAD;
        }
    }

    @Test
    public void daysChargeTheLedgerToTheFundsAndAZoneWithoutARoadFallsBackEmpty() {
        assertTrue(this.state.clock.running);
        Player2 building = this.zone();
        assertEquals(2, building.state);
        assertEquals(10, this.city.game.ledger.totals[0]);
        int funds = this.city.game.funds.amount;
        this.run(11);
        assertEquals(1, this.state.clock.day);
        assertEquals(4, building.state);
        assertEquals(funds - 10, this.city.game.funds.amount);
        this.run(20);
        assertEquals(0, building.state);
        assertEquals(0, building.counter);
        assertEquals(funds - 30, this.city.game.funds.amount);
        assertEquals(funds - 30, this.city.command.cost.score);
    }

    @Test
    public void aStandingBuildingSendsAWalkerAlongTheRoadBesideIt() {
        Player2 building = this.zone();
        this.road(building.tileY + 1, building.tileX - 10, building.tileX + 20);
        this.run(1);
        assertEquals(0, this.state.taskCount);
        building.state = 4;
        this.run(1);
        assertEquals(1, this.state.taskCount);
        PathWalker walker = (PathWalker) this.state.tasks[0];
        assertSame(walker.actor, Engine.liveActors.lastElement());
        assertEquals(building.tileY + 1, walker.tileY);
        int x = walker.actor.screenX;
        this.run(1);
        assertTrue(walker.actor.screenX != x);
        assertEquals(building.tileY + 1, walker.tileY);
        this.state.taskCount = this.state.tasks.length;
        assertNull(PathWalker.leave(this.city.camera.map, this.city.camera.cells, this.state));
        this.state.taskCount = 1;
    }

    static java.util.Vector drawn = new java.util.Vector();

    // the map view's frame: the source x of each tile (28 a tile set) and, as -1, each 6 x 6 walker sprite
    java.util.Vector paint() {
        drawn.removeAllElements();
        this.view.mapView.width = 176;
        this.view.mapView.height = 208;
        RenderState state = new RenderState(new int[] {0, 0});
        state.graphics = new Graphics() {
            public void drawRegion(Image src, int x, int y, int w, int h, int transform, int dx, int dy, int anchor) {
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
        assertEquals(0x2a02, this.city.camera.map.game.tiles[building.tileY * 252 + building.tileX]);
        this.city.settings.values[0] = 9;
        CityTest.press(this.view, -2);
        for (int i = 0; i < 8; i++) {
            this.city.cursor.mode = 8;
            GameHelper.dispatchInput(-5, 5, this.view);
            CityTest.press(this.view, -4);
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
