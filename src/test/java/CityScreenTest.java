/*
 * Drives the city screen through Running.game.keyPressed, the same method the main loop calls for
 * queued keys. Each test checks the view state it lands in: 4 for the city, 7 the main menu, 8 the
 * advisors, 10 a confirmation and 17 the map. Every test holds Engine.lock for its whole body, so
 * the main loop cannot update or paint between keys. Tests call view.update before reading what an
 * update opens. The keys and cursor helpers shorten key sequences and cursor reads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.ClassRule;
import org.junit.Test;

// The city screen as the running MIDlet opens it (opcode -85 launches the level) and its keys as the main loop hands them on.
public class CityScreenTest {

    @ClassRule
    public static final Running MIDLET = new Running(true);

    static int firstTile;

    @Test
    public void fireOpensTheBuildMenuChoosesAToolAndPlacesItChargingTheHudFunds() {
        synchronized (Engine.lock) {
            StateView view = Running.enterCity();
            // In state 4 keyPressed hands every key to GameHelper.dispatchInput, with the OK keys
            // mapped to 5 and back to 6. The presses that follow therefore drive the city's own
            // input.
            assertEquals(4, view.state);
            AppCore city = ((Board) Engine.screen.current).state.core;
            Cursor cursor = city.map.cursor;
            int funds = city.game.funds.amount;
            Running.game.keyPressed(-5);
            Container menu = view.mainPanel.menu.selector;
            assertTrue(CityEngine.isOpen(menu));
            Running.game.keyPressed(-7);
            assertFalse(CityEngine.isOpen(menu));
            // Reopen the menu, move down one entry and choose it. The menu closes, the cursor
            // switches to mode 8 and the first setting stays 0.
            Running.game.keyPressed(-5);
            Running.game.keyPressed(-2);
            Running.game.keyPressed(-5);
            assertFalse(CityEngine.isOpen(menu));
            assertEquals(8, cursor.mode);
            assertEquals(0, city.settings.values[0]);

            // firstTile is static, so it is reset before painting. The stub records the source x
            // of the first region drawn and ignores every other drawing call.
            firstTile = -1;
            RenderState state = new RenderState(new int[] {0, 0});
            state.graphics = new Graphics() {
                public void drawRegion(Image src, int x, int y, int w, int h, int transform, int dx, int dy, int anchor) {
                    if (firstTile < 0) {
                        firstTile = x;
                    }
                }

                public void setColor(int rgb) {
                }

                public void setClip(int x, int y, int w, int h) {
                }

                public void fillRect(int x, int y, int w, int h) {
                }

                public void setFont(javax.microedition.lcdui.Font font) {
                }

                public void drawString(String s, int x, int y, int anchor) {
                }
            };
            CityEngine.paintItems(state, (Board) Engine.screen.current);
            assertEquals(0, firstTile);

            // Placing the tool charges 10 and starts the build at the cursor's column.
            Running.game.keyPressed(-5);
            assertEquals(cursor.x, city.build.minX);
            assertEquals(funds - 10, city.game.funds.amount);
            // The HUD label is compared only after refresh.
            view.info2.refresh();
            assertEquals(String.valueOf(funds - 10), view.info2.funds.text.toString());

            // Key '2' picks slot 1 and fills the first front group of the slots' owner.
            Running.game.keyPressed('2');
            assertEquals(1, city.selection.slot);
            assertTrue(city.slots.owner.frontGroups[0] != null);

            // the Zones' second choice is their second density, charged with the building
            int x = cursor.x, y = cursor.y;
            // Close and reopen the menu, press up eight times and down once to land on Zones, and
            // the next key opens its choices.
            keys(-7, -5, -1, -1, -1, -1, -1, -1, -1, -1, -2, -4);
            assertEquals("Zones 2", Running.shown((Container) view.mainPanel.menu.selector.children[1]));
            // the open menu keeps its arrows: up past Query leaves the city's cursor where it was
            assertEquals(x + "," + y, cursor.x + "," + cursor.y);
            keys(-5);
            assertEquals(1, city.settings.size);
            // The expected price comes from Engine.evaluate on the chosen setting with the city's
            // ledger, so the test does not fix a number.
            int price = Engine.evaluate(city.settings.values[0], 17, false, false, city.game.ledger);
            keys(-4, -5);
            assertEquals(cursor.x, city.build.minX);
            // The total spent is 10 for the first placement, then 20 plus the density price for
            // the second. With a price of 30, a start of 10000 would leave 9940.
            assertEquals(funds - 10 - 20 - price, city.game.funds.amount);
        }
    }

    @Test
    public void keyZeroPausesIntoTheOptionsWhoseCommandRunsAndResumes() {
        synchronized (Engine.lock) {
            StateView view = Running.enterCity();
            AppCore city = ((Board) Engine.screen.current).state.core;
            boolean vibration = Core.getVibration().enabled;
            // '0' opens the options sidebar and stops the city clock.
            Running.game.keyPressed('0');
            assertTrue(CityEngine.isOpen(view.sidebar.items));
            assertFalse(city.clock.running);
            // Down and OK run the second option: vibration flips, the sidebar closes and the clock
            // runs again.
            Running.game.keyPressed(-2);
            Running.game.keyPressed(-5);
            assertFalse(CityEngine.isOpen(view.sidebar.items));
            assertEquals(!vibration, Core.getVibration().enabled);
            assertTrue(city.clock.running);
            Running.game.keyPressed('0');
            // Closing with -7 instead also restarts the clock.
            Running.game.keyPressed(-7);
            assertFalse(CityEngine.isOpen(view.sidebar.items));
            assertTrue(city.clock.running);
        }
    }

    // a city a day old, with walkers on its road: Reset from the options confirms and comes back to a new city, and a
    // level launched (-85) starts one too, each on day one on empty land without walkers
    @Test
    public void resetFromTheOptionsConfirmsAndComesBackToANewCity() {
        synchronized (Engine.lock) {
            StateView view = Running.enterCity();
            AppCore old = ((Board) Engine.screen.current).core.city;
            // The ZoneTest helpers build near tile (100, 60) and then run the city, which, as the
            // asserts show, passes a day and queues tasks, so the reset has something to undo.
            ZoneTest.build(3, 100, 60, view);
            ZoneTest.place(101, 60);
            ZoneTest.zone(101, 61, view);
            ZoneTest.run(15, view);
            // The old GameState is kept because its task count must read 0 after each reset, so
            // the tasks are cleared on that same object.
            GameState state = old.state;
            assertEquals(1, old.clock.day);
            assertTrue(state.taskCount > 0);
            for (int reset = 0; reset < 2; reset++) {
                if (reset == 0) {
                    // Round one takes Reset from the options (-45), which opens the confirmation
                    // in state 10, and OK accepts it. Round two launches a level instead.
                    MenuTest.cityOption(-45);
                    assertEquals(10, Running.game.grid.focus.view.state);
                    Running.game.keyPressed(-5);
                } else {
                    Running.enterCity();
                }
                assertEquals(4, Running.game.grid.focus.view.state);
                AppCore city = ((Board) Engine.screen.current).core.city;
                assertFalse(city == old);
                assertEquals(10000, city.game.funds.amount);
                assertEquals(0, city.clock.day);
                assertEquals(0, city.clock.hour);
                assertEquals(0, state.taskCount);
                // Tiles are stored row by row, 252 to a row, so (100, 60) is index 60 * 252 + 100
                // = 15220, and it must be empty again.
                assertEquals(0, ((Board) Engine.screen.current).world.tiles[60 * 252 + 100]);
                assertEquals(null, city.camera.map.regions.head);
                // The label counts days from one, so clock day 0 shows as Day 1.
                assertEquals("Day 1 0:00", Ui.getDayLabel().text.toString());
                // The next round must then produce yet another city, not the first one back.
                old = city;
            }
        }
    }

    @Test
    public void keysFourToSixSetTheClockSpeedTheHudShows() {
        synchronized (Engine.lock) {
            StateView view = Running.enterCity();
            Clock clock = Running.context().session.state.clock;
            // Keys '4', '5' and '6' set speeds 0, 1 and 2, and the speed bar shows the number.
            Running.game.keyPressed('6');
            assertEquals(2, clock.speed);
            assertEquals("2", view.speedBar.label.text.toString());
            Running.game.keyPressed('4');
            assertEquals(0, clock.speed);
            Running.game.keyPressed('5');
            assertEquals(1, clock.speed);
        }
    }

    @Test
    public void theMainMenuItemGoesToTheMainMenuWhoseResumeBringsBackTheSameCity() {
        synchronized (Engine.lock) {
            StateView view = Running.enterCity();
            AppCore city = ((Board) Engine.screen.current).core.city;
            // Six downs and OK in the options reach an item whose sub-menu opens on the next
            // update. Pressing -7 closes it and the clock runs again.
            keys('0', -2, -2, -2, -2, -2, -2, -5);
            view.update(100, 40);
            Container subMenu = view.dialog.subMenu.selector;
            assertTrue(CityEngine.isOpen(subMenu));
            Running.game.keyPressed(-7);
            assertFalse(CityEngine.isOpen(subMenu));
            assertTrue(city.clock.running);
            // Two ups and OK open a choice where right and OK set speed 2.
            keys('0', -1, -1, -5);
            view.update(100, 40);
            keys(-4, -5);
            assertEquals(2, city.clock.speed);
            // One more route through the options, an update and OK reach the main menu in state 7.
            // Its first item carries -80 and brings back the same city object in a fresh view.
            keys('0', -2, -2, -5);
            view.update(100, 40);
            keys(-5);
            StateView menu = Running.game.grid.focus.view;
            assertEquals(7, menu.state);
            assertEquals(-80, Core.itemAt(0, menu.list).value);
            Running.game.keyPressed(-5);
            assertEquals(4, Running.game.grid.focus.view.state);
            assertSame(city, ((Board) Engine.screen.current).core.city);
            // in a new view, whose funds figure alone stands on the HUD
            assertSame(Running.context().hudPanel, Running.game.grid.focus.view.info2.funds.parent);
            // The first view's funds label is no longer parented anywhere.
            assertEquals(null, view.info2.funds.parent);
        }
    }

    @Test
    public void theAdvisorsItemOpensTheAdvisorsWhoseIconShowsItsTextAndWhosePaneLeavesWithThem() {
        synchronized (Engine.lock) {
            StateView view = Running.enterCity();
            // Five downs and OK, followed by an update and OK, lead to the advisors in state 8.
            keys('0', -2, -2, -2, -2, -2, -5);
            view.update(100, 40);
            Running.game.keyPressed(-5);
            StateView advisors = Running.game.grid.focus.view;
            assertEquals(8, advisors.state);
            // The next key selects the second icon, and the equal y values show both icons sit in
            // one row.
            Running.game.keyPressed(-4);
            Board icons = (Board) advisors.list;
            assertTrue(Util.iconAt(1, icons).selected);
            assertFalse(Util.iconAt(0, icons).selected);
            assertEquals(Util.iconAt(0, icons).y, Util.iconAt(1, icons).y);
            assertEquals("Power: more plants are needed.", ((Board) advisors.contentPanel).text.toString());
            // Pressing -7 returns to the city and detaches the advisors' text pane.
            Running.game.keyPressed(-7);
            assertEquals(4, Running.game.grid.focus.view.state);
            assertEquals(null, advisors.contentPanel.parent);
        }
    }

    static void keys(int... keys) {
        for (int key : keys) {
            Running.game.keyPressed(key);
        }
    }

    static Cursor cursor(AppCore city) {
        return city.map.cursor;
    }

    @Test
    public void queryTellsWhatStandsOnATileAndTheBulldozerAsksThenClearsIt() {
        synchronized (Engine.lock) {
            StateView view = Running.enterCity();
            AppCore city = ((Board) Engine.screen.current).core.city;
            // Build a first structure and close the menu; the tail of the region list is then that
            // building.
            keys(-5, -2, -5, -5, -7);
            Player2 building = (Player2) city.camera.map.regions.tail;
            // Query the building: the info popup reports its stage, and OK dismisses it.
            keys(-5, -1, -5, -5);
            view.update(100, 40);
            assertEquals("A building, stage 2.", Running.shown((Container) view.infoPopup.node));
            keys(-5);
            assertEquals(null, view.popup);
            // Choosing the bulldozer asks first. Right and OK take the other answer, so the
            // building stays in place.
            keys(-7, -5, -2, -2, -5, -5);
            view.update(100, 40);
            Popup ask = view.choicePopup;
            assertEquals("Bulldoze this?", Running.shown((Container) ask.node));
            keys(-4, -5);
            assertSame(building, city.camera.map.regions.tail);
            keys(-5);
            view.update(100, 40);
            // Asking again and confirming removes the region and leaves tile 0 under the cursor.
            keys(-5);
            assertEquals(null, city.camera.map.regions.tail);
            assertEquals(0, CityEngine.tileAt(cursor(city).x, cursor(city).y, city.camera.map.game));
        }
    }

    @Test
    public void theMapShowsTheWorldViewWhoseArrowsMoveItsFocus() {
        synchronized (Engine.lock) {
            Running.enterCity();
            Cursor cursor = cursor(((Board) Engine.screen.current).core.city);
            // The map opens from the options in state 17, with its focus on the cursor's column.
            // In that state keyPressed lets CityEngine.handlesKey move the focus, here one column
            // left.
            keys('0', -2, -2, -5);
            StateView map = Running.game.grid.focus.view;
            assertEquals(17, map.state);
            assertEquals(cursor.x, map.worldView.focus.column);
            assertFalse(map.worldView.marker.hidden);
            keys(-3);
            assertEquals(cursor.x - 1, map.worldView.focus.column);
            keys(-7);
            assertEquals(4, Running.game.grid.focus.view.state);
            // Eight downs in the build menu reach its Map entry, which opens the same state.
            keys(-5, -2, -2, -2, -2, -2, -2, -2, -2, -5);
            map = Running.game.grid.focus.view;
            assertEquals(17, map.state);
            // the build menu's Map too shows the city's frame and the marker after the map's first update
            map.update(100, 40);
            assertFalse(map.worldView.highlight.hidden);
            assertFalse(map.worldView.marker.hidden);
        }
    }
}
