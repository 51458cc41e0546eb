/**
 * ActionState with code 1 that replaces each code lookup with a fixed value and its pending step
 * with a turn advance. getPriority is inherited; code 1 is not in its zero group, so it returns
 * this class's toCode, 16.
 */
public final class SpecialAction extends ActionState {
    public SpecialAction() {
        super(1);
    }

    public final byte toCode() {
        return 16;
    }

    public final byte computeFlag() {
        return 8;
    }

    public final void applyState() {
        this.dataRef.view.page = 8;
    }

    public final int getStatusCode() {
        return 572;
    }

    public final int getResultCode() {
        return 3;
    }

    public final int getWarnCode() {
        return -2144534468;
    }

    public final int getErrorCode() {
        return Engine.lookupColor(-2144337859, Util.activeClock().current.slot);
    }

    /**
     * Ends the current turn: marks it state 3, takes the slot from the selected budget entry,
     * detaches the next entry and re-links the chain. It then schedules, resets and refreshes the
     * next entry, activates the queue, and commits and applies the budget.
     */
    public final void applyPending() {
        Clock clock = Engine.display.screen.world.session.turnClock;
        Clock current = clock.current;
        Clock next = clock.next;
        current.state = 3;
        clock.slot = Engine.display.screen.world.session.profile.budget.selected;
        Engine.detach(next);
        current.elapsed = 0;
        // clock.next is read again here, after detach, rather than using the next captured above.
        Util.link(clock.next, current);
        clock.dirty = true;
        Engine.schedule(next);
        Util.resetClock(next);
        Util.refreshClock(next);
        Engine.setActive(true, Engine.getQueue());
        Budget budget = Engine.display.screen.world.session.profile.budget;
        Engine.commitBudget(budget);
        Util.applyBudget(budget);
    }
}
