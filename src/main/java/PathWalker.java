/**
 * A road walker. On each tick it either advances its current move or, when idle, uses update to
 * pick the next tile by looking straight, left and right from its heading. update builds a
 * Waypoint, checks that both that tile and the one past it can be entered, and starts a move.
 * turnPhase is rerolled after each move and steers choices: 0 prefers straight, and 2 prefers
 * right at a fork. stepCount counts blocked attempts: above 20 the first entry check is forced,
 * and above 40 shouldAbort ends the walker. shouldAbort also ends it off land or at the map edge.
 */
public final class PathWalker extends BaseTask {

    public int stepCount;
    private byte turnPhase;
    public boolean reachable;

    public PathWalker(byte type) {
        super(type);
        this.turnPhase = 0;
    }

    public final void update() {
        if (this.route == null) {
            boolean canGoStraight = CityEngine.canGoStraight(this.heading, this.tileX, this.tileY);
            boolean canTurnLeft = GameHelper.canTurnLeft(this.heading, this.tileX, this.tileY);
            boolean canTurnRight = CityEngine.canTurnRight(this.heading, this.tileX, this.tileY);
            boolean turning;
            // A turn is taken only when a side exit exists and either straight is blocked or
            // turnPhase is nonzero. With straight and left open and phase 0, the walker goes
            // straight.
            if (!canTurnLeft && !canTurnRight || canGoStraight && this.turnPhase == 0) {
                turning = false;
            } else {
                turning = true;
            }
            if (turning) {
                boolean left = canTurnLeft;
                // An open left is taken unless both sides are open and the phase is 2.
                if (canTurnLeft && canTurnRight && this.turnPhase == 2) {
                    left = false;
                }
                byte direction = 5;
                // Left is heading-1 mod 4 and right is heading+1 mod 4, so heading 1 turns left to
                // 0 and right to 2. Any other heading leaves direction at 5.
                switch (this.heading) {
                    case 0: {
                        direction = left ? (byte) 3 : (byte) 1;
                        break;
                    }
                    case 1: {
                        direction = left ? (byte) 0 : (byte) 2;
                        break;
                    }
                    case 2: {
                        direction = left ? (byte) 1 : (byte) 3;
                        break;
                    }
                    case 3: {
                        direction = left ? (byte) 2 : (byte) 0;
                        break;
                    }
                    default:
                        break;
                }
                // step packs the neighbour's x into the high 16 bits and y into the low 16 bits.
                int packed = GameHelper.step(direction, (int) CityEngine.getTileX(this), (int) GameHelper.getTileY(this));
                short mapY = (short) packed;
                short mapX = (short) (packed >> 16);
                this.route = new Waypoint(mapX, mapY, direction);
            } else if (canGoStraight) {
                GameHelper.goStraight(this);
            } else if (!canGoStraight && !canTurnLeft && !canTurnRight) {
                this.route = null;
                this.heading = this.heading < 3 ? (byte) (this.heading + 1) : 0;
            }
        }
        if (this.route != null) {
            Waypoint next = this.route;
            byte dir = next.direction;
            short nextX = next.x;
            short nextY = next.y;
            // The tile one further on in the same direction must also be enterable.
            int ahead = GameHelper.step(dir, (int) nextX, (int) nextY);
            int aheadX = ahead >> 16;
            WorldMap map = CityEngine.currentMap();
            // After more than 20 blocked attempts, the first check is called with force set.
            boolean force = this.stepCount > 20;
            if (!GameHelper.canEnter(nextX, nextY, dir, force, map) || !GameHelper.canEnter(aheadX, (short) ahead, dir, false, map)) {
                // When blocked, the walker stays idle and counts the attempt. route is kept, so
                // the same waypoint is tried again on the next frame.
                this.moving = false;
                this.progress = 0;
                this.stepCount++;
                return;
            }
            // The target and heading change only when the waypoint tile is walkable. The move
            // below starts either way.
            if (CityEngine.isWalkable(CityEngine.tileAt(nextX, nextY, GameHelper.currentGrid()))) {
                this.targetX = nextX;
                this.targetY = nextY;
                this.heading = dir;
            }
            this.stepCount = 0;
            this.progress = 0;
            this.moving = true;
            // Rerolls the turn preference for the next decision.
            this.turnPhase = (byte) CityEngine.randomInt(0, 3);
            // Probes the tile ahead on the current heading. reachable is set when a right turn is
            // possible there and either no other way is open or the new phase prefers right.
            int packed = GameHelper.step(this.heading, (int) this.tileX, (int) this.tileY);
            int probeX = packed >> 16;
            short probeY = (short) packed;
            boolean right = CityEngine.canTurnRight(this.heading, (short) probeX, probeY);
            boolean otherWay = CityEngine.canGoStraight(this.heading, (short) probeX, probeY) || GameHelper.canTurnLeft(this.heading, (short) probeX, probeY);
            this.reachable = right && (!otherWay || this.turnPhase == 2);
            CityEngine.startMove(this);
        }
    }

    public final void createHandler() {
        this.handler = new StepHandler(this);
    }

    @Override
    public final boolean shouldAbort() {
        // Aborts outside x 1..250 and y 1..166, off land, or after more than 40 blocked attempts.
        boolean invalid = this.tileY <= 0 || this.tileY >= 167 || this.tileX <= 0 || this.tileX >= 251 || !GameHelper.isLand((int) (this.tileX), (int) (this.tileY)) || this.stepCount > 40;
        return invalid;
    }

    public final boolean moveTo(int x, int y, byte dir) {
        // The tile and heading are stored here, and the base moveTo's result is returned.
        this.tileX = (short) x;
        this.tileY = (short) y;
        this.heading = dir;
        return super.moveTo(x, y, dir);
    }

    public final int getWidth() {
        // Variants 0-2 are 164 wide and 400 high, and all others are 131 and 500. getHeight also
        // sets how long a move takes in tick.
        byte variant = this.variant;
        boolean wide = variant == 0 || variant == 1 || variant == 2;
        return wide ? 164 : 131;
    }

    public final int getHeight() {
        byte variant = this.variant;
        boolean wide = variant == 0 || variant == 1 || variant == 2;
        return wide ? 400 : 500;
    }

    public Waypoint route;
    public byte heading;
    public short tileX;
    public short tileY;
    public boolean moving;
    public int progress;
    public StepHandler handler;

    // one frame: walks on towards the target tile, arrives there, or picks the next tile; false when the walker is to go
    public final boolean tick(int delta) {
        // When idle, it plans and may start a move, copies moving and progress into active and
        // count, and stays alive unless shouldAbort says otherwise.
        if (!this.moving) {
            this.update();
            this.active = this.moving;
            this.count = this.progress;
            return !this.shouldAbort();
        }
        // progress adds up delta, so with a delta of 100 a variant-0 walker finishes after 4
        // frames, at 400.
        this.count = this.progress += delta;
        if (this.progress < this.getHeight()) {
            return true;
        }
        // On arrival the move ends, the route is cleared and the target tile is committed through
        // moveTo, whose result is returned.
        this.moving = this.active = false;
        this.route = null;
        return this.moveTo(this.targetX, this.targetY, this.heading);
    }

    // a walker leaves a standing building from a road beside it, while the city has room for it (isSafeSpot),
    // and is sent to the nearest building (assignTarget); it walks on with the clock (Core.tickClock)
    public static PathWalker leave(Map map, Cell cell, GameState state) {
        // Scans region nodes while task slots remain, and uses only Player2 buildings in state 3
        // or above.
        for (ChainNode node = map.regions.head; node != null && state.taskCount < state.tasks.length; node = node.next) {
            Player2 building = node instanceof Player2 ? (Player2) node : null;
            for (byte dir = 0; building != null && building.state >= 3 && dir < 4; dir++) {
                // Tries the four neighbours of each building and stops at the first road tile that
                // passes all three checks.
                int spot = GameHelper.step(dir, building.tileX, building.tileY);
                int x = spot >> 16;
                int y = (short) spot;
                if (GameHelper.isRoadAt(x, y) && GameHelper.isSafeSpot(null, x, y, cell) && GameHelper.isPathClear(x, y, (byte) 0, false, state)) {
                    // Builds the walker and its actor, renders the sprite, places the walker on
                    // the road facing dir, projects it to the screen and refreshes it. It then
                    // gives the walker a target and stores it in the next free task slot.
                    PathWalker walker = new PathWalker((byte) 16);
                    MapActor actor = new MapActor(walker);
                    actor.render(map.sprites);
                    walker.moveTo(x, y, dir);
                    actor.process();
                    actor.refresh();
                    GameHelper.assignTarget(walker);
                    state.tasks[state.taskCount++] = walker;
                    return walker;
                }
            }
        }
        // Null when no building, road tile or task slot qualifies.
        return null;
    }

    /**
     * Drops any plan, counters and turn preference. The target falls back to the current tile.
     */
    public final void reset() {
        this.route = null;
        this.moving = false;
        this.progress = 0;
        this.stepCount = 0;
        this.turnPhase = 0;
        this.targetX = this.tileX;
        this.targetY = this.tileY;
    }
}
