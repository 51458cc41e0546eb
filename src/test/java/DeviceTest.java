import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Map;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

// The device as the running game uses it: the locale from the host's app property Force-Locale and the system's
// microedition.locale, read at the start; the pool of the device's players.
public class DeviceTest {

    @ClassRule
    public static final Running MIDLET = new Running(true);

    @Rule
    public final TestRule lock = Running.LOCKED;

    Map<String, String> props = new HashMap<String, String>();

    // the locale as a first start detects it (none chosen yet)
    short locale(String forced, String system) {
        // Locale 0 means none chosen, so detection runs as on a first start.
        CityEngine.locale = 0;
        if (forced != null) {
            this.props.put("Force-Locale", forced);
        } else {
            this.props.remove("Force-Locale");
        }
        if (system != null) {
            System.setProperty("microedition.locale", system);
        } else {
            System.clearProperty("microedition.locale");
        }
        return GameHelper.detectLocale();
    }

    @Test
    public void localeOrderForcedThenDeviceThenAutoThenEnglishAndItsCharMapLoads() {
        short started = CityEngine.locale;
        // The host reads its props from this map. The previous emulator is put back in finally.
        MicroEmulator running = Running.host(this.props, new java.util.ArrayList<String>());
        try {
            // A forced locale beats the device locale. Its char map has 128 entries, and 'A' maps
            // to itself.
            short forced = locale("fr", "de-DE");
            assertEquals(3, forced);
            GameHelper.loadCharMap((byte) forced);
            assertEquals(128, CityEngine.charMap.length);
            assertEquals('A', CityEngine.charMap['A']);
            assertEquals(2, locale("en", "de"));
            // With nothing forced, the device locale is used. An "auto-" locale applies only when
            // the device locale is not recognised. When neither is known, the result is 2, the
            // same as "en".
            assertEquals(4, locale(null, "de-DE"));
            assertEquals(5, locale("auto-it", "ja-JP"));
            assertEquals(4, locale("auto-it", "de"));
            assertEquals(2, locale("auto-zz", "ja"));
            assertEquals(2, locale(null, null));
            // once detected (or chosen), the locale stands
            this.props.put("Force-Locale", "fr");
            // The locale is no longer 0, so Force-Locale is ignored.
            assertEquals(2, GameHelper.detectLocale());
        } finally {
            // The emulator, the system property, the locale and its char map are restored for the
            // other tests.
            MIDletBridge.setMicroEmulator(running);
            System.clearProperty("microedition.locale");
            CityEngine.locale = started;
            GameHelper.loadCharMap((byte) started);
        }
    }

    // each sound the game plays (Core.playSound) takes a player from the pool of four; the fifth sends the least
    // recently used out
    @Test
    public void soundsArePooledAndTheLeastRecentlyUsedGoesOut() {
        AudioManager sounds = Running.context().sounds;
        assertSame(sounds, CityEngine.getAudioManager());
        // Five plays go to a pool of four players. The fifth takes the first one's player, leaving
        // its sink without a player.
        Core.playSound(0);
        Sink first = sounds.channels[0].source.sink;
        for (int i = 1; i < 5; i++) {
            Core.playSound(0);
        }
        assertEquals(null, first.player);
        // The use counter counts every play.
        assertEquals(5, sounds.useCounter);
        for (int i = 0; i < 4; i++) {
            assertEquals(javax.microedition.media.Player.STARTED, sounds.players[i].player.getState());
        }
        // Channel 0 is now served by the first player in the pool.
        assertSame(sounds.channels[0].source.sink, sounds.players[0]);
    }
}
