import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import org.junit.ClassRule;
import org.junit.Test;

// The city's Music row (command 31 in its options, key 0): on plays track 5 (/snd/5) through the clicks' AudioManager,
// off stops it.
public class MusicTest {

    @ClassRule
    public static final Running MIDLET = new Running(true);

    static void music() {
        Container items = ((Board) Engine.screen.current).state.options.items;
        Running.game.keyPressed('0');
        for (int i = -items.childCount; i < Core.indexOf(items, 31); i++) {
            Running.game.keyPressed(i < 0 ? -1 : -2);
        }
        Running.game.keyPressed(-5);
    }

    @Test
    public void theMusicRowPlaysTrackFiveAndTurnedOffStopsIt() {
        synchronized (Engine.lock) {
            Running.enterCity();
            music();
            assertFalse(Running.context().settings.enabled);
            music();
            assertTrue(Running.context().settings.enabled);
            Channel channel = Running.context().sounds.channels[0];
            assertEquals("snd/5", channel.source.sink.name);
            assertEquals(Player.STARTED, channel.player.getState());
            music();
            assertEquals(Player.PREFETCHED, channel.player.getState());
        }
    }
}
