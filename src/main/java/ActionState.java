/**
 * Maps a short action code, fixed at construction, to the values the rest of the program asks of
 * an action: an output code from toCode, a priority built on it, a page that computeFlag derives
 * and applyState writes into dataRef.view, status, result, warning and error codes, and an
 * optional side effect in applyPending. Each method is one switch on code. Several cases read live
 * clock, player or profile state through Engine and Util, so their results can change between
 * calls. SpecialAction overrides all of these except getPriority.
 */
public class ActionState {

    public short code;

    public GameState pageRef;

    public Command dataRef;

    public Entity target;
    
    /**
     * The int is narrowed to short; the switches below only have cases for codes 0 to 25.
     */
    public ActionState(int value) {
        this.code = (short)value;
    }

    /**
     * Codes without a case (1, 4, 14, negatives and anything above 25) give 12. For example, code
     * 22 gives 3 and code 2 gives 24.
     */
    public byte toCode() {
        switch (this.code) {
        case 0:
            return 2;

        case 2:
            return 24;

        case 3:
            return 0;

        case 5:
            return 1;

        case 6:
            return 4;

        case 7:
            return 5;

        case 8:
            return 6;

        case 9:
            return 7;

        case 10:
            return 14;

        case 11:
            return 15;

        case 12:
            return 10;

        case 13:
            return 11;

        case 15:
            return 13;

        case 16:
            return 19;

        case 17:
            return 20;

        case 18:
            return 21;

        case 19:
            return 8;

        case 20:
            return 9;

        case 21:
            return 22;

        case 22:
            return 3;

        case 23:
            return 17;

        case 24:
            return 23;

        case 25:
            return 26;

        default:
            return 12;
        }
    }

    /**
     * Codes 2, 5, 16, 18, 22, 24 and 25 get priority 0. Every other code reuses toCode, so code 7
     * gives 5 and code 3 also lands on 0. A subclass override of toCode feeds in here too.
     */
    public byte getPriority() {
        switch (this.code) {
        case 2:
        case 16:
        case 18:
        case 22:
        case 24:
        case 25:
            return 0;

        case 5:
            return 0;
        }
        return this.toCode();
    }

    /**
     * Writes the page into dataRef.view, so dataRef and its view must be set before calling. For
     * codes 7, 10, 12, 13, 14, 17, 18 and 23 the page equals computeFlag's answer, while codes 9
     * and 20 write 10 and 17 although computeFlag gives -1 for them. Code 3 leaves the page as it
     * was, and codes without a case write 0.
     */
    public void applyState() {
        switch (this.code) {
        case 0: {
            // Code 0 reuses computeFlag, so the page is 0, 19 or 23 depending on the world clock
            // and the player's status.
            byte flag = this.computeFlag();
            this.dataRef.view.page = flag;
            return;
        }

        case 3:
            return;

        case 7:
            this.dataRef.view.page = 12;
            return;

        case 12:
            this.dataRef.view.page = 20;
            return;

        case 9:
            this.dataRef.view.page = 10;
            return;

        case 13:
            this.dataRef.view.page = 4;
            return;

        case 20:
            this.dataRef.view.page = 17;
            return;

        case 17:
        case 18:
            this.dataRef.view.page = 11;
            return;

        case 10:
            this.dataRef.view.page = 15;
            return;

        case 11: {
            // A page of 16 also moves the dialog options to state 5, while a page of 0 leaves the
            // dialog alone.
            byte page = this.computeFlag();
            this.dataRef.view.page = page;
            if (page == 16) {
                Util.getDialog().options.state = 5;
            }
            return;
        }

        case 14:
        case 23:
            this.dataRef.view.page = 14;
            return;

        case 21: {
            int page = 0;
            // Page 23 needs both the player's first status flag and HUD mode 24; otherwise the
            // page is 0.
            if (Engine.getPlayer().status.flags[0] && (Engine.getHud().mode == 24)) {
                page = 23;
            }
            this.dataRef.view.page = (byte)page;
            return;
        }

        // Besides clearing the page, code 16 sets the world clock's current entry to state 5.
        case 16:
            this.dataRef.view.page = 0;
            Engine.display.screen.world.clock.current.state = 5;
            return;
        }
        this.dataRef.view.page = 0;
    }

    /**
     * Returns -1 for codes 1, 3, 4, 9, 20 and 21, and fixed pages for codes 7, 10, 12, 13, 14, 17,
     * 18 and 23. Codes 0 and 11 get a page that depends on game state, and every other code gets
     * 0.
     */
    public byte computeFlag() {
        switch (this.code) {
        case 1:
        case 3:
        case 4:
        case 9:
        case 20:
        case 21:
            return -1;

        case 7:
            return 12;

        case 12:
            return 20;

        case 10:
            return 15;

        case 13:
            return 4;

        case 23:
        case 14:
            return 14;

        case 11: {
            boolean next;
            // Gives 16 only if the turn clock's current entry is running, in state 2 and not in
            // slot 7. For example, running in state 2 at slot 3 gives 16, while the same at slot 7
            // gives 0.
            if (Engine.isRunning(Engine.display.screen.world.session.turnClock.current)) {
                Clock clock = Engine.display.screen.world.session.turnClock.current;
                next = (clock.state == 2) && (clock.slot != 7);

            } else {
                next = false;
            }
            if (next) {
                return 16;
            } else {
                return 0;
            }
        }

        case 17:
        case 18:
            return 11;

        case 0: {
            int page = 0;
            Clock clock = Engine.display.screen.world.clock;
            if (Engine.isReady(clock)) {
                // The mark at the current slot must equal 1 and the player's goal must be
                // completed for page 19; every other path through this block leaves 0.
                boolean flagNonZero = clock.marks[clock.current.slot] == 1;

                if (flagNonZero) {
                    if (Engine.isCompleted(Engine.getPlayer().status.goal.id)) {
                        page = 19;
                    } else {
                        page = 0;
                    }
                } else {
                    page = 0;
                }
            }
            // Checked last, so a player with no remaining count gets 23 even when the clock test
            // chose 19.
            if (Engine.getPlayer().status.remaining == 0) {
                page = 23;
            }
            return (byte)page;
        }

        default:
            return 0;
        }
    }

    /**
     * For codes 0, 15, 22 and 25 the value is one above getStatusCode's for the same code (for
     * example 667 against 666). Codes without a case give -1.
     */
    public int getResultCode() {
        switch (this.code) {
        case 13:
            return 0;

        case 14:
            return 1;

        case 15:
            return 575;

        case 0:
            return 667;

        case 22: {
            int r;
            // Difficulty levels 0, 1 and 2 pick 728, 730 and 732; any other level gives -1.
            byte lvl = Engine.display.screen.world.session.profile.difficulty.level;
            if (lvl == 0) {
                r = 728;
            } else if (lvl == 1) {
                r = 730;
            } else if (lvl == 2) {
                r = 732;
            } else {
                r = -1;
            }
            return r;
        }

        case 25:
            return 652;

        case 5:
            return 13;

        case 12: {
            int r2;

            // A locked current world clock entry gives 576. Otherwise a running entry in state 4
            // gives 5, and every other case gives 2.
            if (Util.isLocked(Engine.display.screen.world.clock.current)) {
                r2 = 576;
            } else {
                Clock ck = Engine.display.screen.world.clock.current;

                if (Engine.isRunning(ck)) {
                    r2 = (ck.state == 4) ? 5 : 2;

                } else {
                    r2 = 2;
                }
            }
            return r2;
        }

        case 23:
            return 4;
        }
    
        return -1;

    }

    /**
     * Code 5 gets one fixed value, and codes 0, 12 to 15, 22, 23 and 25 share another. All other
     * codes get 71.
     */
    public int getWarnCode() {
        int code = this.code;

        switch (code) {
        case 5: {
            return -2144927686;
        }
        case 0:
        case 12:
        case 13:
        case 14:
        case 15:
        case 22:
        case 23:
        case 25:
            return -2144534468;
        }
        return 71;
    }

    /**
     * The difficulty case mirrors getResultCode's one lower (727, 729, 731), and codes without a
     * case give -1.
     */
    public int getStatusCode() {
        int code = this.code;

        switch (code) {
        case 13: {
            return 572;
        }
        case 0: {
            return 666;
        }
        case 15: {
            return 574;
        }
        case 12:
        case 14:
        case 23: {
            return 573;
        }
        case 5: {
            return 13;
        }
        case 22: {
            byte level = Engine.display.screen.world.session.profile.difficulty.level;

            if (level == 0) {
                return 727;
            }

            if (level == 1) {
                return 729;
            }

            if (level == 2) {
                return 731;
            }

            return -1;
        }
        case 25: 
            return 651;
        }
        return -1;
    }

    /**
     * Only code 11 has an effect: it stores the active clock's slot in settings.values[0], clears
     * the input cursor's target, puts the cursor in mode 8 and submits it. Codes 3 and 4 return
     * early, exactly as every other code does.
     */
    public void applyPending() {
        short code = this.code;

        switch (code) {
        case 3:
        case 4:
            return;
        case 11: {
            app session = Engine.display.screen.world.session;

            byte slot = (byte)Util.slotOf(Util.activeClock().current);

            int[] data = session.settings.values;
            data[0] = slot;

            Cursor cursor = session.input.cursor;
            cursor.target = null;
            cursor.mode = 8;

            Engine.submit(cursor);
            return;
        }
        }
    }

    /**
     * Shares getWarnCode's values for codes 0, 15, 22, 25 and 5 and its fallback of 71. Codes 13,
     * 14 and 23 instead get Engine.lookupColor keyed by a clock slot, and code 12 gets the same
     * lookup unless the world clock entry is locked.
     */
    public int getErrorCode() {
        int code = this.code;
        switch (code) {
        case 0:
        case 15:
        case 22:
        case 25: 
            return -2144534468;
        case 5: {
            return -2144927686;
        }
        case 14: {
            Clock clock = Engine.display.screen.world.clock.current;
            return Engine.lookupColor(-2144337859, clock.slot);
        }
        case 13:
            return Engine.lookupColor(-2144337859, Engine.display.screen.world.clock.current.slot);
        // Code 23 takes its slot from Util.activeClock() rather than from the world clock used by
        // codes 13 and 14.
        case 23:
            return Engine.lookupColor(-2144337859, Util.activeClock().current.slot);
        case 12: {
            if (Util.isLocked(Engine.display.screen.world.clock.current)) {
                return -2144534468;
            } else {
                Clock ck = Engine.display.screen.world.clock.current;

                return Engine.lookupColor(-2144337859, ck.slot);
            }
        }
        }
        return 71;
    }
}
