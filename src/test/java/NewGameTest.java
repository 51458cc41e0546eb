import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// The main menu's New city hands over to the city's launch (AppCore.enter), asking first only when a city would be lost.
public class NewGameTest {

    @BeforeClass
    public static void start() {
        MenuTest.start();
    }

    @AfterClass
    public static void stop() throws InterruptedException {
        MenuTest.stop();
    }

    static StateView newCity() {
        StateView menu = MenuTest.open(-15);
        menu.list.selection = Core.indexOf(menu.list, -96);
        MenuTest.game.keyPressed(-5);
        return MenuTest.game.grid.focus.view;
    }

    @Test
    public void newCityLaunchesTheCityAndAsksFirstWhenASaveWouldBeLost() throws Exception {
        synchronized (Engine.lock) {
            String store = CityEngine.storeName(0);
            if (Ui.hasSave()) {
                javax.microedition.rms.RecordStore.deleteRecordStore(store);
            }
            StateView city = newCity();
            assertEquals(4, city.state);
            assertSame(city, ((Board) Engine.screen.current).state.mainView);
            assertNotNull(city.core);
            javax.microedition.rms.RecordStore.openRecordStore(store, true).closeRecordStore();
            StateView confirm = newCity();
            assertEquals(10, confirm.state);
            confirm.handleEvent(Core.itemAt(0, confirm.list), -128, 1);
            assertEquals(4, MenuTest.game.grid.focus.view.state);
            javax.microedition.rms.RecordStore.deleteRecordStore(store);
        }
    }
}
