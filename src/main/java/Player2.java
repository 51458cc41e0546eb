/**
 * A building lot driven by a byte state. The timers elapsed and idleTime, the turn counter and the
 * growth counter move it between states, and every state change resets the first three. addTime
 * handles states 10 and 11, completion at a 4000 limit, and the steps 3 to 4 and 5 to 0. tick
 * moves state 4 to 5 after two turns and finished lots to 11 after four. addIdleTime settles
 * withering lots and state 7 after 6000. An upgrade saves typeId in previousType (-1 when there is
 * none), and applyEffects applies or removes effects once per direction through the applied flag.
 */
public final class Player2 extends Cell {

    public byte state;
    public byte typeId;
    public byte previousType;
    public boolean dirty;
    public int idleTime;
    public byte turns;
    public int tag;
    private boolean applied;
    public Canvas2 canvas;
    public int[] attributes = new int[2];
    public int[] counters = new int[2];
    public int elapsed;

    public int slotId;
    public int lot;
    public Object slot;
    public Object entry;
    public Attachment hand = new Attachment();
    public byte card;
    public byte kind;
    public byte category;
    public int flags;
    public Waypoint origin = new Waypoint();
    public Waypoint destination = new Waypoint();
    public int[] loads = new int[3];
    /**
     * slots is the same array as attributes, so grow compares loads with the thresholds read when
     * the lot was built.
     */
    public int[] slots = this.attributes;
    public short tileX;
    public short tileY;
    public short col;
    public short row;
    public short cornerX;
    public short cornerY;
    public int counter;
    public int phase;
    public int tick;
    public Stats stats = new Stats();
    public byte direction;
    public byte team;
    public int position;
    public boolean highlighted;

    public Player2() {
        super(0, 0);
    }

    public final void reset() {
    }

    public final boolean isPlaced() {
        return true;
    }

    public final void setUpgrading(boolean value) {
        // previousType -1 means no upgrade is pending.
        boolean upgrading = previousType != -1;
        if (!upgrading && value) {
            Canvas2 current = this.canvas;
            // Attribute 0 of the type gives a map id, and the upgrade found for it at the current
            // cost becomes the new type.
            byte mapId = (byte) CityEngine.getAttribute(typeId, 0, false, false, this.canvas);
            beginUpgrade(CityEngine.findUpgrade(mapId, (byte) 0, getCost(), 0, true, current));
        } else if (upgrading && !value) {
            typeId = previousType;
            previousType = -1;
            applyEffects(true);
            GameHelper.notifyChanged(true, this);
        }
        // dirty is cleared on every path, including when nothing changed.
        dirty = false;
    }

    public final boolean isFinished() {
        // States 9 and 11 count as finished.
        return state == 9 || state == 11;
    }

    public final boolean isDone() {
        return isFinished() || CityEngine.isMature(this);
    }

    public final boolean isGrowing() {
        return state >= 2 && state <= 5;
    }

    public final boolean needsCare() {
        if (CityEngine.isWithering(this)) {
            return true;
        }
        if (state == 7) {
            return true;
        }
        if (GameHelper.isHarvestable(this)) {
            return true;
        }
        return false;
    }

    public final boolean canUpgrade() {
        // Needs no pending upgrade, an owned lot and a level below the maximum.
        return previousType == -1 && GameHelper.isOwned(this) && !CityEngine.isMaxLevel(this);
    }

    public final boolean canAfford(byte mapId) {
        // Needs an owned lot, a negative compareLevel for the map and a levelOf under 100.
        return GameHelper.isOwned(this) && CityEngine.compareLevel(mapId, this) < 0 && CityEngine.levelOf(mapId, this) < 100;
    }

    public final int getCost() {
        return GameHelper.priceOf(typeId, canvas);
    }

    public Player2(Canvas2 canvas, byte type, int xPos, int yPos) {
        super(xPos, yPos);
        this.tileX = (short) xPos;
        this.tileY = (short) yPos;
        this.canvas = canvas;
        this.typeId = type;
        this.category = CityEngine.categoryOf(type);
        // Starts in state 0 with no upgrade pending.
        this.previousType = -1;
        this.state = 0;
        for (int i = 0; i < counters.length; i++) {
            counters[i] = 0;
        }
        // Attributes 12 and 13 of the type become the two thresholds that grow compares against
        // loads.
        for (int i = 0; i <= 1; i++) {
            attributes[i] = CityEngine.getAttribute(typeId, i + 12, false, false, this.canvas);
        }
    }

    public final void addTime(int delta) {
        elapsed += delta;
        // States 10 and 11 go to finishRemote or finishLocal, with specialMode telling the two
        // states apart, and nothing else runs in this call.
        boolean specialMode = (state == 11);
        if (state == 10 || specialMode) {
            if (GameHelper.isRemote(this)) {
                CityEngine.finishRemote(this.slotId, this.lot, false, specialMode, CityEngine.stage.host.context.currentSession.camera.world);
            } else {
                CityEngine.finishLocal(this, specialMode, true, CityEngine.stage.host.context.currentSession.camera);
            }
            return;
        }
        if (CityEngine.isMature(this)) {
            // With auto mode enabled, idle time reaching 4000 also completes the lot; otherwise
            // elapsed must reach 4000. Completion sets state 9 and resets the timers.
            boolean triggered = CityEngine.isEnabled(CityEngine.stage.host.context.currentSession.settings.autoMode);
            int timeLimit = 4000;
            if ((triggered && idleTime >= timeLimit) || elapsed >= timeLimit) {
                int baseValue = CityEngine.stage.host.context.currentSession.camera.view.baseValue;
                CityEngine.complete(this, baseValue);
                turns = 0;
                elapsed = 0;
                idleTime = 0;
                state = 9;
                return;
            }
        }
        // Only states 3 and 5 change here: 3 moves on to 4 and 5 returns to 0.
        if (!isDone() && isGrowing()) {
            switch (state) {
                case 5: {
                    turns = 0;
                    elapsed = 0;
                    idleTime = 0;
                    state = 0;
                    return;
                }
                case 3: {
                    turns = 0;
                    elapsed = 0;
                    idleTime = 0;
                    state = 4;
                    return;
                }
                default:
                    break;
            }
        }
    }

    public final void addIdleTime(int delta) {
        idleTime += delta;
        // Only withering lots and state 7 count toward 6000. A withering lot becomes state 8 with
        // its effects removed, and a state 7 lot returns to 0.
        if (!CityEngine.isWithering(this) && state != 7) {
            return;
        }
        if (idleTime >= 6000) {
            if (CityEngine.isWithering(this)) {
                turns = 0;
                elapsed = 0;
                idleTime = 0;
                state = 8;
                applyEffects(false);
                return;
            }
            turns = 0;
            elapsed = 0;
            idleTime = 0;
            state = 0;
        }
    }

    public final void applyEffects(boolean value) {
        // The applied flag makes repeated calls with the same value do nothing, so bonuses are
        // never counted twice.
        if (applied != value) {
            // Toggles effects 5 to 10 except 9, then 13 and 14.
            for (int idx = 5; idx <= 10; idx++) {
                if (idx != 9) {
                    GameHelper.toggleEffect((byte) idx, value, this);
                }
            }
            for (int idx = 13; idx <= 14; idx++) {
                GameHelper.toggleEffect((byte) idx, value, this);
            }
            Camera cam = CityEngine.stage.host.context.currentSession.camera;
            // Types 98 and 97 add 10 and 5 to the camera's bonus when applied and take the same
            // amount back when removed.
            if (typeId == 98) {
                int delta;
                if (value) {
                    delta = 10;
                } else {
                    delta = -10;
                }
                cam.stats.bonus = cam.stats.bonus + delta;
            } else if (typeId == 97) {
                int delta;
                if (value) {
                    delta = 5;
                } else {
                    delta = -5;
                }
                cam.stats.bonus = cam.stats.bonus + delta;
            }
            applied = value;
        }
    }

    public final void beginUpgrade(byte newType) {
        // The old type's effects are removed before it is saved, so setUpgrading(false) can
        // restore it and apply them again.
        applyEffects(false);
        GameHelper.notifyChanged(false, this);
        previousType = typeId;
        typeId = newType;
    }

    public final void tick() {
        turns++;
        // Both checks run on every call: finished lots go to 11 after four turns, and state 4 goes
        // to 5 after two.
        if (isFinished() && turns >= 4) {
            turns = 0;
            elapsed = 0;
            idleTime = 0;
            state = 11;
        }
        if (state == 4 && turns >= 2) {
            turns = 0;
            elapsed = 0;
            idleTime = 0;
            state = 5;
        }
    }

    // a day for a zoned lot: it starts building, then, beside a road, it comes nearer maturity (isMature at 100) by
    // 25 and by 25 more for each of power and water it got in full that day (loads, Core.supply)
    public final void grow(boolean road) {
        // State 2 only moves to 3. The counter rises in states 3 to 5 while it is below 100 and a
        // road is present.
        if (this.state == 2) {
            turns = 0;
            elapsed = 0;
            idleTime = 0;
            state = 3;
        } else if (isGrowing() && this.counter < 100 && road) {
            this.counter += 25;
            for (int k = 0; k < 2; k++) {
                // A road day with full power and short water adds 50, so a counter of 50 reaches
                // 100 and grow adds no more.
                this.counter += this.loads[k] >= this.slots[k] ? 25 : 0;
            }
        }
    }

    public final boolean isSatisfied() {
        return !this.needsCare();
    }

    public final boolean isWaiting() {
        return this.state == 10;
    }

    public final boolean canAct() {
        // Needs a lot that is not finished (9 or 11), not waiting (10) and not in state 8.
        return !this.isFinished() && !this.isWaiting() && this.state != 8;
    }

    public final boolean isActive() {
        return this.state != 8 && this.state != 9;
    }

    public final void setHighlighted(boolean on) {
        // dirty is raised only when the value actually changes.
        if (this.highlighted != on) {
            this.highlighted = on;
            this.dirty = true;
        }
    }

    public final int tileIndex() {
        return this.size();
    }
}
