import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class WalkerTest {

    // the host's device: the city's files hold images
    @ClassRule
    public static final Running MIDLET = new Running(true);

    @Rule
    public final TestRule lock = Running.LOCKED;

    @AfterClass
    public static void stop() {
        // Actors that the tests' cities add to this static list would otherwise outlive the class.
        Engine.liveActors.removeAllElements();
    }

    StateView view;
    GameState state;

    @Before
    public void setUp() {
        this.view = Running.enterCity();
        this.state = ((Board) Engine.screen.current).session.state;
        CityScreenTest.keys('7', '9', '8', '7', '2', '0', '2', '0');
    }

    // the frames until the city has done what is asked, at most an hour of them
    void until(java.util.function.BooleanSupplier done) {
        // 50 frames make one hour at speed 1. The assert fails if the condition still isn't met
        // after them.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            ZoneTest.frames(1, this.view);
        }
        assertTrue(done.getAsBoolean());
    }

    // a zone beside a road stands a day after it is zoned, and then sends a walker out on the hour: onto the road beside
    // it, facing away; where the road runs both ways it turns left, it walks the road with its sprite following, and at
    // the road's end it turns round
    @Test
    public void aStandingBuildingSendsAWalkerAlongTheRoadWhoTurnsLeftAndRoundAtItsEnd() {
        ZoneTest.build(3, 90, 60, this.view);
        for (int x = 91; x <= 110; x++) {
            ZoneTest.place(x, 60);
        }
        ZoneTest.zone(100, 61, this.view);
        // The zone stands a day after zoning, but the walker waits for the next hour, so there is
        // no task yet.
        ZoneTest.run(11, this.view);
        assertEquals(0, this.state.taskCount);
        until(() -> this.state.taskCount > 0);
        assertEquals(1, this.state.taskCount);
        final PathWalker walker = (PathWalker) this.state.tasks[0];
        assertSame(walker.actor, Engine.liveActors.lastElement());
        // The walker starts on the road tile beside the zone, (100, 60), with heading 0.
        assertEquals(100 + "," + 60 + " " + 0, walker.tileX + "," + walker.tileY + " " + walker.heading);
        int screenX = walker.actor.screenX;
        until(() -> walker.moving);
        // Heading 3 with target 99: it has turned towards lower x.
        assertEquals(3, walker.heading);
        assertEquals(99, walker.targetX);
        ZoneTest.frames(5, this.view);
        assertTrue(walker.actor.screenX != screenX);
        until(() -> walker.tileX == 99);
        int originX = walker.actor.originX;
        for (int x = 98; x >= 90; x--) {
            final int next = x;
            until(() -> walker.tileX == next);
            assertEquals(60, walker.tileY);
        }
        // From x = 99 to x = 90 is nine tiles of 14 pixels, so the origin moves 126 to the left.
        assertEquals(originX - 9 * 14, walker.actor.originX);
        until(() -> walker.moving);
        // The road ends at 90, so the walker turns round: heading 1, target 91.
        assertEquals(1, walker.heading);
        assertEquals(91, walker.targetX);
    }
}
