import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;
import org.junit.ClassRule;
import org.junit.Test;

// What the level select and the progress screen set on their widgets shows; a Challenge's saves say so; the "more" page
// goes back to the menu.
public class LevelViewTest {

    @ClassRule
    public static final Running MIDLET = new Running(true);

    static void keys(int... codes) {
        for (int code : codes) {
            Running.game.keyPressed(code);
        }
    }

    // the right key moves the list onto the item
    static void focus(int index, StateView view) {
        view.list.selection = (index + view.list.childCount - 1) % view.list.childCount;
        keys(-4);
    }

    // the screen as the canvas paints it, dx right of a node's top left corner
    static int painted(Widget node, int dx) {
        int x = node.x + 1 + dx;
        int y = node.y + 1;
        for (ClippedNode p = node.parent; p != null; p = p.parent) {
            x += p.x - p.offsetX;
            y += p.y - p.offsetY;
        }
        Image image = Image.createImage(176, 220);
        CityEngine.canvas.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    // the first level played and won (the win page's OK) is marked done; a locked level's icon differs from an open one's;
    // its progress slot shows it done, and its chapter's bar fills a fifth of the track
    @Test
    public void completedLockedAndPartlyDoneLevelsShow() {
        synchronized (Engine.lock) {
            Running.open(21);
            keys(-5, -5, -2, -5);
            for (char c : "79872121".toCharArray()) {
                keys(c);
            }
            Running.game.grid.focus.view.update(100, 40);
            keys(-5);
            StateView levels = Running.open(21);
            Marker done = (Marker) Core.getResource(20, levels.resources);
            Icon lock = (Icon) Core.getResource(22, levels.resources);
            focus(5, levels);
            int locked = painted(lock, 0);
            int blank = painted(done, 0);
            focus(1, levels);
            assertFalse(painted(lock, 0) == locked);
            focus(0, levels);
            assertFalse(painted(done, 0) == blank);
            StateView progress = Running.open(23);
            int[] frame1 = new int[1];
            progress.slots[0].icon.image.image.getRGB(frame1, 0, 1, 16, 0, 1, 1);
            assertEquals(frame1[0], painted(progress.slots[0].icon, 0));
            assertFalse(painted(progress.slots[1].icon, 0) == frame1[0]);
            focus(0, progress);
            Widget bar = ((Container) ((Panel) Ui.childAt(1, progress.layoutPanel)).children[1]).children[1];
            assertEquals(29, bar.width);
            assertFalse(painted(bar, 0) == painted(bar, 30));
        }
    }

    // Challenge, then the setup panel's Saves column: its slot says the city is a challenge
    @Test
    public void aChallengesSavesSayChallenge() {
        synchronized (Engine.lock) {
            StateView menu = Running.open(-15);
            menu.list.selection = Core.indexOf(menu.list, 17);
            keys(-5, -5, -2, -2, -4);
            assertEquals("Slot 1: challenge.", ((TextLabel) GameHelper.loadObject(138, Running.game.panel.chunk.buffer)).text.toString());
            keys(-5, -2, -5);
        }
    }

    // More games, Yes (the browser stays shut: the more page opens), back: the main menu; the confirm is gone from the screen
    @Test
    public void backFromTheMorePageReturnsToTheMenu() {
        synchronized (Engine.lock) {
            StateView menu = Running.open(-15);
            menu.list.selection = Core.indexOf(menu.list, -35);
            keys(-5);
            Container confirm = Running.game.grid.focus.view.list;
            keys(-5, -7);
            assertEquals(7, Running.game.grid.focus.view.state);
            assertNull(confirm.parent);
        }
    }
}
