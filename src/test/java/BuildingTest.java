import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

public class BuildingTest {

    // the host's device: the city's files hold images
    @ClassRule
    public static final Running MIDLET = new Running(true);

    StateView view;
    Board board;
    Stats stats;

    @Before
    public void setUp() {
        this.view = Running.enterCity();
        this.board = (Board) Engine.screen.current;
        this.stats = this.board.session.camera.stats;
        this.board.core.city.game.funds.amount = 100000;
    }

    Player2 building(int type, int state) {
        Player2 building = new Player2(new Canvas2(), (byte) type, 100, 60);
        building.state = (byte) state;
        return building;
    }

    @Test
    public void aZoneBesideARoadWithPowerGoesRoundItsCycleAndItsTileShowsEachState() {
        ZoneTest.build(3, 100, 61, this.view);
        ZoneTest.build(4, 110, 70, this.view);
        Player2 building = ZoneTest.zone(101, 61, this.view);
        short[] tiles = this.board.world.tiles;
        StringBuffer states = new StringBuffer();
        for (int i = 0; i < 100 * 50; i++) {
            this.view.update(i * 40, 40);
            assertEquals(0x2a00 | building.state, tiles[61 * 252 + 101]);
            if (states.length() == 0 || states.charAt(states.length() - 1) != (char) ('a' + building.state)) {
                states.append((char) ('a' + building.state));
            }
        }
        assertEquals("cdefjla", states.toString());
        assertEquals(2, this.stats.bonus);
    }

    @Test
    public void doneAtFourThousandOrIdleInAutoModeElseGrowthFails() {
        Player2 building = building(10, 5);
        building.counter = 100;
        building.addTime(3999);
        assertEquals(5, building.state);
        building.addTime(1);
        assertEquals(9, building.state);
        building.tick();
        building.addTime(8000);
        assertEquals(9, building.state);
        assertEquals(1, building.turns);

        this.board.session.settings.autoMode = 1;
        Player2 idle = building(10, 5);
        idle.counter = 100;
        idle.idleTime = 4000;
        idle.addTime(40);
        assertEquals(9, idle.state);

        Player2 young = building(10, 5);
        young.addTime(40);
        assertEquals(0, young.state);
        Player2 stillGrowing = building(10, 4);
        stillGrowing.tick();
        assertEquals(4, stillGrowing.state);
    }

    @Test
    public void witheringBuildingDiesAfterSixThousandAndDropsItsBonus() {
        Player2 building = building(98, 6);
        building.applyEffects(true);
        assertEquals(10, this.stats.bonus);
        building.addIdleTime(5999);
        assertEquals(6, building.state);
        building.addIdleTime(1);
        assertEquals(8, building.state);
        assertEquals(0, this.stats.bonus);

        Player2 special = building(97, 7);
        special.applyEffects(true);
        assertEquals(5, this.stats.bonus);
        special.addIdleTime(6000);
        assertEquals(0, special.state);
        Player2 healthy = building(97, 2);
        healthy.addIdleTime(9000);
        assertEquals(2, healthy.state);
    }

    @Test
    public void upgradeSwapsTheTypeAndCancelRestoresIt() {
        Player2 building = building(0, 0);
        assertEquals(10, building.getCost());
        assertFalse(building.canUpgrade());
        building.flags = 1;
        assertTrue(building.canUpgrade());
        building.setUpgrading(true);
        assertEquals(1, building.typeId);
        assertEquals(0, building.previousType);
        assertFalse(building.canUpgrade());
        building.setUpgrading(false);
        assertEquals(0, building.typeId);
        assertEquals(-1, building.previousType);

        Player2 top = building(7, 0);
        top.flags = 1;
        assertFalse(top.canUpgrade());
        top.loads[0] = 3;
        top.counters[0] = 251;
        assertTrue(top.canAfford((byte) 0));
        top.loads[0] = 100;
        assertFalse(top.canAfford((byte) 0));
    }
}
