import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// The city screen as the running MIDlet opens it (opcode -85 launches the level) and its keys as the main loop hands them on.
public class CityScreenTest {

    @BeforeClass
    public static void start() {
        MenuTest.start();
    }

    @AfterClass
    public static void stop() throws InterruptedException {
        MenuTest.stop();
    }

    static int firstTile;

    @Test
    public void launchedCityPaintsTheToolChosenFromItsMenuAsTheTileCursorAndFirePlacesIt() {
        synchronized (Engine.lock) {
            Core.dispatchCommand(-85);
            StateView view = MenuTest.game.grid.focus.view;
            assertEquals(4, view.state);
            AppCore city = ((Board) Engine.screen.current).state.core;
            Cursor cursor = city.map.cursor;
            assertEquals(0, cursor.mode);
            view.mainPanel.menu.selector.selection = 1;
            view.handleCommand(1);
            assertEquals(8, cursor.mode);

            firstTile = -1;
            RenderState state = new RenderState(new int[] {0, 0});
            state.graphics = new Graphics() {
                public void drawRegion(Image src, int x, int y, int w, int h, int transform, int dx, int dy, int anchor) {
                    if (firstTile < 0) {
                        firstTile = x;
                    }
                }
            };
            CityEngine.paintItems(state, (Board) Engine.screen.current);
            assertEquals(0, firstTile);

            MenuTest.game.keyPressed(-5);
            assertEquals(cursor.x, city.build.minX);
            MenuTest.game.keyPressed('2');
            assertEquals(1, city.selection.slot);
            assertTrue(city.slots.owner.frontGroups[0] != null);
        }
    }
}
