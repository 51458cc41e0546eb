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

    @Test
    public void optionsShowAndKeepTheirToggles() {
        synchronized (Engine.lock) {
            Running.context().settings.enabled = false;
            Core.getVibration().enabled = true;
            Core.getConfig().mode = 2;
            StateView options = Running.open(-19);
            Container sound = (Container) Core.getResource(6, options.resources);
            Container mode = (Container) Core.getResource(8, options.resources);
            assertEquals(0, sound.selection);
            assertEquals(1, ((Container) Core.getResource(7, options.resources)).selection);
            assertEquals(2, mode.selection);
            options.list.selection = 0;
            Running.game.keyPressed(-4);
            options.list.selection = 2;
            Running.game.keyPressed(-4);
            assertTrue(Running.context().settings.enabled);
            assertEquals(0, Core.getConfig().mode);
            Running.open(-22);
            StateView again = Running.open(-19);
            assertEquals(1, ((Container) Core.getResource(6, again.resources)).selection);
            assertEquals(0, ((Container) Core.getResource(8, again.resources)).selection);
        }
    }

    // the screen as the canvas paints it: the colour at a node's top left corner
    static int painted(Widget node) {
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
            Running.context().settings.enabled = false;
            StateView options = Running.open(-19);
            Container sound = (Container) Core.getResource(6, options.resources);
            options.list.selection = 0;
            assertFalse(painted(Core.itemAt(0, sound)) == painted(Core.itemAt(0, options.list)));
        }
    }

    @Test
    public void aboutShowsTheVersionAndErrorWhenThePropertyDiffers() throws Exception {
        synchronized (Engine.lock) {
            java.util.jar.Attributes props = appProperties();
            props.putValue("MIDlet-Version", "1.12.0");
            assertEquals("SimCity Deluxe\nVersion 1.12.0\n(c) 2026", Running.shown(Running.open(-22).list));
            props.putValue("MIDlet-Version", "1.13.0");
            assertEquals("SimCity Deluxe\nVersion 1.12.0-Error\n(c) 2026", Running.shown(Running.open(-22).list));
        }
    }

    static java.util.jar.Attributes appProperties() throws Exception {
        java.lang.reflect.Field jad = org.microemu.app.Common.class.getDeclaredField("jad");
        jad.setAccessible(true);
        return ((java.util.jar.Manifest) jad.get(org.microemu.MIDletBridge.getMicroEmulator())).getMainAttributes();
    }

    @Test
    public void languageListStartsAtTheLastChoiceAndSetsTheLanguage() {
        synchronized (Engine.lock) {
            StateView menu = Running.open(-15);
            ListItem item = Core.itemAt(Core.indexOf(menu.list, -8), menu.list);
            assertEquals("Language", ((TextLabel) item.childFirst).text.toString());
            Core.getPreferences().lastIndex = -113;
            assertTrue(menu.handleEvent(item, -128, 1));
            StateView choices = Running.game.grid.focus.view;
            assertEquals(2, choices.list.selection);
            assertTrue(choices.handleEvent(Core.itemAt(4, choices.list), -128, 1));
            assertSame(menu, Running.game.grid.focus.view);
            assertEquals(6, CityEngine.locale);
            assertEquals("es", CityEngine.localeCodes[CityEngine.languageIndex(Running.context().settings.language)]);
            assertEquals(4, Running.open(-8).list.selection);
            Ui.applyChoice((short) -111);
        }
    }

    @Test
    public void resetIsOfferedOnlyFromTheMainMenuAndItsConfirmAnswers() {
        synchronized (Engine.lock) {
            Running.open(-15);
            StateView options = Running.open(-19);
            Core.getVibration().enabled = false;
            Core.getConfig().mode = 2;
            StateView confirm = Running.open(-45);
            assertEquals(10, confirm.state);
            assertEquals("Reset sound, vibration, mode and the city?", Running.shown((Container) Core.getResource(6, confirm.resources)));
            assertTrue(confirm.handleEvent(Core.itemAt(1, confirm.list), -128, 1));
            assertSame(options, Running.game.grid.focus.view);
            assertTrue(Core.indexOf(options.list, -45) >= 0);
            assertFalse(Core.getVibration().enabled);
            confirm = Running.open(-45);
            confirm.handleEvent(Core.itemAt(0, confirm.list), -128, 1);
            assertTrue(Core.getVibration().enabled);
            assertEquals(0, Core.getConfig().mode);
            Running.open(-22);
            assertEquals(-1, Core.indexOf(Running.open(-19).list, -45));
        }
    }

    @Test
    public void mainMenuOffersContinueOnlyWithAGameOrASave() throws Exception {
        synchronized (Engine.lock) {
            // a fresh start: no city entered in this run and no save
            Running.context().session.core = null;
            if (Ui.hasSave()) {
                javax.microedition.rms.RecordStore.deleteRecordStore(CityEngine.storeName(0));
            }
            StateView menu = Running.open(-15);
            assertEquals(-1, Core.indexOf(menu.list, -80));
            assertEquals(-1, Core.indexOf(menu.list, -81));
            Running.enterCity();
            Running.game.saveCity();
            Running.context().session.core = null;
            Running.open(-22);
            assertEquals(0, Core.indexOf(Running.open(-15).list, -81));
            Running.enterCity();
            assertEquals(0, Core.indexOf(Running.open(-15).list, -80));
            Running.context().session.core = null;
        }
    }

    @Test
    public void moreGamesAsksThenShowsItsViewWhileTheBrowserIsOff() {
        synchronized (Engine.lock) {
            StateView menu = Running.open(-15);
            assertTrue(menu.handleEvent(Core.itemAt(Core.indexOf(menu.list, -35), menu.list), -128, 1));
            StateView confirm = Running.game.grid.focus.view;
            assertEquals("Open the web page?", Running.shown((Container) Core.getResource(6, confirm.resources)));
            assertTrue(confirm.handleEvent(Core.itemAt(0, confirm.list), -128, 1));
            assertEquals(14, Running.game.grid.focus.view.state);
            assertFalse(Running.game.openUrlPending);
        }
    }

    // the city's options (key 0): up to the first row, down to the row of the command, fire
    static void cityOption(int command) {
        Container items = ((Board) Engine.screen.current).state.options.items;
        Running.game.keyPressed('0');
        for (int i = -items.childCount; i < Core.indexOf(items, command); i++) {
            Running.game.keyPressed(i < 0 ? -1 : -2);
        }
        Running.game.keyPressed(-5);
    }

    @Test
    public void cityMusicKeepsItsChoiceAndModePlaysTheClickAtItsVolume() {
        // the sound choice is kept in a record store with room (the headless host's own counts free memory as an int)
        org.microemu.MicroEmulator running = org.microemu.MIDletBridge.getMicroEmulator();
        SaveTest.host(new java.util.HashMap<String, String>(), new java.util.ArrayList<String>());
        try {
            synchronized (Engine.lock) {
                Running.enterCity();
                Running.context().settings.enabled = true;
                Core.getConfig().mode = 0;
                cityOption(31);
                BaseSettings kept = new BaseSettings();
                EntryBundle.loadSound(kept);
                assertFalse(kept.enabled);
                cityOption(30);
                assertEquals(1, Core.getConfig().mode);
                assertEquals(javax.microedition.media.Player.STARTED, Running.context().sounds.channels[0].player.getState());
                assertEquals(0, Engine.state.settings.volume);
                cityOption(31);
                EntryBundle.loadSound(kept);
                assertTrue(kept.enabled);
            }
        } finally {
            org.microemu.MIDletBridge.setMicroEmulator(running);
        }
    }

    static String text(int index, StateView view) {
        return ((TextLabel) Core.getResource(index, view.resources)).text.toString();
    }

    // the right key moves the list onto the item
    static void focus(int index, StateView view) {
        view.list.selection = (index + view.list.childCount - 1) % view.list.childCount;
        Running.game.keyPressed(-4);
    }

    @Test
    public void levelSelectShowsTheFocusedLevelAndLaunchesIt() throws Exception {
        synchronized (Engine.lock) {
            Running.enterCity();
            Running.game.saveCity();
            Running.context().session.core = null;
            LevelProgress progress = Running.context().progress;
            java.util.Arrays.fill(progress.completed, false);
            progress.completed[0] = true;
            StateView levels = Running.open(21);
            assertEquals(8, levels.list.childCount);
            Marker completed = (Marker) Core.getResource(20, levels.resources);
            focus(0, levels);
            assertFalse(completed.hidden);
            focus(1, levels);
            assertTrue(completed.hidden);
            assertEquals("Easy", text(8, levels));
            assertEquals("Build a city of 10000 people.", text(7, levels));
            assertEquals("2/8", text(10, levels));
            assertEquals(1, Running.context().session.selectedLevel);
            assertTrue(levels.handleEvent(Core.itemAt(1, levels.list), -128, 1));
            assertEquals(-24, Running.context().launcher.value);
            assertEquals("A saved city will be lost. Go on?", Running.shown((Container) Core.getResource(6, Running.game.grid.focus.view.resources)));
            // back from the confirm leaves the launch: the next city entered plays no level
            Running.game.keyPressed(-7);
            assertEquals(14, Running.game.grid.focus.view.state);
            Running.enterCity();
            assertEquals(-1, progress.currentLevel);
        }
    }

    @Test
    public void levelsOfAHigherDifficultyStayLockedUntilTheLowerOnesAreDone() {
        synchronized (Engine.lock) {
            LevelProgress progress = Running.context().progress;
            java.util.Arrays.fill(progress.completed, false);
            StateView levels = Running.open(21);
            focus(5, levels);
            assertEquals("Normal", text(8, levels));
            assertEquals("Finish the easy levels first.", text(7, levels));
            Running.context().launcher.value = 0;
            levels.handleEvent(Core.itemAt(5, levels.list), -128, 1);
            assertEquals(0, Running.context().launcher.value);
            for (int i = 0; i < 4; i++) {
                progress.completed[i] = true;
            }
            focus(5, levels);
            assertEquals("Build a city of 30000 people.", text(7, levels));
            java.util.Arrays.fill(progress.completed, 0, 8, true);
            assertEquals(9, Running.open(21).list.childCount);
            java.util.Arrays.fill(progress.completed, false);
        }
    }

    @Test
    public void campaignProgressFillsTheBarsPerChapter() {
        synchronized (Engine.lock) {
            Campaign campaign = Ui.getGameData().campaign;
            java.util.Arrays.fill(campaign.completed, false);
            java.util.Arrays.fill(campaign.completed, 0, 5, true);
            StateView progress = Running.open(23);
            ImagePanel firstBar = (ImagePanel) ((Container) ((Panel) Ui.childAt(1, progress.layoutPanel)).children[1]).children[1];
            ImagePanel secondBar = (ImagePanel) ((Container) ((Panel) Ui.childAt(2, progress.layoutPanel)).children[1]).children[1];
            assertEquals(146, firstBar.width);
            assertEquals(8, secondBar.width);
            assertEquals("Mayor rank 2 of 8", text(11, progress));
            assertFalse(progress.slots[0].hidden);
            assertTrue(progress.slots[5].hidden);
            focus(2, progress);
            assertTrue(progress.slots[0].hidden);
            assertFalse(progress.slots[5].hidden);
            java.util.Arrays.fill(campaign.completed, false);
        }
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
            Running.game.keyPressed(-3);
            assertEquals("Power: more plants are needed.", text.text.toString());
        }
    }
}
