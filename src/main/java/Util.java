/**
 * Static helpers that either forward to GameHelper, Core and Engine or set fields on the objects
 * passed in. They cover clip and viewport rectangles on a RenderState, clock fields, pause state,
 * and icon lookup and layout on a Board. None of them keeps state of its own. Several reach the
 * running game through static chains such as Engine.display or CityEngine.app, so they work only
 * once those statics are set.
 */
public final class Util {

    /**
     * Copies the rectangle into the state's cursor, gap and height fields. The graphics clip
     * follows only when a Graphics is attached, so a state without one still records the
     * rectangle.
     */
    public static void restoreClip(short x, short y, short w, short h, RenderState state) {
        state.cursorX = x;
        state.cursorY = y;
        state.gap = w;
        state.maxH = h;
        if (state.graphics != null) {
            state.graphics.setClip(x, y, w, h);
        }
    }


    public static void refreshClock(Clock clock) {
        // Division runs before the modulo: elapsed 50000 gives 50000 / 2000 = 25, then 25 % 24 = 1
        // for the hour.
        clock.hour = clock.elapsed / 2000 % 24;
        clock.dirty = true;
    }

    public static Clock activeClock() {
        return Engine.display.screen.world.clock;
    }

    public static void setViewport(short x, short y, short width, short height, RenderState state) {
        if (state.viewport == null) {
            state.viewport = new short[4];
        }
        state.viewport[0] = x;
        state.viewport[1] = y;
        state.viewport[2] = width;
        state.viewport[3] = height;
        restoreClip(x, y, width, height, state);
    }


    public static boolean isLocked(Clock clock) {
        // && binds tighter than ||, so a missing clock counts as locked and a running one never
        // does. A stopped clock is locked only in state 0.
        return clock == null || !clock.running && clock.state == 0;
    }

    public static Object getResource(int index, Resources resources) {
        return Core.getResource(index, resources);
    }


    public static void addDirtyRect(int x, int y, int w, int h) {
        // The ints are narrowed to short, so values past 32767 wrap, and 40000 becomes -25536.
        // This overload always marks the rect on Engine.canvas.
        GameHelper.addDirtyRect((short) x, (short) y, (short) w, (short) h, Engine.canvas);
    }

    public static void addDirtyRect(short x, short y, short w, short h, RenderState state) {
        GameHelper.addDirtyRect(x, y, w, h, state);
    }

    public static void applyBudget(Budget budget) {
        budget.lockState = 0;
        if (budget.round != null) {
            budget.round.step = 0;
        }
    }

    public static Command getDialog() {
        return GameHelper.getCommand();
    }

    public static void postKey(short type, int keyCode, simcitydeluxe game) {
        GameHelper.recordInput(type, (short) keyCode, (short) 0, game);
    }

    public static void resetRetry() {
        RetryGate gate = CityEngine.app.current.session.gate;
        gate.mode = 0;
        gate.flag = false;
    }

    public static void locate(Waypoint origin, Sector sector) {
        sector.x = origin.x;
        sector.y = origin.y;
    }

    public static boolean hasNext(Stack stack) {
        return stack.node != null;
    }

    public static boolean isAlive(Structure structure) {
        return structure != null && !structure.hidden && structure.parent != null;
    }

    public static void resetClock(Clock clock) {
        clock.elapsed = 0;
        clock.ticks = 0;
        clock.dirty = true;
    }

    public static int slotOf(Clock clock) {
        return clock.slot;
    }

    public static void suspend(simcitydeluxe game) {
        // pausedAt keeps the time of the first pause, because repeated calls skip the block, but
        // event 6 is posted on every call.
        if (!game.paused) {
            game.paused = true;
            game.pausedAt = System.currentTimeMillis();
        }
        Engine.postEvent((short) 6, game);
    }

    public static Icon iconAt(int slot, Board board) {
        // The bounds check runs first, so an out-of-range slot, or a child that is not an Icon,
        // yields null instead of throwing.
        return slot >= 0 && slot < board.childCount && board.children[slot] instanceof Icon ? (Icon) board.children[slot] : null;
    }

    public static void link(Clock owner, Clock clock) {
        clock.parent = owner;
        if (owner != null) {
            owner.current = clock;
            owner.dirty = true;
        }
    }

    public static void repaint(Drawable drawable) {
        GameHelper.markDirty(drawable);
        if (CityEngine.canvas != null) {
            CityEngine.canvas.repaint();
        }
    }

    public static void setSpacing(short dx, short dy, Board board) {
        // as many columns as fit the board's width: the advisors' icons make one row
        int columns = board.childCount > 0 ? Math.max(1, (board.width + dx) / (board.children[0].width + dx)) : 1;
        for (int i = 0; i < board.childCount; i++) {
            Widget w = board.children[i];
            // The column count comes from the first child's width, while each step uses the
            // widget's own size. With board width 100, child width 20 and dx 5, that gives 105 /
            // 25 = 4 columns, so child 5 lands in column 1 of row 1.
            w.moveTo((short) (i % columns * (w.width + dx)), (short) (i / columns * (w.height + dy)));
        }
        board.invalidate();
    }
}
