import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

public class StartTest {

    @ClassRule
    public static final Running MIDLET = new Running(true);

    static StateView view() {
        return Running.game.grid.focus.view;
    }

    // the loop opens screens under the lock
    static void waitFor(int state) throws InterruptedException {
        // Polls up to 100 times, 20 ms apart (about 2 s). The lock is taken only for each check,
        // so the loop can open screens in between. On timeout the assert reports the state
        // actually reached, or -1 when there is no view.
        for (int i = 0; i < 100; i++) {
            synchronized (Engine.lock) {
                if (view() != null && view().state == state) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        assertEquals(state, view() == null ? -1 : view().state);
    }

    // the screen's time passes through its own update, as the loop hands it on (the loop itself held paused)
    static void elapse(int millis) {
        synchronized (Engine.lock) {
            view().update(0, millis);
        }
    }

    // a key goes through the canvas into the queue; the loop drains and hands it on under the lock
    static void press(int keyCode) throws InterruptedException {
        CityEngine.canvas.keyPressed(keyCode);
        // Waits up to about 1 s (100 × 10 ms) for the loop to drain the queue. The check under the
        // lock fails if it hasn't drained.
        for (int i = 0; i < 100 && Running.game.queued > 0; i++) {
            Thread.sleep(10);
        }
        synchronized (Engine.lock) {
            assertEquals(0, Running.game.queued);
        }
    }

    static String textOf(Drawable node) {
        return ((TextLabel) node).text.toString();
    }

    @Test
    public void startShowsTheSplashesThenThePromptThenTheMenu() throws InterruptedException {
        waitFor(2);
        ClippedNode splash = (ClippedNode) view().content;
        assertSame(Running.game.screen, splash.parent);
        assertEquals("Mobile Games", textOf(splash.childFirst.next));
        // the splash's 3000 ms, less what the loop ran of them before the test held it
        int left = view().timeout;
        assertTrue(left > 0 && left <= 3000);
        // One millisecond short keeps the splash: with 3000 left, 2999 stays in state 2 and the
        // last 1 ends it.
        elapse(left - 1);
        assertEquals(2, view().state);
        elapse(1);
        waitFor(5);
        assertEquals("SimCity Deluxe", textOf(((ClippedNode) view().content).childFirst.next));
        // Once the next screen replaces the splash, the splash is detached from the screen.
        assertSame(null, splash.parent);
        elapse(3000);
        waitFor(3);
        // the prompt waits for keys, which the canvas takes while the game runs
        synchronized (Engine.lock) {
            Running.game.resume();
        }
        // the resume's event 5 drops the keys until the loop takes it
        for (int i = 0; i < 100 && Running.game.restartPending; i++) {
            Thread.sleep(10);
        }
        Container choices = view().list;
        assertEquals(2, choices.childCount);
        assertEquals("Enable sound?", Running.game.screen.text.toString());
        press(-2);
        // Down selects the second choice (index 1). Fire takes it, which leaves sound off.
        assertEquals(1, choices.selection);
        press(-5);
        waitFor(7);
        assertFalse(((Container) Running.game.screen).context.settings.enabled);
        Container menu = view().list;
        assertEquals("Main menu", Running.game.screen.text.toString());
        // a first start: no city to resume, no save to continue
        assertEquals(-1, Core.indexOf(menu, -80));
        assertEquals(-1, Core.indexOf(menu, -81));
        assertSame(Running.game.screen, menu.parent);
        press(-2);
        assertEquals(1, menu.selection);
        // Up from index 1 returns to the first entry.
        press(-1);
        assertEquals(0, menu.selection);
    }
}
