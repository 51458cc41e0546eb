/**
 * A supply building that, on each apply, hands up to half its supply to living structures in two
 * sectors and scores how much it placed. tryEscape then shrinks or grows the supply from the score
 * and stall count that apply last left, its strikes and the days left before threshold.
 */
public final class Unit2 extends Block {
    
    public int score;
    public int ratio;
    public int threshold;
    private int stall;

    public Unit2(byte ownerTeam, int row, int col, int factor, int variation) {
        super(0, ownerTeam, row, col, factor, variation);
    }

    public final int getMaxHealth() {
        // Level 0 gives 180 and level 2 gives 540.
        return (this.level + 1) * 180;
    }

    public final void apply(Area area) {
        super.apply(area);
        int allocated = 0;
        int resources = this.supply;

        Engine.clearLinkedCollection(false, area);
        if (resources > 0) {
            area.origin.x = this.x;
            area.origin.y = this.y;
            int idx = 1;
            while (idx <= 2) {
                // Half the supply is split over two passes: pass 1 gets computeBudgetLimit(supply)
                // and pass 2 the rest of the half. For example, supply 200 with a limit of 40
                // gives 40, then 60.
                int half = resources * 50 / 100;
                int budget = idx != 1 ? half - Engine.computeBudgetLimit(resources) : Engine.computeBudgetLimit(resources);
                int spent = 0;
                Sector sector = area.sectors[idx - 1];
                Stack stack = area.stacks[idx - 1];

                Util.locate(area.origin, sector);
                // Resets the stack's cursor to the list head, so each pass walks its sector from
                // the start.
                stack.last = null;
                stack.node = stack.list.head;
                while (Util.hasNext(stack) && spent < budget) {
                    Structure target = (Structure)Engine.pop(stack);
                    if (Util.isAlive(target)) {
                        int remaining = budget - spent;
                        int block = Engine.countFreeCells(target);
                        // remaining is capped at the target's free cells, so one target never
                        // takes more than it can hold.
                        if (remaining > block) {
                            remaining = block;
                        }
                        if (block > 0) {
                            int ux = this.x - this.width / 2;
                            int uy = this.y - this.height / 2;
                            int tx = target.x - target.width / 2;
                            int ty = target.y - target.height / 2;

                            int step = 0;
                            do {
                                // A negative cost places nothing, and -1 also marks the area
                                // blocked. The loop ends when the target is full, a step is 0 or
                                // this target's share is used up.
                                int cost = Engine.pathCost((byte)0, ux, uy, tx, ty, remaining, area);
                                step = cost >= 0 ? cost : 0;
                                if (cost == -1) {
                                    area.blocked = true;
                                }

                                Engine.assign(step, target);
                                spent += step;
                                remaining -= step;
                            } while (Engine.countFreeCells(target) > 0 && step > 0 && remaining > 0);
                        }
                    }
                }
                // Meeting a pass's budget clears blocked, so a shortfall in pass 1 is dropped if
                // pass 2 meets its budget.
                if (spent >= budget) {
                    area.blocked = false;
                }
                allocated += spent;
                ++idx;
            }
        }
        int total = this.supply;
        int divisor = total * 50 / 100;
        if (divisor == 0) {
            divisor = 1;
        }
        // The score is the percentage of half the supply that was placed: supply 200 with 80
        // placed scores 80. Zero supply uses divisor 1 and scores 0.
        this.score = allocated * 100 / divisor;
        // ratio is the score while area.blocked is set, and 100 otherwise.
        this.ratio = area.blocked ? this.score : 100;
        // Each apply that scores under 100 with some supply counts as a stall; a full score or no
        // supply resets the count.
        if (this.score < 100 && total > 0) {
            ++this.stall;
            return;
        }
        this.stall = 0;
    }

    public final int tryEscape(int limit) {
        int daysLeft = this.threshold - Engine.display.screen.world.session.profile.calendar.day;
        if (daysLeft <= 0) {
            daysLeft = 0;
        }

        // The rules are checked in order and only the first match runs. Three stalls shrink the
        // supply by its unmet share (supply 200 at score 80 loses 40) and reset the count.
        if (this.stall >= 3) {
            int amount = this.supply * (100 - this.score) / 100;
            Engine.shrink(amount, this);
            this.stall = 0;
        } else if (this.strikes >= 3) {
            // Three strikes cost 5 percent on each call; strikes are not reset here.
            int amount = this.supply * 5 / 100;

            Engine.shrink(amount, this);
        } else if (daysLeft < 30) {
            // With under 30 days left, the supply shrinks by (30 minus days left) percent, capped
            // at 10. So 25 days left loses 5 percent and 10 days left loses 10 percent.
            int pct = 30 - daysLeft;
            if (pct >= 10) {
                pct = 10;
            }

            int amount = this.supply * pct / 100;
            Engine.shrink(amount, this);
            if (this.threshold >= 45) {
                Engine.unlock(11, Engine.getPlayer().status);
            }
        } else if (limit > 0) {
            int free = Engine.countFreeCells(this);
            int cap = free < limit ? free : limit;
            // Otherwise the supply grows by days left times 10 percent, scaled by the smaller of
            // free cells and limit as a percentage. For example, 100 days and a cap of 50 give 10
            // * 50 / 100 = 5.
            int amount = daysLeft * 10 / 100;
            int change = amount * cap / 100;

            Engine.assign(change, this);
        }

        // Returns the supply after any change.
        return this.supply;
    }

    public final int getScore() {
        return this.score;
    }
}
