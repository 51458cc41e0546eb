import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

// The screens around the city, opened as the menus open them (createEntity + openView) in the running MIDlet.
public class MenuTest {

    @ClassRule
    public static final Running MIDLET = new Running(true);

    // down to a row of the screen's list (it wraps round)
    static void row(int index, StateView view) {
        // Bounded by the row count, so an index that is never reached fails the assert instead of
        // looping.
        for (int i = 0; i < view.list.childCount && view.list.selection != index; i++) {
            Running.game.keyPressed(-2);
        }
        assertEquals(index, view.list.selection);
    }

    // the options show the sound, vibration and mode the game has; left and right on a row change it, and the options
    // opened again show the new value
    @Test
    public void optionsShowAndKeepTheirToggles() {
        synchronized (Engine.lock) {
            boolean sound = Running.context().settings.enabled;
            int mode = Core.getConfig().mode;
            StateView options = Running.open(-19);
            // Resources 6, 7 and 8 hold the sound, vibration and mode rows; for the two toggles,
            // selection 1 is on and 0 is off.
            assertEquals(sound ? 1 : 0, ((Container) Core.getResource(6, options.resources)).selection);
            assertEquals(Core.getVibration().enabled ? 1 : 0, ((Container) Core.getResource(7, options.resources)).selection);
            assertEquals(mode, ((Container) Core.getResource(8, options.resources)).selection);
            row(0, options);
            Running.game.keyPressed(-4);
            row(2, options);
            // Right on the mode row steps to the next of three modes and wraps, so 2 goes to 0.
            Running.game.keyPressed(-4);
            assertEquals(!sound, Running.context().settings.enabled);
            assertEquals((mode + 1) % 3, Core.getConfig().mode);
            // Another screen is opened first, so -19 then builds the options anew from the current
            // values.
            Running.open(-22);
            StateView again = Running.open(-19);
            assertEquals(sound ? 0 : 1, ((Container) Core.getResource(6, again.resources)).selection);
            assertEquals((mode + 1) % 3, ((Container) Core.getResource(8, again.resources)).selection);
        }
    }

    // the screen as the canvas paints it: the colour at a node's top left corner
    static int painted(Widget node) {
        // One pixel inside the corner; each parent adds its position less its scroll offset.
        int x = node.x + 1;
        int y = node.y + 1;
        for (ClippedNode p = node.parent; p != null; p = p.parent) {
            x += p.x - p.offsetX;
            y += p.y - p.offsetY;
        }
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(176, 220);
        CityEngine.canvas.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void theChosenValueStandsOutOnTheFocusedRowToo() {
        synchronized (Engine.lock) {
            StateView options = Running.open(-19);
            Container sound = (Container) Core.getResource(6, options.resources);
            row(0, options);
            // The chosen value's colour must differ from the focused row's, or the choice would
            // vanish under the focus.
            assertFalse(painted(Core.itemAt(sound.selection, sound)) == painted(Core.itemAt(0, options.list)));
        }
    }

    // the shipped jad's MIDlet-Version is the game's; another one shows -Error
    @Test
    public void aboutShowsTheVersionAndErrorWhenThePropertyDiffers() {
        synchronized (Engine.lock) {
            assertEquals("SimCity Deluxe\nVersion 1.12.0\n(c) 2026", Running.shown(Running.open(-22).list));
            java.util.Map<String, String> props = new java.util.HashMap<String, String>();
            props.put("MIDlet-Version", "1.13.0");
            // The substitute host answers 1.13.0, which differs from the game's 1.12.0, so the
            // About built after it shows -Error.
            org.microemu.MicroEmulator running = Running.host(props, new java.util.ArrayList<String>());
            try {
                assertEquals("SimCity Deluxe\nVersion 1.12.0-Error\n(c) 2026", Running.shown(Running.open(-22).list));
            } finally {
                // The original host goes back even on failure, since the later tests use it.
                org.microemu.MIDletBridge.setMicroEmulator(running);
            }
        }
    }

    // the main menu's Language: a choice sets the locale and the language, and the list opens on it again
    @Test
    public void languageListStartsAtTheLastChoiceAndSetsTheLanguage() {
        synchronized (Engine.lock) {
            StateView menu = Running.open(-15);
            int language = Core.indexOf(menu.list, -8);
            assertEquals("Language", ((TextLabel) Core.itemAt(language, menu.list).childFirst).text.toString());
            StateView choices = NewGameTest.answer(language, menu);
            // Choice 4 sets locale 6, whose code is es.
            NewGameTest.answer(4, choices);
            assertSame(menu, Running.game.grid.focus.view);
            assertEquals(6, CityEngine.locale);
            assertEquals("es", CityEngine.localeCodes[CityEngine.languageIndex(Running.context().settings.language)]);
            // Opened again, the list starts on the last choice, 4.
            assertEquals(4, NewGameTest.answer(language, menu).list.selection);
            // back to the first language for the other tests
            NewGameTest.answer(0, Running.game.grid.focus.view);
        }
    }

    // the options opened from the main menu offer Reset: its No keeps the changed vibration, its Yes puts vibration and
    // mode back and makes a city on a new city's funds (before any city too); opened from elsewhere, no Reset
    @Test
    public void resetIsOfferedOnlyFromTheMainMenuAndItsConfirmAnswers() {
        synchronized (Engine.lock) {
            StateView menu = Running.open(-15);
            StateView options = NewGameTest.answer(Core.indexOf(menu.list, -19), menu);
            // Vibration off and a mode other than 0 give the reset something to undo.
            if (Core.getVibration().enabled) {
                row(1, options);
                Running.game.keyPressed(-4);
            }
            if (Core.getConfig().mode == 0) {
                row(2, options);
                Running.game.keyPressed(-4);
            }
            StateView confirm = NewGameTest.answer(Core.indexOf(options.list, -45), options);
            assertEquals(10, confirm.state);
            assertEquals("Reset sound, vibration, mode and the city?", Running.shown((Container) Core.getResource(6, confirm.resources)));
            // Answer 1 is No: it returns to the options and changes nothing.
            assertSame(options, NewGameTest.answer(1, confirm));
            assertTrue(Core.indexOf(options.list, -45) >= 0);
            assertFalse(Core.getVibration().enabled);
            // Answer 0 is Yes.
            NewGameTest.answer(0, NewGameTest.answer(Core.indexOf(options.list, -45), options));
            assertTrue(Core.getVibration().enabled);
            assertEquals(0, Core.getConfig().mode);
            assertEquals(10000, ((Board) Engine.screen.current).core.city.game.funds.amount);
            Running.open(-22);
            // Opened after -22 instead of the main menu, the options have no -45 row.
            assertEquals(-1, Core.indexOf(Running.open(-19).list, -45));
        }
    }

    // the shipped jad has no Browser-Launch-Enabled: the link's Yes opens no address and shows the view -39 opens, in the
    // confirm's place: back from it returns to the main menu. With the browser on (a carrier's jad) the Yes hands the host
    // the link with the language, before any city (a new start: another test's reset makes one)
    @Test
    public void moreGamesAsksThenShowsItsViewWhileTheBrowserIsOff() throws InterruptedException {
        // A fresh start, so no city exists yet when the link is taken.
        MIDLET.restart();
        java.util.List<String> requests = new java.util.ArrayList<String>();
        java.util.Map<String, String> props = new java.util.HashMap<String, String>();
        // The props map starts empty, so Browser-Launch-Enabled is absent.
        org.microemu.MicroEmulator running = Running.host(props, requests);
        try {
            synchronized (Engine.lock) {
                StateView menu = Running.open(-15);
                StateView confirm = NewGameTest.answer(Core.indexOf(menu.list, -35), menu);
                assertEquals("Open the web page?", Running.shown((Container) Core.getResource(6, confirm.resources)));
                Container asked = confirm.list;
                assertEquals(14, NewGameTest.answer(0, confirm).state);
                assertFalse(Running.game.openUrlPending);
                assertTrue(requests.isEmpty());
                // -7 goes back to the main menu (state 7), and the confirm's list is no longer
                // attached.
                Running.game.keyPressed(-7);
                assertEquals(7, Running.game.grid.focus.view.state);
                assertEquals(null, asked.parent);
                // The substitute host reads the map on every call, so this key takes effect from
                // here on.
                props.put("Browser-Launch-Enabled", "1");
                menu = Running.game.grid.focus.view;
                NewGameTest.answer(0, NewGameTest.answer(Core.indexOf(menu.list, -35), menu));
                assertFalse(Running.game.openUrlPending);
                assertEquals("[http://wap.example.com/more?ctx=&lng=en]", requests.toString());
            }
        } finally {
            org.microemu.MIDletBridge.setMicroEmulator(running);
        }
    }

    // the city's options (key 0): up to the first row, down to the row of the command, fire
    static void cityOption(int command) {
        Container items = ((Board) Engine.screen.current).state.options.items;
        Running.game.keyPressed('0');
        // First childCount presses of up (-1), then one down (-2) per row up to the command's
        // index; with 5 items and the command at 2, that is 5 ups and 2 downs.
        for (int i = -items.childCount; i < Core.indexOf(items, command); i++) {
            Running.game.keyPressed(i < 0 ? -1 : -2);
        }
        Running.game.keyPressed(-5);
    }

    static String text(int index, StateView view) {
        return ((TextLabel) Core.getResource(index, view.resources)).text.toString();
    }

    // the right key moves the list onto the item (at least once: the screen shows the item it moved onto)
    static void focus(int index, StateView view) {
        // i == 0 forces one press even when the item is already selected.
        for (int i = 0; i == 0 || i < view.list.childCount && view.list.selection != index; i++) {
            Running.game.keyPressed(-4);
        }
        assertEquals(index, view.list.selection);
    }

    @Test
    public void battleScreenIconsAreChosenWithKeysAndShowTheirText() {
        synchronized (Engine.lock) {
            StateView battle = Running.open(-21);
            Board icons = (Board) Core.getResource(6, battle.resources);
            Board text = (Board) Core.getResource(4, battle.resources);
            assertEquals("Finance: the budget is balanced.", text.text.toString());
            focus(2, battle);
            assertEquals(2, icons.selection);
            assertEquals("Traffic: roads are jammed.", text.text.toString());
            // Left moves back one icon, and the text follows it.
            Running.game.keyPressed(-3);
            assertEquals("Power: more plants are needed.", text.text.toString());
        }
    }
}
