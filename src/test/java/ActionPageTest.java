import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

// The city's popups as its update opens them and its command handler answers them (state 4).
public class ActionPageTest {

    @ClassRule
    public static final Running MIDLET = new Running(true);

    @Test
    public void aPendingChoiceOpensTheChoicePopupAndAnOptionCommandAnswersIt() {
        synchronized (Engine.lock) {
            StateView view = Running.enterCity();
            GameState state = Running.context().session.state;
            state.player.state = 1;
            state.player.activity.type = 20;
            view.update(100, 100);
            Popup choice = view.choicePopup;
            assertSame(choice, view.popup);
            assertSame(Ui.screen.parent, choice.parent);
            assertEquals(1, choice.choice);

            view.handleCommand(3);
            assertSame(choice, view.choicePopup);
            assertEquals(1, choice.choice);
            choice.choice = 3;
            view.handleCommand(4);
            assertEquals(-1, choice.choice);
            assertTrue(choice.visible);
        }
    }

    @Test
    public void theUpkeepThatRunsTheFundsOutOpensTheEventPopupWhichFireCloses() {
        synchronized (Engine.lock) {
            StateView view = Running.enterCity();
            AppCore city = ((Board) Engine.screen.current).core.city;
            city.game.ledger.totals[0] = 30;
            city.game.funds.amount = 20;
            Core.startDay(city.clock);
            view.update(100, 40);
            assertSame(view.eventPopup, view.popup);
            assertEquals("The city is out of funds.", Running.shown((Container) view.popup.node));
            view.update(100, 40);
            assertEquals(1, view.mode);
            Running.game.keyPressed(-5);
            assertEquals(null, view.popup);
            assertEquals(4, view.mode);
            assertEquals(0, Running.context().session.state.player.activity.type);
        }
    }

    // cheat 2222 asks for the page of code 7, which sets page 12: the popup shows page 12's two texts
    @Test
    public void theCheatsPageShowsTheTextsOfThePageItsCodeSets() {
        synchronized (Engine.lock) {
            StateView view = Running.enterCity();
            for (char key : "79872222".toCharArray()) {
                Running.game.keyPressed(key);
            }
            view.update(100, 40);
            assertEquals(6, view.mode);
            Container node = (Container) view.popup.node;
            assertEquals("Goal: keep the city growing.", ((TextLabel) node.children[0]).text.toString());
            assertEquals("Locked until the goal is met.", ((TextLabel) node.children[1]).text.toString());
        }
    }
}
