/**
 * Static helpers and shared state for a city-building game: global handles to the running app
 * objects, plus small routines for tiles, lists, menus, drawing and city placement. Many accessors
 * walk chains such as screen.current.core.city from the static handles, so those handles must be
 * assigned before the helpers are called. A tile hash table is kept by tileHash, putTile, getTile
 * and removeTile, which share one bucket scheme. Menu flows like reload and scroll pick the next
 * view and open it through GameHelper. placeTool builds supply plants or zone buildings on the
 * city map, and the draw helpers cut image regions with MIDP Graphics.drawRegion.
 */
public final class Engine {

    /**
     * Several helpers read screen, context, display and state through long field chains (for
     * example screen.current.core.city), so these must be assigned before those helpers run or the
     * chained reads throw NullPointerException.
     */
    public static simcitydeluxe midlet;

    public static simcitydeluxe game;

    public static simcitydeluxe display;

    public static simcitydeluxe context;

    public static simcitydeluxe screen;

    public static simcitydeluxe state;

    public static RenderState canvas;

    public static Object lock = new Object();

    public static boolean active;

    /**
     * Resets a RenderState for a surface of size[0] by size[1], so size needs at least two
     * elements; the rectangle arrays get eight slots with rectCount at zero, and totalArea is the
     * pixel area divided by 16 in integer math, so 240 by 320 gives 4800.
     */
    public static void initCounters(int[] size, RenderState state) {
        state.bounds = size;
        state.rectX = new short[8];
        state.rectY = new short[8];
        state.rectH = new short[8];
        state.rectTop = new short[8];
        state.rectAreas = new int[8];
        state.rectCount = 0;
        state.totalArea = size[0] * size[1] / 16;
        // The viewport and the right and bottom limits start out covering the whole surface from
        // the origin.
        state.viewport = new short[] {0, 0, (short) size[0], (short) size[1]};
        state.cursorX = 0;
        state.cursorY = 0;
        state.gap = (short) size[0];
        state.maxH = (short) size[1];
        state.capacity = 0;
        state.rectWidth = 0;
        state.count = -1;
        state.pending = 1;
        state.right = (short) size[0];
        state.bottom = (short) size[1];
    }

    /**
     * Vector is synchronized per call, but the contains-then-add pair in registerActor is not
     * atomic as a whole.
     */
    public static final java.util.Vector liveActors = new java.util.Vector();

    /**
     * contains uses equals, so an actor is only appended when no equal entry is listed, which
     * keeps each actor in the list once.
     */
    public static void registerActor(Actor actor) {
        if (!liveActors.contains(actor)) {
            liveActors.addElement(actor);
        }
    }

    public static int power(int base, int exponent) {
        return CityEngine.power(base, exponent);
    }

    /**
     * Pushes the value 0x8000 further away from zero on its own side: 5 becomes 32773, -5 becomes
     * -32773 and 0 goes the positive way to 32768; values near the int limits overflow.
     */
    public static int transform(int value) {
        return value + (value < 0 ? -0x8000 : 0x8000);
    }

    /**
     * Copies only as many elements as the shorter array holds, starting at index 0; target
     * elements past that count keep their old values.
     */
    public static void copyShorts(short[] source, short[] target) {
        System.arraycopy(source, 0, target, 0, Math.min(source.length, target.length));
    }

    /**
     * Each char becomes two bytes, high byte first, so "AB" writes 0, 65, 0, 66; data needs 2 *
     * tag.length() bytes free from offset, and the advanced offset stays local, so the caller must
     * add that length itself.
     */
    public static void writeTag(String tag, byte[] data, int offset) {
        for (int i = 0; i < tag.length(); i++) {
            char c = tag.charAt(i);
            data[offset++] = (byte) (c >> 8);
            data[offset++] = (byte) c;
        }
    }

    public static boolean matchesMask(int x, int y) {
        return GameHelper.isLand(x, y);
    }

    public static boolean canRetry(RetryGate gate) {
        return gate.mode == 1;
    }

    public static Effect currentEffect() {
        return CityEngine.game.currentScreen.session.effect;
    }

    public static Budget game() {
        return Engine.screen.current.core.city.game;
    }

    public static Effect getHud() {
        return Engine.context.current.world.hud;
    }

    public static int getStat(byte type) {
        return GameHelper.getProfile().statValues[type];
    }

    public static boolean inTutorial(AppCore core) {
        return core.tutorial;
    }

    public static void detach(Clock clock) {
        if (clock != null) {
            clock.next = null;
        }
    }

    /**
     * Besides storing into the cell array, the layer keeps the last value written in its value
     * field.
     */
    public static void setCell(int index, int value, CellLayer layer) {
        layer.cells[index] = value;
        layer.value = value;
    }

    public static void updateGrid(GridBase grid) {
        // A negative selection means none and gives offset 0; otherwise the offset is selected
        // times direction, so selection 3 with direction 20 gives 60, and dirty asks for a redraw.
        grid.offset = grid.selected < 0 ? 0 : grid.selected * grid.direction;
        grid.dirty = true;
    }

    public static void applyLasso(LassoController lasso) {
        // Switches the tool off, marks its layer for redraw only when it has one, and sets the
        // start point to -1 on both axes as the no-start marker.
        lasso.tool.active = false;
        if (lasso.tool.layer != null) {
            lasso.tool.layer.dirty = true;
        }
        lasso.startX = -1;
        lasso.startY = -1;
    }

    public static void showScreen(Screen screen) {
        screen.selection = -1;
        screen.panel.setHidden(false);
        GameHelper.invalidate(screen.panel);
    }

    /**
     * Resource 1 of the unit's buffer becomes the board and resource 0 the frame; the casts throw
     * ClassCastException if the buffer holds other types, and the frame is attached to the anchor
     * only when it was found.
     */
    public static void loadUnit(Unit unit) {
        Buffer buffer = unit.assets.buffer;
        unit.board = (Board) GameHelper.getResource(1, buffer);
        unit.frame = (ClippedNode) GameHelper.getResource(0, buffer);
        if (unit.frame != null) {
            unit.frame.attachTo(unit.anchor);
        }
    }


    public static int scrollX = 240;

    /**
     * Moves the label under the frame, restarts its ticker at offset 0 and invalidates the panel
     * so the change is drawn.
     */
    public static void animateHint(TextLabel label, Container frame, int speed, int step, int delay, Panel panel) {
        label.setParent(frame);
        label.tickerOffset = 0;
        panel.invalidate();
    }

    public static int cellIndex(int x, int y) {
        // Row-major index with a row stride of 84 and origin at (84, 42): the point (85, 43) gives
        // 1 * 84 + 1 = 85, and points left of or above the origin give negative indexes.
        return (y - 42) * 84 + (x - 84);
    }

    public static int currentMode() {
        return Engine.screen.current.core.city.kind;
    }

    public static void fireEvent(CountdownTimer timer) {
        // The event goes to the hud reached through display.screen.world.panel.view; triggered is
        // set only after postEvent returns, so an exception there leaves it false.
        CityEngine.postEvent(timer.type, timer.payload, Engine.display.screen.world.panel.view.hud);
        timer.triggered = true;
    }

    public static String formatTime(int millis, boolean seconds) {
        // Milliseconds are truncated to whole seconds and split into minutes and seconds: 125999
        // gives 125 s, so "2:05" with seconds and "2m" without; minutes are not capped at 60, and
        // seconds below 10 get a leading zero.
        int total = millis / 1000;
        int m = total / 60, s = total % 60;
        if (!seconds) {
            return m + "m";
        }
        return m + ":" + (s < 10 ? "0" : "") + s;
    }

    public static int getCell(int index, CellLayer layer) {
        return layer.cells[index];
    }

    public static Widget getChild(int index, Container container) {
        // Indexes outside 0 to childCount - 1 give null instead of throwing.
        return index >= 0 && index < container.childCount ? container.children[index] : null;
    }

    public static PlayerAction getCurrentAction() {
        // display.content must be a StackWidget, or the cast throws ClassCastException before the
        // chain is read.
        return ((StackWidget) Engine.display.content).session.chat.profile.controller.action;
    }

    public static short getScrollOffset(StackWidget widget) {
        return widget.clip.scrollOffset;
    }

    public static void initMenu(Menu menu) {
        // Each of the three up and down bar slots, and autoBar, is only created when still null
        // and is then parented to the selector, so calling this again keeps existing bars; both
        // arrays need at least three entries.
        for (int i = 0; i < 3; i++) {
            if (menu.upBars[i] == null) {
                menu.upBars[i] = new ScrollBar();
                menu.upBars[i].parent = menu.selector;
            }
            if (menu.downBars[i] == null) {
                menu.downBars[i] = new ScrollBar();
                menu.downBars[i].parent = menu.selector;
            }
        }
        if (menu.autoBar == null) {
            menu.autoBar = new ScrollBar();
            menu.autoBar.parent = menu.selector;
        }
        if (menu.cursor == null) {
            menu.cursor = new ListCursor();
        }
    }

    // samples hold (time, value) pairs in rising time; buffer[0] gets the value at t
    public static void interpolateFrame(int t, int[] buffer, short[] samples) {
        // An odd trailing short is ignored because only whole pairs count; with no pairs buffer is
        // left untouched.
        int pairs = samples.length >> 1;
        if (pairs == 0) {
            return;
        }
        // A time at or before the first sample clamps to the first value.
        if (t <= samples[0]) {
            buffer[0] = samples[1];
            return;
        }
        // Finds the first sample time not below t and interpolates linearly from the pair before
        // it: samples {0, 10, 100, 30} with t = 25 give 10 + 20 * 25 / 100 = 15, with integer
        // division truncating toward zero.
        for (int i = 1; i < pairs; i++) {
            int t1 = samples[i << 1];
            if (t <= t1) {
                int t0 = samples[(i - 1) << 1], v0 = samples[((i - 1) << 1) + 1], v1 = samples[(i << 1) + 1];
                // Equal neighbouring times would divide by zero, so that case takes the later
                // value directly.
                buffer[0] = t1 == t0 ? v1 : v0 + (v1 - v0) * (t - t0) / (t1 - t0);
                return;
            }
        }
        // A time after the last sample clamps to the last value.
        buffer[0] = samples[(pairs << 1) - 1];
    }

    public static boolean isActive(Node node) {
        // All three must hold: the node exists, is enabled and has a linked reference.
        return node != null && node.enabled && node.linked != null;
    }

    public static boolean isAllowed(byte value, byte kind, RuleSet rules) {
        // Kind 0 selects the primary table and any other kind the secondary one; a missing table
        // places no limit, so every value passes.
        IntList table = kind == 0 ? rules.primaryTable : rules.secondaryTable;
        if (table == null) {
            return true;
        }
        // Linear search; duplicate entries in the table change nothing.
        for (int i = 0; i < table.values.length; i++) {
            if (table.values[i] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * CursorState.mode is compared directly in this group of checks: 1 for isRangeMode, 2 for
     * isQueryMode, 3 for isLassoMode and 4 here for isBuildMode.
     */
    public static boolean isBuildMode(CursorState state) {
        return state.mode == 4;
    }

    public static boolean isQueryMode(CursorState state) {
        return state.mode == 2;
    }

    public static boolean isDeferred(Handler handler) {
        // Busy when it is running now or still holds a pending item.
        return handler.running || handler.pending != null;
    }

    public static void layoutPanels(Board board, int first, int count) {
        // Stacks widgets top to bottom at x 0 from the first index, each placed at the sum of the
        // heights above it, so heights 20 and 30 sit at y 0 and 20; the loop stops early at the
        // end of the vector, and every element must be a Drawable.
        short y = 0;
        for (int i = first; i < first + count && i < board.widgets.size(); i++) {
            Drawable item = (Drawable) board.widgets.elementAt(i);
            Core.setPosition((short) 0, y, item);
            // y is a short, so a column taller than 32767 wraps to negative positions.
            y += item.height;
        }
    }

    public static int negativeScore(int col, int row) {
        // Grows by 7 for each step of column plus row: (2, 3) gives 35.
        return (col + row) * 7;
    }

    public static void releaseElement(QueueElement element) {
        // The chunk is released and then nulled, so a second call does not release it again.
        if (element.chunk != null) {
            GameHelper.releaseChunk(element.chunk);
            element.chunk = null;
        }
        element.selection = null;
        element.state = 0;
    }

    public static short scaledLevel(Board board) {
        // The level is values[0] as a percentage of values[1], truncated, so 30 of 120 gives 25; a
        // zero maximum is treated as 1, which returns values[0] * 100.
        int max = board.values[1] == 0 ? 1 : board.values[1];
        return (short) (board.values[0] * 100 / max);
    }

    public static void setSlotValue(int value, Slot slot) {
        slot.value = value;
    }

    public static void setVisibleFlag(boolean visible, Effect effect) {
        // The effect stores the opposite sense, so visible true clears suppressed.
        effect.suppressed = !visible;
    }

    public static void setVisibleFlag(boolean visible, Inventory inventory) {
        inventory.visible = visible;
    }

    public static void setVisibleFlag(boolean visible, Overlay overlay) {
        overlay.visible = visible;
    }

    public static void submit(Cursor cursor) {
        // Copies the live position into x and y and the current item into pending; checkPlacement
        // reads x, y and kind, so submit has to run before it to test the latest position.
        cursor.x = cursor.posX;
        cursor.y = cursor.posY;
        cursor.pending = cursor.current;
    }

    public static ChannelData tutorial() {
        // The channel is created lazily on the city's command and the same instance is returned
        // afterwards, so advance and jumpTo change state shared by every caller.
        Command command = Engine.screen.current.core.city.command;
        if (command.channel == null) {
            command.channel = new ChannelData();
        }
        return command.channel;
    }

    public static StateView viewFor(int command, Grid2 grid) {
        return GameHelper.createEntity(command, grid);
    }

    public static void advance(ChannelData channel) {
        // Moving to another step always restarts the tick count at zero; jumpTo does the same for
        // an explicit step.
        channel.step++;
        channel.ticks = 0;
    }

    public static void jumpTo(int step, ChannelData channel) {
        channel.step = step;
        channel.ticks = 0;
    }

    public static boolean checkPlacement(Cursor cursor) {
        return GameHelper.canPlaceAt(cursor.x, cursor.y, cursor.kind, Engine.screen.current.core.city);
    }

    public static short getContentHeight(StackWidget stack) {
        // Height is the lowest bottom edge (y plus height) among the children; an empty chain or
        // children that all end above zero give 0, and the result is cut to a short.
        int height = 0;
        for (Drawable item = stack.childFirst; item != null; item = item.next) {
            if (item.y + item.height > height) {
                height = item.y + item.height;
            }
        }
        return (short) height;
    }

    public static Object getMagicOwner(Magic magic) {
        return magic.owner;
    }

    public static Player getPlayer() {
        return Engine.context.current.world.player;
    }

    public static int lookupColor(int fileId, int slot) {
        // The file is closed before the table is indexed, so an out-of-range slot throws after the
        // file is already closed; resource 0 must be an int array.
        ResourceFile file = Core.openFile(fileId);
        int[] table = (int[]) Core.getResource(0, file.resources);
        Core.closeFile(file);
        return table[slot];
    }

    public static Tile getTile(int column, int row, Section section) {
        // Walks only the bucket chosen by tileHash and returns the first tile whose column and row
        // both match, or null.
        TileTable table = section.tileTable;
        for (Tile tile = table.buckets[Engine.tileHash(column, row, table)]; tile != null; tile = tile.next) {
            if (tile.column == column && tile.row == row) {
                return tile;
            }
        }
        return null;
    }

    public static void putTile(Tile tile, TileTable table) {
        // New tiles go to the head of their bucket with no duplicate check, so adding the same
        // cell twice keeps both entries; getTile and removeTile then find the newer one first, and
        // size counts entries, not distinct cells.
        int index = Engine.tileHash(tile.column, tile.row, table);
        tile.next = table.buckets[index];
        table.buckets[index] = tile;
        table.size++;
    }

    public static int tileHash(int column, int row, TileTable table) {
        // Masking the sign bit keeps the key non-negative before the modulo, so negative
        // coordinates still land in a bucket: (2, 5) with 16 buckets gives 67 % 16 = 3; the table
        // needs at least one bucket.
        return ((column * 31 + row) & 0x7fffffff) % table.buckets.length;
    }

    public static boolean isAttached(Widget widget) {
        return widget != null && widget.parent != null;
    }

    public static boolean isButtonActive(byte button, AgentEntity agent) {
        // Button 0 reports whether the agent's plan is running; any other button reports whether a
        // target is set.
        return button == 0 ? agent.command.plan.running : agent.command.target != null;
    }

    public static void setButtonState(int index, boolean on, ButtonGroup group) {
        group.states[index] = on;
        group.dirty = true;
    }

    public static boolean isFinished(Task task) {
        return task.count <= 0;
    }

    public static boolean isRangeMode(CursorState state) {
        return state.mode == 1;
    }

    public static boolean isReady(Clock clock) {
        return clock.running && clock.current != null;
    }

    public static boolean isReady(Panel3 panel) {
        return panel.unit != null && panel.unit.board != null;
    }

    public static boolean isTradeAction(StateView task) {
        return task.owner != null;
    }

    public static void layoutUnit(Unit unit) {
        if (unit.board != null) {
            GameHelper.finishLayout(unit.board);
        }
    }

    public static void moveBoard(Board board, int x, int y) {
        GameHelper.setPosition((short) x, (short) y, board);
    }

    public static String nameOf(Building building) {
        // The text for the building comes from the resource at building.kind in that file, and the
        // file is closed before the text is converted.
        ResourceFile file = Core.openFile(-2144731077);
        TextBuffer text = (TextBuffer) Core.getResource(building.kind, file.resources);
        Core.closeFile(file);
        return text.toString();
    }

    // the unit standing on the grid cell (the Grid fills its cells column by column)
    public static Cell objectAt(int x, int y, Grid grid) {
        // Converts to grid-local coordinates and rejects anything outside the width and height
        // with null.
        int column = x - grid.originX;
        int row = y - grid.originY;
        if (column < 0 || row < 0 || column >= grid.width || row >= grid.height) {
            return null;
        }
        // Column-major layout: with height 10, column 2 and row 3 land at 2 * 10 + 3 = 23; an
        // occupant of any type other than Player2 also gives null.
        Object occupant = grid.cells[column * grid.height + row].occupant;
        return occupant instanceof Player2 ? (Player2) occupant : null;
    }

    public static void refreshCell(int index, Cell3 cell) {
        // The cell takes the given index and its image is reset to its tile map.
        cell.index = index;
        cell.image = cell.tileMap;
    }

    public static void releaseWindow(DrawContext window) {
        window.ready = false;
        window.closed = true;
    }

    public static void setEvent(boolean triggered, boolean started, Event event) {
        event.triggered = triggered;
        event.started = started;
    }

    public static void showUnit(boolean visible, Unit unit) {
        unit.setHidden(!visible);
        GameHelper.markDirty(unit);
    }


    public static short getLineHeight(TextWidget widget) {
        return (short) (widget.font.metrics[0] + widget.font.metrics[2]);
    }

    public static void scrollToItem(Widget item, boolean down, Container clip) {
        // Scrolling down puts the item's bottom at the clip's bottom, otherwise its top at the
        // clip's top: an item at y 100, height 20, in a clip 80 high gives 40 going down and 100
        // going up; only the lower bound 0 is enforced.
        clip.scrollTarget = (short) (down ? item.y + item.height - clip.height : item.y);
        if (clip.scrollTarget < 0) {
            clip.scrollTarget = 0;
        }
        clip.scrolling = true;
    }

    public static void applyTask(StateView task) {
        task.dirty = true;
        task.counter++;
    }

    public static void assign(int amount, Structure target) {
        target.factor += amount;
        target.dirty = true;
    }

    public static void assign(int amount, Unit2 unit) {
        unit.supply += amount;
    }

    public static void shrink(int amount, Unit2 unit) {
        // Supply never drops below zero, so shrinking 50 from 30 leaves 0.
        unit.supply = Math.max(0, unit.supply - amount);
    }

    public static Object blockOf(Stack stack) {
        // A finished result wins over the current block; with neither set the result is null.
        return stack.result != null ? stack.result : stack.current;
    }

    public static boolean canSelect() {
        return !Engine.context.current.core.locked;
    }

    public static void clearLinkedCollection(boolean keep, Area area) {
        // Null stack slots are skipped; current and last are always cleared, result only when keep
        // is false, and the area is unblocked in every case.
        for (int i = 0; i < area.stacks.length; i++) {
            Stack stack = area.stacks[i];
            if (stack != null) {
                stack.current = null;
                stack.last = null;
                if (!keep) {
                    stack.result = null;
                }
            }
        }
        area.blocked = false;
    }

    public static int pathCost(byte mode, int fromX, int fromY, int toX, int toY, int amount, Area area) {
        // Manhattan distance; beyond 120 the move is refused with -1, and a blocked area refuses
        // every mode except 0.
        int distance = Math.abs(toX - fromX) + Math.abs(toY - fromY);
        if (distance > 120 || area.blocked && mode != 0) {
            return -1;
        }
        // The amount falls linearly to 0 at distance 120: amount 60 over distance 30 gives 60 * 90
        // / 120 = 45.
        return amount * (120 - distance) / 120;
    }

    public static void drawTile(int tile, RenderState state, short x, short y, short alpha, TileMap map) {
        // Each tile has eight shorts in frames; entries 0 to 3 are the source x, y, width and
        // height and entries 4 and 5 the draw offset, so tile 3 starts at 24.
        short[] frames = map.frames;
        int base = tile << 3;
        // Nothing is drawn without an image, with a record too short to hold entry 5, or at alpha
        // 0.
        if (map.image == null || base + 5 >= frames.length || alpha == 0) {
            return;
        }
        state.graphics.drawRegion(map.image, frames[base], frames[base + 1], frames[base + 2], frames[base + 3], 0, x + frames[base + 4], y + frames[base + 5],
                javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
    }

    public static void enterSection() {
        // The calling thread's slot indexes sectionDepth, so threadIndex must return 0 to 7.
        int slot = GameHelper.threadIndex(Thread.currentThread());
        while (true) {
            synchronized (Engine.sectionDepth) {
                boolean free = true;
                // Entry is allowed only when every other thread's depth is zero; the caller's own
                // slot is skipped, so a thread already inside can enter again and its depth just
                // grows.
                for (int i = 0; i < Engine.sectionDepth.length; i++) {
                    if (i != slot && Engine.sectionDepth[i] > 0) {
                        free = false;
                    }
                }
                if (free) {
                    Engine.sectionDepth[slot]++;
                    return;
                }
            }
            // The yield happens outside the monitor, letting other threads take it and lower their
            // counts before the next check.
            Thread.yield();
        }
    }

    public static void insertBefore(ListNode before, ListNode node, NodeList list) {
        // before must already be in the list; when it was the head, node becomes both head and
        // first, and the tail is never touched because a node is only inserted ahead of an
        // existing one.
        node.next = before;
        node.previous = before.previous;
        if (before.previous != null) {
            before.previous.next = node;
        } else {
            list.head = node;
            list.first = node;
        }
        before.previous = node;
        list.count++;
    }

    public static boolean isAllyTarget(Target target) {
        // Needs a live, not removed object that reports itself as a building.
        return target.object != null && !target.object.isRemoved() && target.object.isBuilding();
    }

    public static boolean isMobile(Cursor cursor) {
        return cursor.target != null && !cursor.target.isBuilding();
    }

    public static boolean isPlaceable(StateView task) {
        return task.resources != null && !task.dirty;
    }

    public static void loadSetting(ResourceReader reader, RenderLayer layer) {
        // Reads a byte, a short and a byte in that order, so the stream must hold the fields in
        // exactly that order.
        layer.mode = (byte) reader.readByte();
        layer.timer = reader.readShort();
        layer.style = reader.readByte();
    }

    public static boolean needsTarget(Unit unit) {
        // Every unit type except 0 and 8 needs a target.
        return unit.type != 0 && unit.type != 8;
    }

    public static MapObject objectAtCell(short column, short row) {
        return Ui.objectAt(column, row, Ui.getMap());
    }

    public static void placeMarker(short style, int x, int y, boolean flag, Marker marker) {
        // The marker keeps its grid cell and is moved to an isometric screen position, x = (x - y)
        // * 14 and y = (x + y) * 7, so cell (3, 1) sits at (28, 28); large coordinates wrap in the
        // short casts.
        marker.style = style;
        marker.column = x;
        marker.row = y;
        marker.flag = flag;
        marker.moveTo((short) (x * 14 - y * 14), (short) (x * 7 + y * 7));
        marker.invalidate();
    }

    public static void preparePhase(Panel3 panel) {
        panel.phase = 1;
        panel.state = 0;
        panel.active = true;
    }

    // back/continue (-87, -73): return to the view underneath; the start screens lead on to the menu
    public static void reload(Grid2 grid) {
        // A grid with a parent takes its focus from the parent, so the view being left is the
        // host's focused view.
        Grid2 host = grid.parent != null ? grid.parent : grid;
        StateView current = host.focus.view;
        // back (the launch confirm's No) leaves a level launch that was asked about
        ((Container) Ui.screen.parent).context.launcher.pending = false;
        grid.mode = 0;
        grid.frozen = false;
        StateView next = null;
        // Views in state 2, 5 or 3 are never returned to: being in one gives no parent candidate,
        // and a parent in one of those states is rejected too.
        if (current != null && current.state != 2 && current.state != 5 && current.state != 3) {
            next = current.parent;
            if (next != null && (next.state == 2 || next.state == 5 || next.state == 3)) {
                next = null;
            }
        }
        if (next == null) {
            // Without a usable parent a new view is built from a command: -2 with no current view,
            // -14 from state 2, -13 from state 5 and -15 for every other case.
            int command = current == null ? -2 : current.state == 2 ? -14 : current.state == 5 ? -13 : -15;
            next = Engine.viewFor(command, grid);
        }
        // next's parent is saved before openView and written back after it, so next keeps the
        // parent it had whatever openView does, while the view being left is detached from its own
        // parent.
        StateView below = next.parent;
        if (current != null) {
            current.parent = null;
        }
        GameHelper.openView(next, grid);
        next.parent = below;
    }

    public static int resolveKind(ObjectQueue entries, Action action) {
        // Returns the position of the first Chunk whose id matches the action type; with no match
        // the type itself is returned, so callers get a position and a type from the same int.
        for (int i = 0; i < entries.size; i++) {
            Object entry = entries.elements[i];
            if (entry instanceof Chunk && ((Chunk) entry).id == action.type) {
                return i;
            }
        }
        return action.type;
    }

    // the exit confirm (-72): the main loop ends, and the game quits through exitGame
    public static void restart(Board board) {
        CityEngine.app.quitting = true;
    }

    public static void resume(Region region) {
        if (region != null) {
            region.blocking = false;
        }
    }

    // a game from the menus (-78/-79 new, -80 resume, -81 continue): resume shows the city in memory again; otherwise the city
    // screen on a new city, into which continue loads the save, and a new one shows its setup panel over it
    public static void scroll(boolean saved, boolean resume, AppCore city) {
        Board board = Engine.screen.current;
        // Resuming a city other than the board's core, without a save, opens a new AppCore on the
        // app grid and returns before command -85 is dispatched.
        if (resume && !saved && city != board.core) {
            GameHelper.openView(AppCore.open(CityEngine.app.grid), CityEngine.app.grid);
            return;
        }
        Core.dispatchCommand(-85);
        if (resume) {
            // Engine.screen.current is read again here after command -85 rather than reusing the
            // board captured above.
            EntryBundle.city().load(Engine.screen.current.core.city);
        } else {
            CityEngine.app.openPanel(new ResultPanel(new Tile2(CityEngine.app.grid.focus.view)));
        }
    }

    public static void scrollBy(short dx, short dy, Container container) {
        container.scrollTarget = (short) (container.scrollTarget + dx + dy);
        container.scrolling = true;
    }

    public static void setState(int state, ScrollBar bar) {
        // State 0 hides the bar, state 1 shows it active, and any other state shows it inactive.
        bar.hidden = state == 0;
        bar.active = state == 1;
        bar.invalidate();
    }

    public static void showSide(int side, Grid2 grid) {
        // slots[side] must exist; the chosen slot is unfrozen, enabled and put in mode 1.
        Grid2 slot = grid.slots[side];
        slot.frozen = false;
        slot.enabled = true;
        slot.mode = 1;
    }

    public static Game world() {
        return Engine.context.current.world;
    }

    public static void award(int points, Stats stats) {
        stats.adjustment += points;
    }

    public static boolean isHidden(Toggle toggle) {
        // When a panel is set, only its visibility counts; otherwise a missing button also counts
        // as hidden.
        return toggle.panel != null ? !toggle.panel.visible : toggle.button == null || !toggle.button.isVisible();
    }

    public static int resolve(byte key, int mode) {
        // Packs key and mode into one index, 16 keys per mode: key 3 in mode 2 gives 35; a
        // negative key or mode gives -1, and keys above 15 fall into the next mode's range.
        return key >= 0 && mode >= 0 ? key + mode * 16 : -1;
    }

    public static boolean usesAbility(byte ability, Agent agent) {
        // Tests bit number ability of the mask; Java uses only the low five bits of a shift count,
        // so ability 32 tests bit 0 again.
        return ability >= 0 && (agent.abilities & 1 << ability) != 0;
    }

    public static void showHint(byte turn, TextBuffer hint) {
        // The hint and its turn are stored and marked available before layoutHint runs, so the
        // layout sees the new text.
        HintInfo info = Engine.screen.current.core.city.command.info;
        info.hint = hint;
        info.turn = turn;
        info.available = true;
        GameHelper.layoutHint(info);
    }

    public static Player getPlayer(Chat chat) {
        return chat.profile.player;
    }


    public static void cancelLasso(Toolbox tool) {
        // Bounds of -1 on every side mean an empty selection, and released records that the tool
        // was let go.
        tool.active = false;
        tool.released = true;
        tool.minX = tool.minY = tool.maxX = tool.maxY = -1;
    }

    public static void clipRect(short x, short y, short w, short h, RenderState state) {
        GameHelper.drawAt(x, y, w, h, state);
    }

    public static void closeGrid(Grid2 grid) {
        grid.active = false;
        grid.frozen = false;
        grid.mode = 0;
    }

    public static void commitBudget(Budget budget) {
        // Spent funds are added to the used total before being zeroed, so reversing these lines
        // would lose the amount; lockState 1 is then set.
        budget.stats.used += budget.funds.spent;
        budget.funds.spent = 0;
        budget.lockState = 1;
    }

    public static void configure(boolean enabled, boolean visible, BaseSettings settings) {
        settings.enabled = enabled;
        settings.visible = visible;
    }

    public static void initDialog(Dialog dialog) {
        dialog.init();
    }

    public static void initTileView(Board board, TextBuffer text) {
        // setLabel repaints before textOffset is reset to 0, so the reset only shows at the next
        // repaint.
        Engine.setLabel(board, text);
        board.textOffset = 0;
    }

    public static boolean isBusy(Chat chat) {
        // Busy while typing or while the text buffer holds at least one character.
        return chat.state.typing || chat.state.text != null && chat.state.text.length() > 0;
    }

    public static boolean isBusy(Mission mission) {
        // A mission with a nonzero status counts as busy until it is completed.
        return mission.status != 0 && !mission.completed;
    }

    public static boolean isBusy(TaskTarget target) {
        return !target.tasks.isEmpty();
    }

    // a saved city exists: a new one asks first, as the level select launches (StateView state 14)
    public static boolean isCompact() {
        return Ui.hasSave();
    }

    public static Block pick(Cell cell) {
        // Lists are searched in array order and each chain from its head; the first Block whose
        // area contains the cell's column and row wins, and null means none.
        for (int i = 0; i < cell.lists.length; i++) {
            for (ChainNode node = cell.lists[i].head; node != null; node = node.next) {
                if (node instanceof Block && CityEngine.isInside(cell.column, cell.row, (Block) node)) {
                    return (Block) node;
                }
            }
        }
        return null;
    }

    public static void placeMagic(Magic magic, boolean active, Section section) {
        GameHelper.attachToSection(magic, section);
        magic.setActive(active);
    }

    public static void placeTool(byte tool, int x, int y, boolean active, AppCore core) {
        // The selection box collapses to the single tile at (x, y) with the tool as its first
        // selection.
        Toolbox box = core.build;
        box.selection[0] = tool;
        box.minX = box.maxX = (short) x;
        box.minY = box.maxY = (short) y;
        box.active = active;
        // tool 9, the range's type and no zone (GameHelper.isZoneType), paves the tile: a road (isRoadTile)
        if (tool == 9) {
            CityEngine.setTile((short) 11264, x, y, true, core.camera.map.game);
            return;
        }
        // A nonzero supply kind from attribute 5 sends the tool down the supply building path;
        // zero falls through to a zone building.
        int supplies = CityEngine.getAttribute(tool, 5, false, false, null);
        int size = GameHelper.footprintSize(tool, core.attachment);
        if (supplies > 0) {
            // a supply building (attribute 5: 1 power, 2 water) is a Unit2 on the city's blocks, its footprint its width
            // and height: its output (attribute 12 or 13) is its supply, handed each day to the buildings that take it
            // (Core.supply) until its lifetime (attribute 6) ends
            int output = CityEngine.getAttribute(tool, 11 + supplies, false, false, null);
            Unit2 plant = new Unit2((byte) supplies, x, y, size, size);
            plant.type = tool;
            plant.supply = output;
            plant.threshold = core.clock.day + CityEngine.getAttribute(tool, 6, false, false, null);
            // The footprint's bottom-right tile is (x, y), so a size-2 plant at (10, 10) covers
            // (9, 9) to (10, 10).
            plant.area = core.camera.map.findArea(x - size + 1, y - size + 1, x, y);
            Engine.link(plant, core.camera.cells.lists[0]);
            // Tiles are set backwards from (x, y): i = 0 is (x, y), i = 1 is (x - 1, y), and i =
            // size moves up one row to (x, y - 1).
            for (int i = 0; i < size * size; i++) {
                CityEngine.setTile((short) (supplies == 1 ? 12032 : 26368), x - i % size, y - i / size, true, core.camera.map.game);
            }
            return;
        }
        // the placed zone's building lands on the city's map over its footprint, its value on the ledger; it takes
        // the power and water it needs (attributes 12, 13, capacityOf) from the supply buildings (map.lists)
        Player2 building = new Player2(new Canvas2(), tool, x, y);
        building.state = 2;
        building.extent = size;
        // The building joins the consumer queue for slot 0 and for slot 1 only when it needs a
        // nonzero capacity of that kind.
        for (int slot = 0; slot < 2; slot++) {
            if (CityEngine.capacityOf((byte) slot, building) > 0) {
                GameHelper.insertIntoQueue(building, core.camera.map.lists[slot]);
            }
        }
        // After joining the regions chain, the ledger is updated and then the footprint is painted
        // in the building's state.
        Engine.link(building, core.camera.map.regions);
        GameHelper.updateLedger(true, building);
        Engine.paint(building, core.camera.map.game);
    }

    public static void link(ChainNode node, LinkChain chain) {
        // Appends at the tail; an empty chain also gets the node as its head, and size counts
        // every call.
        node.prev = chain.tail;
        if (chain.tail != null) {
            chain.tail.next = node;
        } else {
            chain.head = node;
        }
        chain.tail = node;
        chain.size++;
    }

    // a building's state shows on every tile of its footprint (fillRegion paints one)
    public static void paint(Player2 building, Game game) {
        int size = building.size();
        // A size-2 building at (5, 5) paints (5, 5), (4, 5), (5, 4) and (4, 4).
        for (int i = 0; i < size * size; i++) {
            GameHelper.fillRegion(building.state, building.tileX - i % size, building.tileY - i / size, game);
        }
    }

    public static void rebuild(Entity entity) {
        // Puts the entity back to mode 0 with no timeout and clears its toggle's progress when it
        // has one.
        entity.mode = 0;
        entity.timeout = 0;
        if (entity.toggle != null) {
            entity.toggle.progress = 0;
        }
    }

    public static Session session() {
        return Engine.screen.current.session;
    }

    public static void setEnabled(boolean enabled, Button button) {
        if (button.node != null) {
            CityEngine.setEnabled(enabled, button.node);
        }
    }

    public static void setHighlight(int x, int y, boolean on, TileLayer layer) {
        // Row-major bit index with a row width of 252: (2, 1) gives 254; the layer is then marked
        // for redraw.
        int index = x + y * 252;
        CityEngine.markCell(index, on, layer.highlights.bits);
        layer.dirty = true;
    }

    public static void setLabel(Board board, TextBuffer text) {
        // Storing the text also flags a redraw and asks for a repaint right away.
        board.text = text;
        board.redraw = true;
        Util.repaint(board);
    }

    public static void setLayerValue(byte type, int value, IconTable icons) {
        icons.layers[type].value = value;
    }

    public static void showPanel(Panel panel) {
        panel.setActive(true);
    }

    public static void startMagic(Magic magic, boolean active) {
        magic.elapsed = 0;
        magic.progress = 0;
        magic.state = 1;
        magic.setActive(active);
    }

    public static void startUnit(Unit unit) {
        GameHelper.initUnitView(unit);
        unit.state = 1;
    }

    public static String toStoreName(TextBuffer name) {
        String s = name.toString();
        // Names longer than 32 characters are cut to their first 32.
        return s.length() > 32 ? s.substring(0, 32) : s;
    }

    public static String toText(TextBuffer text) {
        return text == null ? null : text.toString();
    }

    public static int[] sectionDepth = new int[8];

    public static void applySettings() {
        // Settings are created lazily; sound follows the cached panel's flag, and volume becomes
        // 256 when sound is on and 0 when it is off.
        simcitydeluxe game = Engine.state;
        if (game.settings == null) {
            game.settings = new BaseSettings();
        }
        game.soundOn = CityEngine.getCachedPanel().sound;
        game.settings.volume = game.soundOn ? 256 : 0;
    }

    public static int computeValue(int base, int stat, boolean negate, boolean halve, Resources resources) {
        // Scales base by (100 + stat) percent, then halves, then negates: base 40 with stat 25
        // gives 50, halved 25, negated -25, with truncation at each division.
        int value = base * (100 + stat) / 100;
        if (halve) {
            value /= 2;
        }
        return negate ? -value : value;
    }

    public static int countFreeCells(Structure target) {
        // Free cells are the area minus what is used, never below zero: a 3 by 3 target with
        // factor 10 gives 0.
        int free = target.width * target.height - target.factor;
        return free > 0 ? free : 0;
    }

    public static int countFreeCells(Block block) {
        int free = block.width * block.height - block.supply;
        return free > 0 ? free : 0;
    }

    public static CursorState cursorOf(AppCore core) {
        return core.cursor;
    }

    public static void dispatch(byte mode, Player2 target, Vehicle vehicle) {
        // A null target leaves the vehicle's target and mode as they were.
        if (target != null) {
            vehicle.target = target;
            vehicle.mode = mode;
        }
    }

    public static Effect getQueue() {
        return Engine.context.current.world.queue;
    }

    public static boolean isEmpty(TextBuffer text) {
        return text == null || text.length() == 0;
    }

    public static boolean isMotionDone(Transition motion) {
        return !motion.running || motion.elapsed >= motion.duration;
    }

    public static boolean isWithin(ClippedNode inner, ClippedNode outer) {
        // Containment is inclusive, so an inner node touching the outer edges still counts; a null
        // on either side gives false.
        return inner != null && outer != null && inner.x >= outer.x && inner.y >= outer.y
                && inner.x + inner.width <= outer.x + outer.width && inner.y + inner.height <= outer.y + outer.height;
    }

    public static boolean isZoneReady(Item item) {
        return GameHelper.isItemSettled(item);
    }

    public static int measureText(TextFont font, TextResource text) {
        return font.font.stringWidth(text.text.toString());
    }

    public static void releaseItem(Item item) {
        if (item != null) {
            item.settled = false;
            item.amount = 0;
        }
    }

    public static void schedule(Clock clock) {
        clock.running = true;
        clock.ticks = 0;
        clock.dirty = true;
    }

    public static void setActive(boolean active, Drawable drawable) {
        // Invalidation happens only when the flag actually changes, which avoids redraws on
        // repeated calls.
        if (drawable.active != active) {
            drawable.active = active;
            drawable.invalidate();
        }
    }

    public static void setRgb(short red, short green, short blue, RenderState state) {
        state.graphics.setColor(red, green, blue);
    }

    public static void initLayer(int type, ViewModel model) {
        model.type = (short) type;
        if (model.bar == null) {
            model.bar = new Bar();
        }
    }


    public static int evaluate(int kind, int index, boolean signed, boolean scaled, Ledger ledger) {
        return CityEngine.getAttribute((byte) kind, index, signed, scaled, null);
    }

    public static void addButton(Chunk chunk, int index, int style, int slot, Settings settings) {
        Button button = new Button();
        button.setNode((ClippedNode) GameHelper.getResource(index, chunk.buffer));
        button.style = style;
        settings.buttons[slot] = button;
    }

    public static void closeFocus(Focus focus) {
        if (focus.view != null) {
            focus.view.reset();
        }
        focus.view = null;
        focus.target = null;
        focus.moved = false;
    }

    public static boolean isCovered(int x, int y, boolean edges, boolean checkOverlay, Overlay overlay) {
        // Coverage is only tested when asked for and when the overlay exists and is visible.
        if (!checkOverlay || overlay == null || !overlay.visible) {
            return false;
        }
        // With edges the bounds are inclusive, otherwise strict: for startX 0 and endX 10, x = 10
        // is covered with edges and not without.
        if (edges) {
            return x >= overlay.startX && x <= overlay.endX && y >= overlay.startY && y <= overlay.endY;
        }
        return x > overlay.startX && x < overlay.endX && y > overlay.startY && y < overlay.endY;
    }

    public static boolean isDown(int status) {
        return status != 0;
    }

    public static boolean needsSupply(Unit unit) {
        return unit.type >= 5;
    }

    public static void restoreItem(Item item) {
        if (item != null) {
            item.settled = true;
        }
    }

    public static void startMotion(Transition motion) {
        // A duration of zero or less becomes 500 so that isMotionDone has a positive end to reach.
        motion.elapsed = 0;
        if (motion.duration <= 0) {
            motion.duration = 500;
        }
        motion.running = true;
    }

    public static void stopAnimation(Animation animation) {
        // Stopping also rewinds to the first frame and invalidates so that frame is drawn.
        animation.playing = false;
        animation.frame = animation.firstFrame;
        animation.invalidate();
    }

    public static int tileIndex(int level) {
        // Level is clamped to 0 to 4, giving indexes 5 to 9: level 7 gives 9 and -2 gives 5.
        return 5 + Math.max(0, Math.min(level, 4));
    }

    public static void addChild(ClippedNode parent, ScrollBar bar) {
        bar.parent = parent;
        if (parent != null) {
            parent.invalidate();
        }
    }

    public static void addItem(int mode, StateView task) {
        // Mode 0 adds the view once, any other mode removes it; removing an absent view does
        // nothing.
        java.util.Vector widgets = Engine.context.current.widgets;
        if (mode == 0) {
            if (!widgets.contains(task)) {
                widgets.addElement(task);
            }
        } else {
            widgets.removeElement(task);
        }
    }

    public static void close(StateView view) {
        CityEngine.close(true, view);
    }

    public static int computeBudgetLimit(int resources) {
        // A quarter, truncated: 1003 gives 250.
        return resources * 25 / 100;
    }

    public static int countItems(byte[] items) {
        // Only positive entries count; zero and negative bytes are skipped.
        int count = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i] > 0) {
                count++;
            }
        }
        return count;
    }

    public static int getMagicCost(byte layer, Magic magic) {
        // Costs the magic's size only while it is active and its type has the bit for this layer;
        // otherwise 0.
        return magic.active && (magic.type & 1 << layer) != 0 ? magic.getSize() : 0;
    }

    public static Camera getWorld() {
        return ((StackWidget) Engine.display.content).session.camera;
    }

    public static boolean hasFlag(byte kind, byte flag, int flags) {
        // Each kind owns four bits of flags, and the flag mask is tested against them: kind 2,
        // flag 1 and flags 0x100 give (0x100 >> 8) & 1 = 1, so true.
        return (flags >> kind * 4 & flag) != 0;
    }

    public static byte headingOf(Zone zone) {
        // A square zone counts as heading 1.
        return (byte) (zone.width >= zone.height ? 1 : 0);
    }

    public static void hideChat(ChatData data) {
        data.visible = false;
    }

    public static boolean isEnemyTarget(Target target) {
        return target != null && target.object != null && target.state != 3;
    }

    public static boolean isLassoMode(CursorState state) {
        return state.mode == 3;
    }

    public static boolean isRunning(Clock clock) {
        return clock.running;
    }

    public static boolean isRunning(TaskHandler handler) {
        return handler.panel != null && handler.panel.parent != null;
    }

    public static Object next(AgentList list) {
        // The cursor must not be null; the value is returned and kept as current while the cursor
        // moves to the next node.
        ListNode node = list.cursor;
        list.current = node.value;
        list.cursor = node.next;
        return node.value;
    }

    public static Object next(Cursor cursor) {
        return CityEngine.getNext(cursor);
    }

    public static Object next(ListCursor cursor) {
        // cursor.next must not be null; each call also counts one step in index.
        ListNode node = cursor.next;
        cursor.current = node;
        cursor.next = node.next;
        cursor.index++;
        return node.value;
    }

    public static int phaseOf(Panel3 panel) {
        return panel.kind * 4 + panel.variant;
    }

    public static Object pop(Stack stack) {
        // The node is not unlinked; only the stack's pointer moves on and current records the
        // value.
        ListNode node = stack.node;
        stack.current = node.value;
        stack.node = node.next;
        return node.value;
    }

    public static void postEvent(StackWidget target, int event, int value, StackWidget source) {
        CityEngine.sendMessage(target, event, value, source);
    }

    public static void postEvent(short event, simcitydeluxe game) {
        GameHelper.recordInput(event, (short) 0, (short) 0, game);
    }

    public static Object readValue(byte kind, boolean unsigned, ResourceReader reader) {
        // The count is a signed short, so a negative count throws NegativeArraySizeException.
        int count = reader.readShort();
        if (kind == 73) {
            int[] values = new int[count];
            for (int i = 0; i < count; i++) {
                // Two shorts make one int, high half first; the mask stops the low short's sign
                // extension from overwriting the high half, so 0x0001 and 0xFFFF give 0x0001FFFF =
                // 131071.
                values[i] = reader.readShort() << 16 | reader.readShort() & 0xffff;
            }
            return values;
        }
        if (kind == 66) {
            byte[] values = new byte[count];
            for (int i = 0; i < count; i++) {
                values[i] = (byte) reader.readByte();
            }
            return values;
        }
        short[] values = new short[count];
        for (int i = 0; i < count; i++) {
            // Unsigned reads widen a byte to 0 to 255, which fits the short array; otherwise full
            // shorts are read.
            values[i] = (short) (unsigned ? reader.readByte() & 0xff : reader.readShort());
        }
        return values;
    }

    public static void removeTile(int x, int y, TileTable table) {
        // Removes only the first matching tile in its bucket, which is the most recently added
        // one; its next link is cleared and size drops, and no match leaves the table unchanged.
        int index = Engine.tileHash(x, y, table);
        Tile prev = null;
        for (Tile tile = table.buckets[index]; tile != null; prev = tile, tile = tile.next) {
            if (tile.column == x && tile.row == y) {
                if (prev == null) {
                    table.buckets[index] = tile.next;
                } else {
                    prev.next = tile.next;
                }
                tile.next = null;
                table.size--;
                return;
            }
        }
    }

    public static void setDirty(int index, boolean set, BitArray bits) {
        CityEngine.markCell(index, set, bits.bits);
    }

    public static void setSlotEnabled(boolean enabled, Slot slot) {
        // A slot without an icon is ignored, and invalidation happens only when the enabled state
        // changes.
        if (slot.icon != null && slot.icon.enabled != enabled) {
            slot.icon.enabled = enabled;
            slot.icon.invalidate();
        }
    }

    public static void setVisible(boolean visible, Widget widget) {
        CityEngine.setVisible(visible, widget);
    }

    public static void showEffect(boolean show, Effect effect) {
        CityEngine.setVisible(show, effect);
    }

    public static void spend(int amount, Cache cache) {
        // Both the spent and the used totals grow by the same amount.
        cache.spent += amount;
        cache.used += amount;
    }

    public static void updateScroll(StackWidget menu) {
        // An invalid selection returns before refreshScroll, leaving the scroll as it is.
        int sel = menu.selection;
        if (sel < 0 || sel >= menu.childCount) {
            return;
        }
        Widget item = menu.children[sel];
        // Scrolls just enough to show the selected item: above the view its top is aligned, below
        // it its bottom is; offset 0, height 100, item y 90 and height 30 give target 20.
        if (item.y < menu.scrollOffset) {
            menu.scrollTarget = item.y;
        } else if (item.y + item.height > menu.scrollOffset + menu.height) {
            menu.scrollTarget = (short) (item.y + item.height - menu.height);
        }
        Core.refreshScroll(menu);
    }

    public static Resource lookupResource(int index, LookupTable table, int column, Layer layer) {
        // Out-of-range or empty entries give null; otherwise a new Resource is filled, and column
        // must lie inside that entry's row.
        if (index < 0 || index >= table.count || table.entries[index] == null) {
            return null;
        }
        Resource resource = new Resource();
        resource.id = table.entries[index][column];
        // A records array shorter than index leaves the type 0, and loaded tells only whether the
        // layer has items.
        resource.type = table.records.length > index ? table.records[index] : 0;
        resource.available = true;
        resource.loaded = layer.items != null;
        return resource;
    }


    public static void applyLayout(int layout, Panel2 panel) {
        // Exactly one present clip stays shown, the one at layout % 3, so layout 4 shows clipB; a
        // negative layout gives a negative remainder and hides them all.
        ClippedNode[] clips = {panel.clipA, panel.clipB, panel.clipC};
        for (int i = 0; i < clips.length; i++) {
            if (clips[i] != null) {
                clips[i].setHidden(i != layout % clips.length);
            }
        }
    }

    public static void applyPhase(int phase, Unit unit) {
        unit.level = (short) phase;
        // Phase % 4 picks the animation: 0 idle, 1 move, 2 and 3 action; negative phases leave
        // negative remainders and also get the action animation.
        unit.animA = phase % 4 == 0 ? unit.idleAnim : phase % 4 == 1 ? unit.moveAnim : unit.actionAnim;
        if (unit.board != null) {
            GameHelper.markDirty(unit.board);
        }
    }

    public static void drawText(RenderTarget target, javax.microedition.lcdui.Font font, int width, int x, int y, byte mode, Label label) {
        javax.microedition.lcdui.Graphics g = target.graphics;
        // Nothing is drawn without graphics or text, and a null font keeps the font already set on
        // the graphics.
        if (g == null || label.text == null) {
            return;
        }
        if (font != null) {
            g.setFont(font);
        }
        // Mode 1 centres the text on x using the given width; any other mode starts at x, and the
        // target's offsets are added in both cases.
        int left = target.offsetX + (mode == 1 ? x - width / 2 : x);
        g.drawString(label.text.toString(), left, target.offsetY + y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
    }


    public static boolean isLoaded(Vehicle vehicle) {
        return vehicle.target != null;
    }

    public static void unlock(int feature, Mission status) {
        // Sets bit number feature in the unlocked mask; isCompleted reads the same bit layout from
        // the player's status.
        status.unlocked |= 1 << feature;
    }

    public static void drawGlyphImage(int glyph, RenderTarget target, short x, short y, short width, short height, short style, boolean flipX, boolean flipY, Font font) {
        short[] glyphs = font.glyphData;
        // Glyph records take eight shorts: source x and y at 0 and 1, width and height at 2 and 3,
        // so glyph 2 starts at 16.
        int base = glyph << 3;
        if (target.graphics == null || font.image == null || glyphs == null || base + 3 >= glyphs.length) {
            return;
        }
        // A zero or negative width or height in the record falls back to the size passed in.
        int w = glyphs[base + 2] > 0 ? glyphs[base + 2] : width;
        int h = glyphs[base + 3] > 0 ? glyphs[base + 3] : height;
        // Both flips map to a 180 degree turn, a horizontal flip to TRANS_MIRROR, and a vertical
        // flip alone to TRANS_MIRROR_ROT180, which mirrors top to bottom.
        int transform = flipX ? (flipY ? javax.microedition.lcdui.game.Sprite.TRANS_ROT180 : javax.microedition.lcdui.game.Sprite.TRANS_MIRROR)
                : (flipY ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180 : javax.microedition.lcdui.game.Sprite.TRANS_NONE);
        target.graphics.drawRegion(font.image, glyphs[base], glyphs[base + 1], w, h, transform,
                target.offsetX + x, target.offsetY + y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
    }

    public static MapObject objectAt(int x, int y, Map map) {
        // Linear scan of the map's object list; each object covers a square from its own column
        // and row toward larger coordinates, and the first object covering the point wins.
        for (ListNode node = map.objects == null ? null : map.objects.head; node != null; node = node.next) {
            if (node.value instanceof MapObject) {
                MapObject object = (MapObject) node.value;
                // A size of zero or less is treated as one tile.
                int size = object.getSize() > 0 ? object.getSize() : 1;
                if (x >= object.column && x < object.column + size && y >= object.row && y < object.row + size) {
                    return object;
                }
            }
        }
        return null;
    }

    public static boolean isExtended(Player player) {
        return player.status != null && player.status.mode.id == 8;
    }

    public static boolean isCompleted(int id) {
        // Ids outside 0 to 31 are rejected before shifting, since the unlocked mask holds 32 bits.
        return id >= 0 && id < 32 && (Engine.getPlayer().status.unlocked & (1 << id)) != 0;
    }

    // bitmap-font text: one glyph per char code; without glyphs it falls back to the device font
    public static void drawText(RenderTarget target, Font font, int width, int x, int y, byte mode, Label label) {
        if (font == null || font.image == null || font.glyphData == null || label.text == null) {
            // The null is cast to the device Font type to select the other drawText overload.
            Engine.drawText(target, (javax.microedition.lcdui.Font) null, width, x, y, mode, label);
            return;
        }
        short[] chars = label.text.chars;
        short cx = (short) (mode == 1 ? x - width / 2 : x);
        // Characters are read until the array ends or a zero code appears, each one used directly
        // as a glyph index.
        for (int i = 0; i < chars.length && chars[i] != 0; i++) {
            int glyph = chars[i];
            // Glyphs whose eight-short record lies past the table are skipped without moving cx;
            // drawGlyph returns the x for the next glyph.
            if ((glyph << 3) + 7 < font.glyphData.length) {
                cx = GameHelper.drawGlyph(font, target, glyph, cx, (short) y, true, (short) 0);
            }
        }
    }
}
