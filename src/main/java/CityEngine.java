/**
 * A static hub that the rest of the game calls into. It keeps global references to the running
 * application and its canvas, and offers small helpers over decks, cursors, clocks, panes, tile
 * grids, text buffers, streams and media players. Many helpers make a one-step state change and
 * then set a dirty flag or invalidate a widget, so the next repaint picks the change up. Shared
 * static state includes the per-thread lock counters (lockCounts, also reached as lockDepth), the
 * attribute table loaded on first use, the pending dialog vector and the audio manager created on
 * demand. Map helpers index tiles as row * 252 + column, treating the land as 252 cells wide.
 */
public final class CityEngine {

    public static simcitydeluxe midlet;

    public static simcitydeluxe game;

    public static simcitydeluxe host;

    public static simcitydeluxe app;

    public static simcitydeluxe display;

    public static simcitydeluxe context;

    public static simcitydeluxe stage;

    public static GameCanvas canvas;


    /**
     * Sixty-four flag words, the same length as sectionBanks and sectionSizes.
     */
    public static int[] sectionFlags = new int[64];

    /**
     * Spins until no other thread slot holds a count in lockCounts, then raises this thread's own
     * count. A thread that already holds counts may enter again, because its own slot is skipped
     * in the test.
     */
    public static void acquireMediaLock() {
        int slot = GameHelper.threadSlot(Thread.currentThread());
        while (true) {
            // The test for other holders and the increment share one synchronized block, so two
            // threads cannot both see the lock free and both take it.
            synchronized (CityEngine.lockCounts) {
                boolean free = true;
                for (int i = 0; i < CityEngine.lockCounts.length; i++) {
                    if (i != slot && CityEngine.lockCounts[i] > 0) {
                        free = false;
                    }
                }
                if (free) {
                    CityEngine.lockCounts[slot]++;
                    return;
                }
            }
            // The yield sits outside the synchronized block, so a waiting thread does not hold the
            // monitor while other threads run.
            Thread.yield();
        }
    }

    /**
     * Adds delta to the funds and books a negative delta into spent as a positive sum. For
     * example, delta -250 lowers amount by 250 and raises spent by 250, while a positive delta
     * never touches spent.
     */
    public static void adjust(int delta, Funds funds) {
        funds.amount += delta;
        if (delta < 0) {
            funds.spent -= delta;
        }
    }

    /**
     * Appends tail onto the end of text. Mind the argument order: the second buffer is the one
     * that changes.
     */
    public static void appendTo(TextBuffer tail, TextBuffer text) {
        text.append(tail);
    }

    /**
     * Only bit 1 (value 2) of symmetry matters. Symmetry 3 turns dy 5 into -5, while symmetry 1
     * keeps it at 5.
     */
    public static short applySymmetry(short dy, byte symmetry) {
        return (symmetry & 2) != 0 ? (short) -dy : dy;
    }

    public static void attachSpriteLayer(Icon slot, Icon icon, TileMap map) {
        slot.tiles = map;
        slot.setNode(icon);
    }

    /**
     * Ids fall into categories of sixteen, so id 37 is category 2. Negative ids give -1, which
     * countMatches never equates with a valid category.
     */
    public static byte categoryOf(byte id) {
        return id < 0 ? -1 : (byte) (id / 16);
    }

    /**
     * Succeeds when GameEngine.random(0, 100) rolls below percent, so a larger percent passes more
     * rolls.
     */
    public static boolean chance(int percent) {
        return GameEngine.random(0, 100) < percent;
    }

    /**
     * Counts the cards in deck slot deck that equal card, or, when exact is false, that share its
     * sixteen-id category. A missing deck counts 0. With any set the loop returns at the first
     * match, so the result is then 0 or 1.
     */
    public static int countMatches(byte card, int deck, boolean exact, boolean any, Attachment hand) {
        Deck d = hand.decks[deck];
        if (d == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < d.count; i++) {
            byte c = d.cards[i];
            if (c == card || !exact && categoryOf(c) == categoryOf(card)) {
                count++;
                if (any) {
                    return count;
                }
            }
        }
        return count;
    }

    /**
     * Opens the sink's resource from the classpath root and realizes a media player for it with
     * the sink's MIME type. On success the state becomes 200, the same code play writes before
     * calling in.
     */
    public static boolean createPlayer(Sink sink) {
        java.io.InputStream in = null;
        try {
            in = CityEngine.class.getResourceAsStream("/" + sink.name);
            if (in == null) {
                // A missing resource gives state 0 and false without raising retries. Only an
                // exception during create or realize counts as a retry.
                sink.state = 0;
                return false;
            }
            sink.player = javax.microedition.media.Manager.createPlayer(in, sink.mimeType);
            sink.player.realize();
            sink.state = 200;
            return true;
        } catch (Exception e) {
            try {
                if (sink.player != null) {
                    sink.player.close();
                }
                in.close();
            } catch (Exception closed) {
            }
            sink.player = null;
            sink.retries++;
            return false;
        }
    }

    /**
     * Prefers the live player's state. With no player it reports the code kept on the sink, which
     * is 200 after a successful create and 0 after a missing resource or releasePlayer.
     */
    public static int getState(Sink sink) {
        return sink.player != null ? sink.player.getState() : sink.state;
    }

    /**
     * Reads the day from the current screen's session, through its core and state clock.
     */
    public static int currentDay() {
        return CityEngine.game.currentScreen.session.core.state.clock.day;
    }

    /**
     * Inserts the player into the map's player queue, restarts it at phase 0 and then sets its
     * running state, which also marks it dirty.
     */
    public static void enter(Player2 player, boolean running, Map map) {
        GameHelper.insertIntoQueue(player, map.allPlayers);
        player.phase = 0;
        CityEngine.setRunning(player, running);
    }

    // the first region at or after map index `index`; a walking MapCursor moves past it (to -1 at the end, where an empty region comes back)
    public static Region getRegion(int index) {
        // The camera's map regions are searched, but positions use the width of getMapView's map,
        // the current core city's camera map.
        Camera camera = CityEngine.stage.host.context.currentSession.camera;
        int width = CityEngine.getMapView().width;
        Region found = null;
        // at starts at Integer.MAX_VALUE, so the first qualifying region always wins, and a later
        // one replaces it only when it lies strictly nearer.
        int at = Integer.MAX_VALUE;
        for (ChainNode node = camera.map.regions.head; node != null; node = node.next) {
            Region region = (Region) (Object) node;
            // Positions are row-major over the map width. For example, x 10, y 3 on a width of 252
            // gives 766, and only regions at or past index count.
            int position = region.x + region.y * width;
            if (position >= index && position < at) {
                at = position;
                found = region;
            }
        }
        // Only a cursor whose index equals the one asked for is moved on, to one past the found
        // position, so its next call starts after this region.
        if (MapCursor.last != null && MapCursor.last.index == index) {
            MapCursor.last.index = found == null ? -1 : at + 1;
        }
        // Returns a fresh empty Region rather than null when nothing lies at or past index.
        return found == null ? new Region() : found;
    }

    /**
     * The tier is the item id modulo 4: items 0-3 are tiers 0-3 and item 6 is tier 2. Negative ids
     * give -1.
     */
    public static byte getTier(byte item) {
        return item < 0 ? -1 : (byte) (item % 4);
    }

    /**
     * Binds the unit to one resource. The id also becomes the unit's mask, its chunk is loaded,
     * and the tile count and offset restart at 0.
     */
    public static void initUnit(int resourceId, Unit unit) {
        unit.mask = resourceId;
        unit.assets = GameHelper.loadChunk(resourceId);
        unit.tileCount = 0;
        unit.offset = 0;
    }

    /**
     * A null clock is inactive, and so is a running clock at speed 0, so speed 0 acts as a pause.
     */
    public static boolean isActive(Clock clock) {
        return clock != null && clock.running && clock.speed > 0;
    }

    /**
     * Null slots are skipped, and a single busy panel is enough to report blocked.
     */
    public static boolean isBlocked(SlotPanel[] slots) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].isBusy()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Since && binds tighter than ||, this is blocked while since is 0 or more, or while there are
     * entries and the effect is in a non-zero phase; applyPendingEffect sets that phase to 1.
     */
    public static boolean isBlocked(Slots slots) {
        return slots.since >= 0 || slots.count > 0 && slots.effect != null && slots.effect.phase != 0;
    }

    /**
     * Build mode covers core kinds 1 and 2 only.
     */
    public static boolean isBuildMode(AppCore core) {
        return core.kind == 1 || core.kind == 2;
    }

    /**
     * The block is anchored at its bottom-right corner and covers x from block.x - width + 1 up to
     * block.x, and likewise in y. With x 10 and width 3, columns 8, 9 and 10 are inside and 7 is
     * not.
     */
    public static boolean isInside(int x, int y, Block block) {
        return x > block.x - block.width && x <= block.x && y > block.y - block.height && y <= block.y;
    }

    public static boolean isLocked(Cursor cursor) {
        return cursor.mode != 0;
    }

    /**
     * Only bit 0 counts, so lock state 3 is locked and 2 is not.
     */
    public static boolean isLocked(int lockState) {
        return (lockState & 1) != 0;
    }

    /**
     * Takes attribute 0 of the player's type as a map id, then asks findUpgrade, in strict mode
     * from type 0 at level 0, for a type with that map id priced above the player's cost. The -1
     * result, meaning no such type exists, is what makes the player count as maxed.
     */
    public static boolean isMaxLevel(Player2 player) {
        return CityEngine.findUpgrade((byte) CityEngine.getAttribute(player.typeId, 0, false, false, player.canvas), (byte) 0, player.getCost(), 0, true, player.canvas) == -1;
    }

    /**
     * Special when the cursor kind is 6 or more, or when it has a target and is in mode 2, the
     * mode that confirm(column, row, cursor) sets.
     */
    public static boolean isSpecial(Cursor cursor) {
        return cursor.kind >= 6 || cursor.target != null && cursor.mode == 2;
    }

    /**
     * Adds font metrics entries 0 and 2 of the markup's font; preferredHeight multiplies this by
     * the line count.
     */
    public static short lineHeight(Animation animation) {
        return (short) (animation.markup.font.metrics[0] + animation.markup.font.metrics[2]);
    }

    /**
     * Treats cells as a bit set of 32 bits per int, so index 70 lives in word 2, bit 6. status
     * sets the bit and false clears it, and the other bits of that word are untouched. index must
     * be non-negative and inside the array's words.
     */
    public static void markCell(int index, boolean status, int[] cells) {
        if (status) {
            cells[index >> 5] |= 1 << (index & 31);
        } else {
            cells[index >> 5] &= ~(1 << (index & 31));
        }
    }

    /**
     * The owner, when present, is marked dirty too, so the owning view redraws with the pane.
     */
    public static void markDirty(Pane pane) {
        pane.dirty = true;
        if (pane.owner != null) {
            pane.owner.dirty = true;
        }
    }

    // fire with no tool at the cursor opens the build menu: its selector, the list of its options (fire on it runs command 1)
    public static void openSelection(StateView view) {
        // The toolbar shows the menu's selector itself, so key handling can recognise it by
        // comparing against menu.selector.
        Container items = view.toolbar.items = view.mainPanel.menu.selector;
        OptionContent content = (OptionContent) view.mainPanel.menu.content;
        // A negative choice is reset to the first, so the modulo-3 stepping in handlesKey starts
        // from a valid value.
        content.selection = content.selection < 0 ? 0 : content.selection;
        // setOpen places the selector on the HUD panel, unhides it and marks it active, which is
        // what isOpen then tests.
        CityEngine.setOpen(true, false, items);
        view.dirty = true;
    }

    /**
     * Marks the view dirty, then invalidates the current board and raises the repaint request
     * through refreshBoard.
     */
    public static void refresh(StateView view) {
        view.dirty = true;
        CityEngine.refreshBoard(CityEngine.display.current);
    }

    public static void refresh(boolean animated, TextField field) {
        if (field.widget != null) {
            field.widget.invalidate();
        }
        field.animated = animated;
    }

    /**
     * A null board still requests a repaint; only the invalidation is skipped.
     */
    public static void refreshBoard(Board board) {
        if (board != null) {
            board.invalidate();
        }
        CityEngine.midlet.repaintRequested = true;
    }

    /**
     * Seat is the slot id modulo 4, so slot 6 sits in seat 2.
     */
    public static int seatOf(Player2 player) {
        return player.slotId % 4;
    }

    public static void setCursor(boolean visible, boolean reset, Selector selector) {
        if (reset) {
            selector.index = 0;
        }
        if (selector.cell != null) {
            selector.cell.visible = visible;
        }
    }

    /**
     * A new layer restarts at state 0, and passing null clears the overlay's layer.
     */
    public static void setLayer(RenderLayer layer, Overlay overlay) {
        overlay.layer = layer;
        if (layer != null) {
            layer.state = 0;
        }
    }

    /**
     * Invalidates only on a real change, so setting the same value again costs no redraw.
     */
    public static void setSelected(boolean selected, ClippedNode button) {
        if (button.selected != selected) {
            button.selected = selected;
            button.invalidate();
        }
    }

    // the view centres on the cell rect: the same 16.16 map pixels as Core.moveTo
    public static void setView(int x, int y, int w, int h, boolean cache, boolean showCursor, boolean fromCache, Context context) {
        // cx and cy are twice the rect's centre minus one, which keeps half cells as integers. A
        // 1x1 rect at (10, 20) gives cx 20 and cy 40.
        int cx = 2 * x + w - 1;
        int cy = 2 * y + h - 1;
        // Isometric placement: screen x is (cx - cy) * 7 and y is (cx + cy) * 7 / 2, each shifted
        // into 16.16 fixed point. With cx 20 and cy 40 that is -140 << 16 and 210 << 16.
        context.targetX = (cx - cy) * 7 << 16;
        context.targetY = (cx + cy) * 7 / 2 << 16;
        // Without fromCache the position jumps straight to the target. With it, the current
        // position is kept and recorded as the start, and elapsed restarts at 0.
        if (!fromCache) {
            context.posX = context.targetX;
            context.posY = context.targetY;
        }
        context.startX = context.posX;
        context.startY = context.posY;
        context.elapsed = 0;
        context.followsCursor = showCursor;
        // flags holds cache in bit 0 and fromCache in bit 1.
        context.flags = (cache ? 1 : 0) | (fromCache ? 2 : 0);
    }

    /**
     * Reads the team's current or base table. base returns the raw entry; otherwise the team bonus
     * is added, so entry 5 with bonus 2 gives 7.
     */
    public static int strength(byte team, int kind, boolean base, boolean current, Roster roster) {
        int[] values = current ? roster.current[team] : roster.base[team];
        return base ? values[kind] : values[kind] + roster.bonus[team];
    }

    // a slot's badge as layoutPanel gives a header's: 2 all right, 3 playing, 4 wrong; a plain slot shows one while it is selected
    public static byte styleFor(byte rowState, boolean selected) {
        // Any row state other than 1, 2 or 4 falls back to the selection test, so state 3
        // unselected gives 0.
        return (byte) (rowState == 1 ? 2 : rowState == 2 ? 3 : rowState == 4 ? 4 : selected ? 1 : 0);
    }

    /**
     * Releasing only redraws the button and sends no answer.
     */
    public static void toggle(boolean on, Button button) {
        button.pressed = on;
        button.invalidate();
        // a page's (or the event popup's) button, pressed, answers it
        StateView view = CityEngine.host.current.state.mainView;
        // The answer is yes only when the pressed button is the main view's OK button; any other
        // pressed button answers no.
        if (on) {
            Core.answer(button == view.okButton, view);
        }
    }

    /**
     * Refuses when the view is already in that state, or when a switch is still pending because
     * nextState is non-zero, so a second request made before the first is taken is dropped.
     */
    public static boolean trySwitch(byte state, StateView view) {
        if (view.state == state || view.nextState != 0) {
            return false;
        }
        view.nextState = state;
        return true;
    }

    public static short[] charMap;
    public static int languageMask = 0x1fc;
    public static int maxPlayers = 4;

    /**
     * Repeated multiplication: power(10, 3) is 1000. An exponent of 0 or below gives 1, and large
     * results wrap in int arithmetic.
     */
    public static int power(int base, int exponent) {
        int result = 1;
        for (int i = 0; i < exponent; i++) {
            result *= base;
        }
        return result;
    }

    /**
     * Compact signed short. Any first byte other than -128 is the value itself (-127 to 127),
     * while -128 escapes to a following big-endian two-byte short, so bytes 0x80 0x01 0x2C read as
     * 300.
     */
    public static short readVarShort(Buffer buf) {
        byte first = GameHelper.readByte(buf.source);
        if (first != -128) {
            return first;
        }
        int high = GameHelper.readByte(buf.source) & 0xff;
        return (short) (high << 8 | GameHelper.readByte(buf.source) & 0xff);
    }

    public static void closeRange(Range range) {
        range.status = 0;
    }

    public static Scenario config() {
        return CityEngine.context.model.session.scenario;
    }

    /**
     * Copies the first count pairs into a fresh array, so later changes to the caller's array do
     * not reach the region, though the Pair objects themselves are shared.
     */
    public static void copyEntries(short from, short to, Pair[] pairs, int count, Region region) {
        region.from = from;
        region.to = to;
        region.steps = new Pair[count];
        System.arraycopy(pairs, 0, region.steps, 0, count);
        region.stepCount = count;
    }

    public static int getModifier(byte id, int index, boolean signed, boolean scaled, Attachment attachment) {
        return CityEngine.getAttribute(id, index, signed, scaled, attachment.canvas);
    }

    /**
     * Ids are grouped by threes: 0-2 form group 0 and 7 is in group 2. Division truncates toward
     * zero, so -1 also lands in group 0.
     */
    public static byte groupOf(byte id) {
        return (byte) (id / 3);
    }

    /**
     * A negative code from toCode means no transition and returns false; otherwise the code
     * becomes the handler's next state.
     */
    public static boolean handleDefaultAction(ActionState action) {
        byte next = action.toCode();
        if (next < 0) {
            return false;
        }
        action.target.handler.nextState = next;
        return true;
    }

    /**
     * Linear search up to text.length(); the first match wins and -1 means absent.
     */
    public static int indexOf(short ch, TextBuffer text) {
        for (int i = 0; i < text.length(); i++) {
            if (text.chars[i] == ch) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isCleared(Overlay overlay) {
        return overlay.cleared;
    }

    public static boolean isPanelVisible(Panel3 panel) {
        return panel.visible;
    }

    /**
     * True for a cursor no larger than one cell in either direction.
     */
    public static boolean isSingle(Cursor cursor) {
        return cursor.getWidth() <= 1 && GameHelper.cursorHeight(cursor) <= 1;
    }

    /**
     * Without a body the size is left unchanged, but the context is still marked ready. The height
     * reaches the body's bottom edge, so a body at y 10 with height 30 gives 40.
     */
    public static void layout(DrawContext view) {
        if (view.body != null) {
            view.width = view.body.width;
            view.height = (short) (view.body.y + view.body.height);
        }
        view.ready = true;
    }

    public static void layoutBoard(Board board) {
        GameHelper.invalidate(board);
    }

    public static void prepareSlots(SlotPanel panel) {
        for (int i = 0; i < panel.slots.length; i++) {
            if (panel.slots[i] == null) {
                panel.slots[i] = new Slot();
            }
        }
    }

    public static int selectedRow(Selection selection) {
        return selection.row;
    }

    public static int selectionMaxY(Selection selection) {
        return selection.maxY;
    }

    public static void setShown(boolean shown, Bar bar) {
        bar.shown = shown;
    }

    public static void setStyle(int style, Cell3 cell) {
        cell.style = (byte) style;
        cell.dirty = true;
    }

    /**
     * Starts the budget funds' clock and stamps its start in wall-clock milliseconds.
     */
    public static void startTimer() {
        Clock clock = GameHelper.getBudget().funds.clock;
        clock.running = true;
        clock.startTime = System.currentTimeMillis();
    }

    public static void updateEffect(boolean animate, Effect effect) {
        effect.dirty = true;
    }

    /**
     * Eight banks, the same count as bankData.
     */
    public static short[][] bankOffsets = new short[8][];

    public static int qualityLevel;

    /**
     * A negative slot starts the effect at frame 0, otherwise at its slot. Phase 1 is non-zero,
     * which isBlocked(Slots) reads as busy when this is the slots' effect and they hold entries.
     */
    public static void applyPendingEffect(Drawable drawable, Effect effect) {
        effect.frameIndex = effect.slot < 0 ? 0 : effect.slot;
        effect.phase = 1;
        GameHelper.markDirty(drawable);
    }

    /**
     * Adds the layer's target at most once, since indexOf guards against duplicates, and counts
     * it. The group is marked dirty even when nothing was added or the target is null.
     */
    public static void attachGroup(RenderLayer layer, Group group) {
        if (layer.target != null && group.items.indexOf(layer.target) < 0) {
            group.items.addElement(layer.target);
            group.count++;
        }
        group.dirty = true;
    }

    /**
     * Returns the first non-null chunk whose id equals entry, or null when none does.
     */
    public static Chunk chunkFor(int entry, Effect effect) {
        for (int i = 0; i < effect.chunks.length; i++) {
            Chunk chunk = effect.chunks[i];
            if (chunk != null && chunk.id == entry) {
                return chunk;
            }
        }
        return null;
    }

    public static void enterState(byte state, StateView view) {
        view.mode = state;
        view.refresh();
    }

    /**
     * Walks the map's regions in cursor order and returns the first one whose range covers (x, y),
     * or null. isWalkable treats that null as open ground.
     */
    public static Region findTile(int x, int y, Map map) {
        Cursor cursor = new Cursor(map.regions);
        while (Core.hasMore(cursor.elements)) {
            Region region = (Region) Ui.nextElement(cursor.elements);
            if (GameHelper.isInRange(x, y, region)) {
                return region;
            }
        }
        return null;
    }

    /**
     * Takes the child at the board's selected index by walking the sibling chain, which gives null
     * when the index runs past the last child.
     */
    public static Drawable focusedItem(Board board) {
        return getChild(board.selected, board);
    }

    public static Object getFrame(int index, Icon icon) {
        return getChild(index, icon);
    }

    /**
     * The selected column picks one row list, and that list's own selection is returned.
     */
    public static int getSelectedRow(GameState game) {
        return game.rows[game.columns.selected].selected;
    }

    /**
     * Row-major over the layer width, so width 20 with x 3 and y 2 reads index 43.
     */
    public static short getTile(int x, int y, Layer layer) {
        return layer.tiles[y * layer.width + x];
    }

    /**
     * Reads a fixed 252-wide grid of tile objects, where an empty cell reads as code 0.
     */
    public static short getTile(int x, int y, TileGrid grid) {
        return grid.tiles[y * 252 + x] == null ? 0 : grid.tiles[y * 252 + x].code;
    }

    public static short getTileX(PathWalker walker) {
        return walker.tileX;
    }

    /**
     * Three layers, tried in order: the popup, then the sub-menu, then the pane's focus grid.
     */
    public static boolean handlesKey(int key, Pane pane) {
        // Only the owner's dialog pane with a popup open takes this path, and it consumes every
        // key, even keys it ignores.
        if (pane != null && pane.owner != null && pane == pane.owner.dialog && pane.owner.popup != null) {
            // the city's open popup: left/right choose its button, fire answers with it, back answers no
            Container buttons = (Container) pane.owner.popup.buttons[0].parent;
            // Left and right are handed to the popup's button container, reusing the list
            // handler's arrow stepping.
            if (key == 3 || key == 4) {
                CityEngine.handlesKey(key, buttons);
            } else if (key == 5 || key == 6) {
                // Fire answers yes only while the first button is selected; back always answers
                // no.
                Core.answer(key == 5 && buttons.selection == 0, pane.owner);
            }
            return true;
        }
        // This path needs the pane's list to be the sub-menu's own selector and to be open,
        // meaning attached, visible and with children.
        if (pane != null && pane.subMenu != null && pane.items == pane.subMenu.selector && CityEngine.isOpen(pane.items)) {
            // the city's open sub-menu: the arrows step its choice (commands 10/11), fire acts on it (2), back closes it
            if (key == 5) {
                pane.owner.handleCommand(2);
            } else if (key == 6) {
                Ui.closeDialog(false, false, pane.owner);
                Ui.resumeGame(pane.owner);
            } else if (key >= 1 && key <= 4 && pane.items.childCount > 1) {
                // Odd keys (1 up, 3 left) send command 10 and even keys (2 down, 4 right) send 11.
                // The list then copies the sub-menu content's selection after the command has run.
                pane.owner.handleCommand(key % 2 == 1 ? 10 : 11);
                pane.items.selection = ((OptionContent) pane.subMenu.content).selection;
                pane.items.redraw();
            }
            return true;
        }
        // Otherwise only the four arrows move the pane's focus, and any other key returns false
        // for the caller to handle.
        if (pane == null || pane.focus == null) {
            return false;
        }
        Focus focus = pane.focus;
        switch (key) {
            case 1:
                focus.moveTo(focus.column, focus.row - 1);
                break;
            case 2:
                focus.moveTo(focus.column, focus.row + 1);
                break;
            case 3:
                focus.moveTo(focus.column - 1, focus.row);
                break;
            case 4:
                focus.moveTo(focus.column + 1, focus.row);
                break;
            default:
                return false;
        }
        // Marked dirty after any arrow, even when moveTo kept the focus at an edge.
        markDirty(pane);
        return true;
    }

    public static boolean hasPortrait(DrawContext context) {
        return context.header != null && context.header.image != null;
    }

    public static void invalidate(Widget widget) {
        widget.invalidate();
    }

    public static boolean isAttached(Widget widget) {
        return widget.parent != null;
    }

    public static boolean isComplete(Clock clock) {
        return clock.dayEnded;
    }

    /**
     * A negative deadline never finishes; otherwise the clock is finished once ticks reach it, for
     * example at deadline 10 with ticks 10.
     */
    public static boolean isFinished(Clock clock) {
        return clock.deadline >= 0 && clock.ticks >= clock.deadline;
    }

    /**
     * A range with no marks array is never full.
     */
    public static boolean isFull(Range range) {
        return range.marks != null && range.count >= range.marks.length;
    }

    /**
     * Compares only the high byte of kind against two fixed groups; the low byte is ignored.
     */
    public static boolean isPavedKind(int kind) {
        int group = kind & 0xff00;
        return group == 11264 || group == 11520;
    }

    public static boolean isPrimary(Cursor cursor) {
        return cursor.mode == 0;
    }

    public static boolean isReady(Target target) {
        return target != null && target.object != null && !target.object.isRemoved();
    }

    /**
     * Kinds out of range, negative ones included, read as 0 instead of failing.
     */
    public static int levelOf(byte kind, Player2 player) {
        return kind >= 0 && kind < player.loads.length ? player.loads[kind] : 0;
    }

    /**
     * One bit per kind, so kind 3 gives 8; kind must lie in 0-31 for a distinct bit.
     */
    public static int maskFor(byte kind) {
        return 1 << kind;
    }

    /**
     * Advances one node and returns its value. At the end both current and the result are null,
     * but a node holding a null value also returns null, so null alone does not prove the end.
     */
    public static Object nextEntry(ListCursor cursor) {
        cursor.current = cursor.next;
        if (cursor.current == null) {
            return null;
        }
        cursor.next = cursor.current.next;
        return cursor.current.value;
    }

    /**
     * The session is reached through the screen's parent container. Its clock stops only when
     * present, while the view is marked dirty either way.
     */
    public static void pause(StateView view) {
        Session session = ((Container) Ui.screen.parent).context.session;
        if (session.state != null && session.state.clock != null) {
            session.state.clock.running = false;
        }
        view.dirty = true;
    }

    // the board's queues hold the consumers computeBudget is walking through, and place() keeps no search state: nothing to clear
    public static void prepare(boolean clear, TaskBoard board) {
    }

    public static int random(int from, int to) {
        return GameEngine.random(from, to);
    }

    /**
     * Loops because a read may return fewer bytes than asked. An early end of stream leaves the
     * remaining bytes zero, and the array is always count long.
     */
    public static byte[] readBytes(java.io.InputStream in, int count) throws java.io.IOException {
        byte[] bytes = new byte[count];
        int done = 0;
        while (done < count) {
            int n = in.read(bytes, done, count - done);
            if (n < 0) {
                break;
            }
            done += n;
        }
        return bytes;
    }

    public static void refreshCell(Cell2 cell) {
        if (cell.source != null) {
            cell.data = cell.source.data;
        }
        cell.progress = 0;
    }

    /**
     * Removes only the first entry that is this same player object. Later entries shift down one,
     * size drops, and the freed last slot is nulled; with size 4 and a match at 1, two entries
     * move.
     */
    public static void removeFrom(Player2 player, ObjectQueue queue) {
        for (int i = 0; i < queue.size; i++) {
            if (queue.elements[i] == player) {
                System.arraycopy(queue.elements, i + 1, queue.elements, i, --queue.size - i);
                queue.elements[queue.size] = null;
                return;
            }
        }
    }

    public static byte selectedColumn(Selection selection) {
        return (byte) selection.coords[0];
    }

    public static void setLineStart(Deck deck, int line, int position) {
        deck.data[line * 3 + 1] = position;
    }

    public static void setRunning(Player2 player, boolean running) {
        player.state = (byte) (running ? 1 : 0);
        player.dirty = true;
    }

    public static void setSize(boolean pressed, boolean relayout, boolean redraw, Widget widget) {
        widget.pressed = pressed;
        if (relayout) {
            widget.refresh();
        }
        if (redraw) {
            widget.invalidate();
        }
    }

    /**
     * Replaces the top byte of cells[step] with flags and keeps the low 24 bits, so 0x00123456
     * with flags 5 becomes 0x05123456.
     */
    public static void setStepFlags(int step, byte flags, Game game) {
        int[] data = game.cells;
        data[step] = data[step] & 0xffffff | (flags & 0xff) << 24;
        game.dirty = true;
    }

    /**
     * Row-major on the 252-wide land, so row 2, column 5 writes index 509.
     */
    public static void setTile(short tile, int column, int row, boolean animated, Game game) {
        game.tiles[row * 252 + column] = tile;
        game.dirty = true;
    }

    /**
     * Indexes by the view's own width rather than by 252.
     */
    public static void setTile(short tile, int column, int row, boolean animated, MapView view) {
        view.cells[row * view.width + column] = tile;
        view.dirty = true;
    }

    /**
     * Builds one name per save slot, so slot 2 becomes "save2".
     */
    public static String storeName(int slot) {
        return "save" + slot;
    }

    /**
     * An end outside 0 to the length is clamped to the length, and a start past the end is clamped
     * to the end. The copy gets one extra trailing 0 slot, so start 2 and end 5 copy three chars
     * into a four-element array.
     */
    public static TextBuffer substring(int start, int end, TextBuffer text) {
        int length = GameHelper.lengthOf(text.chars);
        if (end < 0 || end > length) {
            end = length;
        }
        if (start > end) {
            start = end;
        }
        short[] chars = new short[end - start + 1];
        System.arraycopy(text.chars, start, chars, 0, end - start);
        return new TextBuffer(chars);
    }

    public static void updateDisplay(StateView view) {
        if (view != null) {
            view.refresh();
        }
    }

    /**
     * Big-endian, so 0x01020304 writes the bytes 1, 2, 3, 4 in that order, the same order
     * readShort reads.
     */
    public static void writeInt(int value, Stream stream) {
        GameHelper.writeByte((byte) (value >> 24), stream);
        GameHelper.writeByte((byte) (value >> 16), stream);
        GameHelper.writeByte((byte) (value >> 8), stream);
        GameHelper.writeByte((byte) value, stream);
    }


    /**
     * Built on the first getCachedPanel call and reused after that.
     */
    public static Grid2 cachedPanel;

    public static boolean customIndex = true;

    /**
     * queue() hands out this very vector, so every caller shares one dialog queue.
     */
    public static java.util.Vector pendingDialogs = new java.util.Vector();

    /**
     * Copies payload values from index onward into the start of the current game's cells and stops
     * when either runs out. Payload count 10 with index 4 and 100 cells fills cells 0-5.
     */
    public static void applyPayload(int index, IntList payload) {
        Game game = GameHelper.currentGame();
        for (int i = index; i < payload.count && i - index < game.cells.length; i++) {
            game.cells[i - index] = payload.values[i];
        }
        game.dirty = true;
    }

    public static int charWidth(short ch, boolean first, boolean last, Listener markup) {
        return GameHelper.getGlyphWidth(markup.font, ch, markup.plain, first, last, markup.table);
    }

    /**
     * Undoes one layer per call: first an active tool, then an overlay not yet cleared. It returns
     * false only when neither applied, leaving the key to the caller.
     */
    public static boolean closeOverlay(StateView view) {
        Overlay overlay = view.overlay;
        if (view.core.cursor.mode != 0) {
            // the back key first puts down the tool chosen from the build menu (a build type, query, the bulldozer)
            view.core.cursor.mode = 0;
            view.dirty = true;
            return true;
        }
        if (overlay == null || overlay.cleared) {
            return false;
        }
        // cleared stays true until attachOverlay adds the overlay again, so a second back press
        // falls through to false.
        overlay.cleared = true;
        overlay.count = 0;
        view.dirty = true;
        return true;
    }

    /**
     * Skips empty sizes, a missing image and missing graphics. The destination is offset by the
     * state's capacity and rectWidth, and getClipLeft subtracts that same capacity.
     */
    public static void drawClippedRegion(Canvas2 canvas, short x, short y, short srcX, short srcY, short w, short h, int transform, RenderState state) {
        if (w > 0 && h > 0 && canvas.image != null && state.graphics != null) {
            state.graphics.drawRegion(canvas.image, srcX, srcY, w, h, transform, x + state.capacity, y + state.rectWidth, 0);
        }
    }

    /**
     * Grows only when short of count and copies the old items to the front; it never shrinks. Five
     * items asked to hold 8 give an eight-slot array whose last three are null.
     */
    public static void ensureCapacity(short count, Board board) {
        if (board.items == null || board.items.length < count) {
            Drawable[] items = new Drawable[count];
            if (board.items != null) {
                System.arraycopy(board.items, 0, items, 0, board.items.length);
            }
            board.items = items;
        }
    }

    public static Range findRange() {
        return CityEngine.host.current.state.core.selection.range;
    }

    /**
     * Creates the shared grid once, then refreshes its sound flag on every call. A missing midlet
     * or missing settings counts as sound on.
     */
    public static Grid2 getCachedPanel() {
        if (CityEngine.cachedPanel == null) {
            CityEngine.cachedPanel = new Grid2(1);
        }
        // the sound choice (the prompt's and the options' toggle) as the pause/resume path reads it
        CityEngine.cachedPanel.sound = Engine.midlet == null || Engine.midlet.settings == null || Engine.midlet.settings.enabled;
        return CityEngine.cachedPanel;
    }

    public static Object getEntry(Stack stack) {
        return stack.current;
    }

    public static Object getNodeFrame(int index, ClippedNode node) {
        return getChild(index, node);
    }

    /**
     * The deck index wraps over the hand's deck count, so deck 9 with eight decks reads deck 1.
     */
    public static int getSpecialModifier(byte card, int deck, boolean exact, boolean any, Attachment attachment) {
        return CityEngine.countMatches(card, deck % attachment.decks.length, exact, any, attachment);
    }

    /**
     * x must also be below the width, so a large x does not wrap into the next row, and the index
     * bound guards a short cells array.
     */
    public static boolean hasObjectAt(int x, int y, MapView view) {
        int index = x + y * view.width;
        return x >= 0 && y >= 0 && x < view.width && index < view.cells.length && view.cells[index] != 0;
    }

    public static boolean isBusy(AppCore core) {
        return core.locked;
    }

    public static boolean isBusy(Attachment attachment) {
        return attachment.handler != null && attachment.handler.running;
    }

    public static boolean isBusy(Budget budget) {
        return budget.meter != null && budget.meter.active;
    }

    public static boolean isEnergyMode(AppCore core) {
        return core.metrics.link.mode == 2;
    }

    /**
     * Kind 1 always counts; kind 2 counts only past index 0.
     */
    public static boolean isMapSlot(byte kind, int index) {
        return kind == 1 || kind == 2 && index > 0;
    }

    public static boolean isRangeEmpty(Range range) {
        return range.count == 0;
    }

    public static boolean isWithering(Player2 player) {
        return player.state == 6;
    }

    /**
     * Draws visible children in sibling order, first child first, so later siblings paint over
     * earlier ones.
     */
    public static void paintItems(RenderState state, ClippedNode node) {
        for (Drawable child = node.childFirst; child != null; child = child.next) {
            if (!child.hidden) {
                child.draw(state);
            }
        }
    }

    public static int placementRule(byte type, int rule, boolean signed, boolean scaled, Attachment attachment) {
        return CityEngine.getModifier(type, rule, signed, scaled, attachment);
    }

    public static java.util.Vector queue() {
        return CityEngine.pendingDialogs;
    }

    /**
     * Passes high + 1 as the upper bound, one above what random(from, to) hands on unchanged.
     */
    public static int randomInt(int low, int high) {
        return GameEngine.random(low, high + 1);
    }

    public static short readCount(Buffer buffer) {
        return CityEngine.readShort(buffer.stream);
    }

    /**
     * Reads two big-endian bytes and advances the position by two, so 0xFF 0xFE reads as -2.
     */
    public static short readShort(Stream stream) {
        int hi = stream.data[stream.position++] & 0xff;
        int lo = stream.data[stream.position++] & 0xff;
        return (short) (hi << 8 | lo);
    }

    /**
     * The category wraps over the deck count. An empty slot, or an index at or past the deck's
     * count, gives -1. AppCore.join fills decks 4-10 with build types.
     */
    public static byte resolveBuildType(int category, int index, Attachment attachment) {
        Deck deck = attachment.decks[category % attachment.decks.length];
        return deck != null && index < deck.count ? deck.cards[index] : (byte) -1;
    }

    public static byte resolveMapId(int mapViewId, int side, Canvas2 canvas) {
        return (byte) CityEngine.getAttribute((byte) mapViewId, side, false, false, canvas);
    }

    public static void selectTab(byte tab, StateView view) {
        view.pageIndex = tab;
        view.dirty = true;
    }

    public static void setBusy(boolean busy, Drawable drawable) {
        drawable.busy = busy;
        drawable.invalidate();
    }

    public static void setBusy(boolean busy, Board board) {
        board.busy = busy;
        board.redraw = true;
    }

    public static void setBusy(boolean busy, Marker marker) {
        marker.busy = busy;
    }

    public static void setEnabled(boolean enabled, Drawable drawable) {
        drawable.enabled = enabled;
        drawable.invalidate();
    }

    /**
     * Only icons change frame; any other drawable just repaints.
     */
    public static void setFrame(int frame, Drawable drawable) {
        if (drawable instanceof Icon) {
            Ui.setFrame(frame, (Icon) drawable);
        } else {
            drawable.invalidate();
        }
    }

    /**
     * The tile table holds eight shorts per frame, so frame 3 reads width at 26 and height at 27.
     * A frame past the table keeps the old size but still records the index.
     */
    public static void setFrame(int frame, Effect effect) {
        effect.frameIndex = frame;
        if (effect.tiles != null && (frame << 3) + 3 < effect.tiles.frames.length) {
            effect.width = effect.tiles.frames[(frame << 3) + 2];
            effect.height = effect.tiles.frames[(frame << 3) + 3];
        }
    }

    public static void showSlotValue(byte kind, int value, int index, SlotPanel panel) {
        Slot slot = panel.slots[index];
        slot.kind = kind;
        slot.value = value;
        panel.busy = true;
    }

    public static void startScroll(Board board) {
        board.scrolling = true;
        board.scrollOffset = 0;
        board.time = System.currentTimeMillis();
    }

    public static void updateMode(Board board) {
        board.phase = 1;
        board.redraw = true;
    }

    public static boolean useCustomIndex() {
        return CityEngine.customIndex;
    }


    /**
     * Adds the bar only once, but it repaints whether or not it was new.
     */
    public static void addLayer(Bar2 bar, java.util.Vector layers) {
        if (!layers.contains(bar)) {
            layers.addElement(bar);
        }
        bar.invalidate();
    }

    public static void attachCamera(Camera camera, Ledger ledger) {
        camera.ledger = ledger;
    }

    /**
     * Walks index steps along the sibling chain and stops early at null, so an index past the end
     * gives null and an index of 0 or below gives the first child.
     */
    public static Drawable getChild(int index, ClippedNode node) {
        Drawable child = node.childFirst;
        for (int i = 0; i < index && child != null; i++) {
            child = child.next;
        }
        return child;
    }

    /**
     * Stores inclusive right and bottom edges, so x 10 with width 20 gives a right edge of 29.
     */
    public static void setClipRect(short x, short y, short width, short height, RenderLayer layer) {
        layer.bounds[0] = x;
        layer.bounds[1] = y;
        layer.bounds[2] = x + width - 1;
        layer.bounds[3] = y + height - 1;
    }


    public static void applyRule(int rule, Target target) {
        target.state = rule;
    }

    /**
     * Adds the overlay to the current display's layers once and makes it live again by clearing
     * the cleared flag that closeOverlay set.
     */
    public static void attachOverlay(Overlay overlay) {
        java.util.Vector layers = CityEngine.display.current.layers;
        if (!layers.contains(overlay)) {
            layers.addElement(overlay);
        }
        overlay.cleared = false;
    }

    public static Cell getSelectedCell(AppCore core) {
        return core.camera != null ? core.camera.cell : null;
    }

    /**
     * One counter per thread slot, eight slots in all. acquireMediaLock and lock both count here,
     * lock through the lockDepth alias.
     */
    public static int[] lockCounts = new int[8];
    /**
     * parseLocale maps these codes to 2-8 in this order and leaves 1 for anything unknown;
     * languageIndex picks among them by bit.
     */
    public static String[] localeCodes = {"en", "fr", "de", "it", "es", "pt", "nl"};
    public static Environment environment;

    public static void applyEffect(int mode, Effect effect) {
        GameHelper.setEffectMode(mode, effect);
        GameHelper.markDirty(effect);
    }

    public static void attach(Drawable child, Container parent) {
        parent.addChild(child);
        GameHelper.markDirty(parent);
    }

    public static int capacityOf(byte slot, Player2 player) {
        return player.slots[slot];
    }

    public static int cellState(Cell2 cell) {
        return cell.kind;
    }

    public static void releaseCell(Cell2 cell) {
        cell.data = null;
        cell.kind = 0;
        cell.progress = 0;
    }

    /**
     * Unlike releaseCell, this keeps data and kind and resets only progress and the two flags.
     */
    public static void resetCell(Cell2 cell) {
        cell.progress = 0;
        cell.flagged = false;
        cell.autoRefresh = false;
    }

    /**
     * Close errors are swallowed. Input and position are reset either way, so openChunk starts
     * fresh.
     */
    public static void closeChunk(DataFile file) {
        if (file.input != null) {
            try {
                file.input.close();
            } catch (java.io.IOException e) {
            }
            file.input = null;
        }
        file.position = 0;
    }

    public static City currentCity() {
        return CityEngine.context.current.world.city;
    }

    /**
     * Hands the event to the node's parent. A missing parent, or a node that is its own parent,
     * returns false instead of looping.
     */
    public static boolean dispatchEvent(Drawable source, int event, int value, ClippedNode node) {
        ClippedNode parent = node.parent;
        return parent != null && parent != node && parent.handleKey(source, event, value);
    }

    // the clip's left edge where the drawing is translated to (ClippedNode)
    public static short getClipLeft(RenderState state) {
        // Also the inverse of the capacity offset that drawClippedRegion adds to x.
        return (short) (state.cursorX - state.capacity);
    }

    public static Environment getEnvironment() {
        if (environment == null) {
            environment = new Environment();
        }
        return environment;
    }

    /**
     * data[3] holds the frame count, so with 4 frames frame 9 wraps to 1. A count of 0 or below
     * leaves the frame unwrapped.
     */
    public static int getFrameIndex(int frame, short[] data) {
        int frames = data[3];
        return frames > 0 ? frame % frames : frame;
    }

    public static int getOptionIndex(int option, StateView view) {
        return option < 0 ? 0 : option;
    }

    /**
     * Keys out of range read -127 instead of failing; valueAt below does no such check.
     */
    public static int getSetting(int key, Clock clock) {
        int[] values = clock.values;
        return key >= 0 && key < values.length ? values[key] : -127;
    }

    public static int valueAt(int index, Clock clock) {
        return clock.values[index];
    }

    public static boolean hasBadge(StateView view) {
        return view.badge != null;
    }

    public static boolean hasResult() {
        return GameHelper.currentSelection().result != 9;
    }

    public static void initBox(int titleId, int titleOffset, int textId, int textOffset, Unit unit) {
        unit.titleId = titleId;
        unit.textId = textId;
        unit.offset = titleOffset;
        unit.offset2 = textOffset;
        unit.titleAssets = GameHelper.loadChunk(titleId);
        unit.textAssets = GameHelper.loadChunk(textId);
    }

    /**
     * The header's offset becomes the body's bottom edge, and dirty is cleared even when either
     * part is missing.
     */
    public static void initText(DrawContext context) {
        if (context.header != null && context.body != null) {
            context.header.offset = (short) (context.body.y + context.body.height);
        }
        context.dirty = false;
    }

    public static boolean isCached(Buffer buffer) {
        return CityEngine.game.loadedBuffers.contains(buffer);
    }

    // a building at its last growing state (5) with its growth complete; a finished one (9, 11) is not mature again
    public static boolean isMature(Player2 player) {
        return player.state == 5 && player.counter >= 100;
    }

    public static boolean isNumbered(Cursor cursor) {
        return cursor.kind >= 1 && cursor.kind <= 4;
    }

    public static boolean isSecondary(Cursor cursor) {
        return cursor.mode == 1;
    }

    /**
     * The visible area is half-open from the motion position across the view's size, so posX 100
     * with width 50 accepts x from 100 to 149.
     */
    public static boolean isOnScreen(int x, int y, MapView view) {
        Context motion = view.motion;
        return x >= motion.posX && y >= motion.posY && x < motion.posX + view.width && y < motion.posY + view.height;
    }

    /**
     * Open means attached to a parent, not hidden and holding at least one child; setOpen switches
     * the first two.
     */
    public static boolean isOpen(Container container) {
        return container != null && !container.hidden && container.parent != null && container.childCount > 0;
    }

    /**
     * The selected index wraps over the enabled array, and the channel counts as paused when that
     * slot is disabled.
     */
    public static boolean isPaused(ChannelData channel) {
        return !channel.enabled[channel.selected % channel.enabled.length];
    }

    public static Menu menu() {
        return CityEngine.app.current.menu;
    }

    /**
     * Marks dirty once at the old position and once at the new one.
     */
    public static void moveObject(short x, short y, ClippedNode node) {
        GameHelper.markDirty(node);
        node.x = x;
        node.y = y;
        GameHelper.markDirty(node);
    }

    public static TaskHandler progress() {
        return ((Container) Ui.screen.parent).context.session.state.item;
    }

    public static void redraw(boolean full, boolean animate, Region region) {
        region.mode = full ? 1 : 0;
        CityEngine.display.current.dirty = true;
    }

    public static void reset() {
        Selection selection = GameHelper.currentSelection();
        selection.count = 0;
        selection.step = 0;
        selection.valid = false;
    }

    /**
     * Resets every cell to -1, -1 with no cost, count or occupant, and bumps generation, the
     * counter that resetGrid, refreshGrid and clearArea each raise.
     */
    public static void resetGrid(Grid grid) {
        for (int i = 0; i < grid.cells.length; i++) {
            grid.cells[i].reset();
        }
        grid.generation++;
    }

    public static void resetStatus(Board board) {
        board.busy = false;
        board.pendingAction = 0;
        GameHelper.markDirty(board);
    }

    public static int selectionMinX(Selection selection) {
        return selection.minX;
    }

    public static void setColor(int red, int green, int blue, RenderState state) {
        if (state.graphics != null) {
            state.graphics.setColor(red, green, blue);
        }
    }

    /**
     * Zeroes ticks and advances the phase, so the tick count that isFinished tests restarts for
     * the new round.
     */
    public static void skipRound() {
        GameState state = ((Container) Ui.screen.parent).context.session.state;
        state.clock.ticks = 0;
        state.clock.phase++;
    }

    public static void startMove(PathWalker walker) {
        walker.moving = true;
        walker.progress = 0;
        walker.dirty = true;
    }

    public static void startTicker(Animation label, ClippedNode content, int speed, int step, int delay, Board board) {
        board.scrollOffset = 0;
        board.scrolling = label.width > content.width;
        GameHelper.markDirty(board);
    }

    /**
     * signed adds a '+' only to positive values, so 5 becomes "+5"; zero and negatives get no
     * plus.
     */
    public static TextBuffer textFor(int value, boolean signed) {
        TextBuffer text = new TextBuffer(value);
        if (signed && value > 0) {
            TextBuffer plus = new TextBuffer('+');
            plus.append(text);
            return plus;
        }
        return text;
    }

    public static short tileAt(int x, int y, Game game) {
        return game.tiles[x + y * 252];
    }

    /**
     * A negative value leaves initial alone. The counter always takes the gauge level shifted
     * right 16, so 0x28000 gives 2.
     */
    public static void updateState(int value, Trigger trigger) {
        if (value >= 0) {
            trigger.initial = value;
        }
        trigger.counter.value = trigger.gauge.level >> 16;
    }

    public static void notifyPanel(DelegatingView panel, Context context) {
        if (panel != null && panel.delegate != null) {
            panel.dispatchEvent(context.mode, context.flags);
        }
    }


    /**
     * Steps once along the heading and asks whether a road lies there; step packs the column high
     * and the row low, as Cell.move reads it.
     */
    public static boolean canGoStraight(byte heading, short x, short y) {
        int ahead = GameHelper.step(heading, x, y);
        return GameHelper.isRoadAt(ahead >> 16, (short) ahead);
    }

    /**
     * The same array object as lockCounts, so counts made through lock() are seen by
     * acquireMediaLock.
     */
    public static int[] lockDepth = CityEngine.lockCounts;

    public static int countUnits(byte side, Player2 owner) {
        return owner.counters[side];
    }

    public static Object getObjectAt(int x, int y, MapView view) {
        return Ui.objectAt(x, y, Ui.getMap());
    }

    /**
     * Returns a pixel width, not text: the first count chars, with trailing spaces dropped when
     * trim is set, measured by the font. With count 5 over "ab   " and trim, only "ab" is
     * measured.
     */
    public static int substring(TextBuffer text, int count, boolean trim, TextFont font) {
        int end = count;
        while (trim && end > 0 && text.chars[end - 1] == ' ') {
            end--;
        }
        char[] chars = new char[end];
        for (int i = 0; i < end; i++) {
            chars[i] = (char) text.chars[i];
        }
        return font.font.charsWidth(chars, 0, end);
    }

    public static boolean isCleared(short tile) {
        return (tile & 0xff) == 0;
    }


    public static void openMenu(int type, Menu menu) {
        menu.type = (byte) type;
        GameHelper.loadMenu(menu);
        Ui.openMenu(menu);
    }

    public static boolean isIdle(Stats stats) {
        return stats.userStatus == null || stats.userStatus.getStatus() == 0;
    }

    public static boolean hasPending(Budget budget) {
        return isBusy(budget);
    }

    public static byte[][] bankData = new byte[8][];
    public static byte[] sectionBanks = new byte[64];
    public static short locale;
    public static byte[] scratch = new byte[16];
    public static final int unset = Integer.MIN_VALUE;
    /**
     * 256 types by 16 entries, filled on the first getAttribute call.
     */
    public static int[][] attributes;

    /**
     * Adds one to the first slot that either holds this item or is empty (count 0), whichever
     * comes first. With no such slot the item is not added.
     */
    public static void addItem(byte item, Inventory inventory) {
        for (int i = 0; i < inventory.items.length; i++) {
            if (inventory.items[i] == item || inventory.counts[i] == 0) {
                inventory.items[i] = item;
                inventory.counts[i]++;
                return;
            }
        }
    }

    /**
     * spent is kept at 0 or above. percent is spent * 100 / total in integer division, and 0 when
     * total is not positive, so spent 37 of 120 gives 30.
     */
    public static void advanceTimer(int amount, Cache cache) {
        cache.spent += amount;
        if (cache.spent < 0) {
            cache.spent = 0;
        }
        cache.percent = cache.total > 0 ? cache.spent * 100 / cache.total : 0;
    }

    /**
     * A doubly linked append; an empty list also takes the node as its head.
     */
    public static void appendRegion(Region region, EntryList list) {
        ListNode node = new ListNode();
        node.value = region;
        node.previous = list.tail;
        if (list.tail != null) {
            list.tail.next = node;
        } else {
            list.head = node;
        }
        list.tail = node;
        list.count++;
    }

    public static void attachEffect(Effect effect, ViewModel model) {
        if (effect != null && model.board != null) {
            effect.setParent(model.board);
            model.board.invalidate();
        }
    }

    /**
     * Space and tab give 0x08, line feed and carriage return 0x10, hyphen and slash 0x04, and the
     * 0 terminator 0x20. Any other char gives 0.
     */
    public static int charFlags(short ch) {
        int flags = 0;
        if (ch == 32 || ch == 9) {
            flags |= 0x08;
        }
        if (ch == 10 || ch == 13) {
            flags |= 0x10;
        }
        if (ch == 45 || ch == 47) {
            flags |= 0x04;
        }
        if (ch == 0) {
            flags |= 0x20;
        }
        return flags;
    }

    public static boolean hasFlag(int flags, int mask) {
        return (flags & mask) != 0;
    }

    /**
     * All mask bits must be set within status alone or within state alone; bits split across the
     * two fail.
     */
    public static boolean hasFlag(int mask, Clock clock) {
        return (clock.status & mask) == mask || (clock.state & mask) == mask;
    }

    /**
     * Stops at the grid's end even when length reaches past it, and the cells keep their position
     * and count.
     */
    public static void clearArea(int start, int length, Grid grid) {
        for (int i = start; i < start + length && i < grid.cells.length; i++) {
            grid.cells[i].occupant = null;
            grid.cells[i].cost = 0;
        }
        grid.generation++;
    }

    /**
     * Clears bit value 2 of the view flags. keepOpen keeps the popup and the modal state.
     */
    public static void close(boolean keepOpen, StateView view) {
        view.flags &= ~2;
        if (!keepOpen) {
            view.popup = null;
            view.modal = false;
        }
        view.dirty = true;
    }

    public static void closeStream(Stream stream) {
        GameHelper.closeStream(stream);
    }

    /**
     * Commits the cursor by copying x and y into posX and posY, then repaints the label.
     */
    public static void commit(ControlBar bar) {
        if (bar.cursor != null) {
            bar.cursor.posX = bar.cursor.x;
            bar.cursor.posY = bar.cursor.y;
        }
        if (bar.label != null) {
            bar.label.invalidate();
        }
    }

    public static void commit(StateView view) {
        view.flags &= ~1;
        view.phase = 0;
        view.repaint(-84);
    }

    public static void complete(Player2 player, int value) {
        player.tag += value;
        player.dirty = true;
        GameHelper.notifyChanged(true, player);
    }

    /**
     * The lowest bottom edge among visible children, or 0 when none is visible.
     */
    public static int contentHeight(Board board) {
        int h = 0;
        for (int i = 0; i < board.childCount; i++) {
            Widget child = board.children[i];
            if (!child.hidden && child.y + child.height > h) {
                h = child.y + child.height;
            }
        }
        return h;
    }

    public static void detachOverlay(ClippedNode parent, Overlay overlay) {
        overlay.setParent((ClippedNode) null);
        if (parent != null) {
            parent.invalidate();
        }
    }

    public static void dismiss(LayoutHolder holder) {
        holder.visible = false;
        holder.screen = null;
    }

    /**
     * Bytes are stored signed. An unsigned read masks to 0-255 and scaled multiplies by ten, so
     * byte -56 reads -56 signed, 200 unsigned and 2000 unsigned and scaled.
     */
    public static int getAttribute(byte id, int index, boolean signed, boolean scaled, Canvas2 canvas) {
        if (attributes == null) {
            attributes = new int[256][16];
            // Reads 16 bytes per type until the file runs short; types past the end stay 0.
            Stream stream = new Stream("/attributes.bin");
            for (int type = 0; type < 256 && stream.position + 16 <= stream.length; type++) {
                for (int i = 0; i < 16; i++) {
                    attributes[type][i] = stream.data[stream.position++];
                }
            }
        }
        // id and index are masked, so any byte id and any index land inside the table.
        int value = attributes[id & 0xff][index & 15];
        if (!signed) {
            value &= 0xff;
        }
        return scaled ? value * 10 : value;
    }

    /**
     * Scans types upward from from for the first whose attribute 0 equals mapId, whose price is
     * above cost and whose attribute 1 is at least level. When nothing matches it gives -1 in
     * strict mode, else from itself.
     */
    public static byte findUpgrade(byte mapId, byte from, int cost, int level, boolean strict, Canvas2 canvas) {
        for (int type = from & 0xff; type < 256; type++) {
            if (getAttribute((byte) type, 0, false, false, canvas) == (mapId & 0xff) && GameHelper.priceOf((byte) type, canvas) > cost
                    && getAttribute((byte) type, 1, false, false, canvas) >= level) {
                return (byte) type;
            }
        }
        return strict ? (byte) -1 : from;
    }

    /**
     * A local finish credits the camera's stats with 2 for a special finish and 1 otherwise. The
     * player then returns to state 0 and its effects are applied with false.
     */
    public static void finishLocal(Player2 player, boolean special, boolean local, Camera camera) {
        if (local && camera.stats != null) {
            camera.stats.bonus += special ? 2 : 1;
        }
        player.state = 0;
        player.applyEffects(false);
        GameHelper.notifyChanged(false, player);
    }

    /**
     * getRegion also advances MapCursor.last when its index equals lot. keep preserves the state,
     * otherwise the state becomes 0, and effects get true only for a kept, non-special finish.
     */
    public static void finishRemote(int slot, int lot, boolean keep, boolean special, WorldMap world) {
        Region region = CityEngine.getRegion(lot);
        if (region != null && region.isPlayer()) {
            Player2 player = (Player2) region;
            player.state = keep ? player.state : 0;
            player.tag = slot;
            player.applyEffects(!special && keep);
        }
    }

    /**
     * The AudioManager constructor also registers itself here when the field is empty, so the
     * first manager built is the one kept.
     */
    public static AudioManager audioManager;

    public static AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = new AudioManager();
        }
        return audioManager;
    }

    /**
     * Moves pending into current and advances pending; at the end both are null and null is
     * returned.
     */
    public static Object getNext(Cursor cursor) {
        ChainNode node = cursor.pending;
        cursor.current = node;
        cursor.pending = node != null ? node.next : null;
        return node;
    }

    public static boolean hasCards(Deck deck) {
        return GameHelper.isReady(deck);
    }

    public static boolean isAlternate(AppCore core) {
        return core != null && core.orientation != 0;
    }

    public static boolean isAlternate(Clock clock) {
        return clock.mode == 1;
    }

    public static boolean isEventActive(Game game) {
        return game != null && game.phase != 0 && !game.complete;
    }

    public static boolean isLand(Cell cell) {
        return cell != null && GameHelper.isLand(cell.column, cell.row);
    }

    public static boolean isRanged(Cursor cursor) {
        return cursor.width > 1 || cursor.height > 1;
    }

    /**
     * Settled when each non-null layer's alpha has reached its target; a null or empty array
     * counts as settled.
     */
    public static boolean isSettled(Layer[] layers) {
        for (int i = 0; layers != null && i < layers.length; i++) {
            if (layers[i] != null && layers[i].alpha != layers[i].targetAlpha) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts only this thread's slot, without waiting for other slots.
     */
    public static void lock() {
        int slot = GameHelper.threadSlot(Thread.currentThread());
        lockDepth[slot]++;
    }

    /**
     * Chars from 256 up become '?' (63); lower values, negatives included, pass through.
     */
    public static short mapChar(short ch) {
        return ch < 256 ? ch : 63;
    }

    public static Object[] newArray(int size) {
        return new Object[size];
    }

    /**
     * Closes any open input first, then opens the resource "/" + name + "." + chunk. A missing
     * resource gives length 0, and available() is taken as the length.
     */
    public static void openChunk(int chunk, DataFile file) {
        try {
            if (file.input != null) {
                file.input.close();
            }
            file.input = CityEngine.class.getResourceAsStream("/" + file.name + "." + chunk);
            file.length = file.input != null ? file.input.available() : 0;
        } catch (java.io.IOException e) {
            file.length = 0;
        }
        file.position = 0;
    }

    /**
     * Loads the part from "/slot.part" into a new stream, moves its data over, and resets
     * consumption while recording the part number and load flag.
     */
    public static void openPart(int part, Stream stream) {
        Stream next = new Stream("/" + stream.slot + "." + part);
        stream.setData(next.data, next.length);
        stream.consumed = 0;
        stream.index = part;
        stream.loaded = next.loaded;
    }

    public static void postEvent(int event, Effect queue) {
        queue.phase = event;
        queue.dirty = true;
    }

    public static short preferredHeight(Animation animation) {
        return (short) (animation.lineCount * lineHeight(animation));
    }

    /**
     * Builds one UI node from the buffer's tag byte.
     */
    public static Object readValue(byte kind, boolean load, Buffer buffer) {
        byte tag = GameHelper.readByte(buffer.source);
        // Tag 9 is a back-reference: a var-short index into the buffer's shared data table. A
        // byte[] entry is parsed into a tree on first use and stored back, so later references get
        // the parsed object.
        if (tag == 9) {
            int entry = CityEngine.readVarShort(buffer);
            if (buffer.data[entry] instanceof byte[]) {
                buffer.data[entry] = GameHelper.parseTree((byte[]) buffer.data[entry], buffer.data);
            }
            return buffer.data[entry];
        }
        // Other tags build a new node of the matching type, with unknown tags giving a plain
        // ClippedNode, and the node reads its own fields only when load is set.
        ClippedNode node = tag == 1 ? new Container() : tag == 2 ? new TextLabel() : tag == 3 ? new ListItem() : tag == 4 ? new ImagePanel() : tag == 5 ? new Panel() : tag == 6 ? new Icon() : tag == 7 ? new Board() : tag == 8 ? new FrameBox() : tag == 10 ? new Marker() : new ClippedNode();
        if (load) {
            node.load(buffer);
        }
        return node;
    }

    public static void refreshGrid(Grid grid) {
        for (int i = 0; i < grid.cells.length; i++) {
            grid.cells[i].count = 0;
        }
        grid.generation++;
    }

    public static void refreshModel(ViewModel model) {
        GameHelper.refreshModel(model);
    }

    public static void refreshPanel(Panel2 panel) {
        panel.invalidate();
    }

    public static void release(Pane pane) {
        pane.dirty = true;
        pane.count = 0;
        if (pane.items != null) {
            pane.items.selection = 0;
        }
    }

    public static void release(Request request) {
        if (request == null) {
            return;
        }
        if (request.header != null) {
            GameHelper.release(request.header.data);
        }
        if (request.body != null) {
            GameHelper.release(request.body.data);
        }
        GameHelper.release(request.footer);
        request.target = null;
    }

    /**
     * Close errors are ignored. The sink always ends with no player and state 0, which getState
     * then reports.
     */
    public static void releasePlayer(Sink sink) {
        try {
            if (sink.player != null) {
                sink.player.close();
            }
        } catch (Exception e) {
        }
        sink.player = null;
        sink.state = 0;
    }

    public static Board rootView() {
        return Engine.midlet.root;
    }

    public static Grid2 scenario() {
        return CityEngine.context.model.state.city.grid;
    }

    /**
     * The scroll target is the selected item's y, and scrolling stays on only while target and
     * offset differ. An out-of-range selection changes nothing.
     */
    public static void scrollToSelection(StateView view) {
        Container items = view.toolbar.items;
        if (items.selection >= 0 && items.selection < items.childCount) {
            Widget item = items.children[items.selection];
            items.scrollTarget = item.y;
            items.scrolling = items.scrollTarget != items.scrollOffset;
        }
    }

    /**
     * The target handles the event first; its parent also gets it through handleKey, but only when
     * the source is a Drawable.
     */
    public static void sendMessage(Widget target, int event, int value, Widget source) {
        target.handleEvent(event, value);
        if (target.parent != null && source instanceof Drawable) {
            target.parent.handleKey((Drawable) source, event, value);
        }
    }

    /**
     * Signal 0 advances progress by step, 2 counts remaining down, and any other signal counts a
     * tick.
     */
    public static void sendSignal(byte signal, ChannelData channel) {
        switch (signal) {
            case 0:
                channel.progress += channel.step;
                break;
            case 2:
                channel.remaining--;
                break;
            default:
                channel.ticks++;
                break;
        }
    }

    public static void setCaption(TextBuffer text, ViewModel model) {
        GameHelper.setCaption(text, model);
    }

    /**
     * active latches: setting dirty turns it on, and clearing dirty leaves it as it was.
     */
    public static void setDirty(boolean dirty, Stream stream) {
        stream.dirty = dirty;
        stream.active = dirty || stream.active;
    }

    public static void setFlag(int index, boolean set, int[] flags) {
        markCell(index, set, flags);
    }

    /**
     * Returns early for null, or when hidden already equals !visible so there is nothing to
     * change. A Drawable is marked dirty before its visibility flips.
     */
    public static void setVisible(boolean visible, Widget widget) {
        if (widget == null || widget.hidden != visible) {
            return;
        }
        if (widget instanceof Drawable) {
            GameHelper.markDirty((Drawable) widget);
        }
        widget.hidden = !visible;
        widget.invalidate();
    }

    public static void showOverlay(Overlay overlay, Unit unit) {
        if (overlay != null) {
            overlay.content = unit;
            setVisible(true, overlay);
        }
    }

    /**
     * Writes four big-endian bytes at the file's chunk offset, the same byte order as writeInt.
     */
    public static void storeChecksum(int checksum, DataFile file) {
        int at = file.chunk;
        file.data[at] = (byte) (checksum >> 24);
        file.data[at + 1] = (byte) (checksum >> 16);
        file.data[at + 2] = (byte) (checksum >> 8);
        file.data[at + 3] = (byte) checksum;
    }

    /**
     * Key 1 maps to direction 0, 4 to 1, 2 to 2 and 3 to 3, so with 1 up, 2 down, 3 left and 4
     * right the directions run clockwise from up. Any other key gives -1, which Cell.move rejects.
     */
    public static byte toDirection(int key) {
        switch (key) {
            case 1: return 0;
            case 4: return 1;
            case 2: return 2;
            case 3: return 3;
            default: return -1;
        }
    }

    public static void updateCursor(Cursor cursor) {
        GameHelper.updateCursor(cursor);
    }

    public static void updateLinked(StateView view) {
        view.linked = view.link;
        view.repaint(-84);
    }


    /**
     * Clears every slot holding this sink, duplicates included, and zeroes their last-used stamps;
     * the player itself is left open.
     */
    public static void detachPlayer(Sink sink, AudioManager manager) {
        for (int i = 0; i < manager.players.length; i++) {
            if (manager.players[i] == sink) {
                manager.players[i] = null;
                manager.lastUsed[i] = 0;
            }
        }
    }

    public static boolean hasSelection(Selection selection) {
        return selection != null && selection.valid;
    }


    /**
     * All four must hold: the grid is enabled, the grid is not locked, the cell is on the map, and
     * the control bar's cursor is in mode 0.
     */
    public static boolean canPlace(int column, int row, Grid2 target, ControlBar controls) {
        return target.enabled && !target.locked && GameEngine.isOnMap(column, row) && !CityEngine.isLocked(controls.cursor);
    }

    /**
     * mask picks decks by bit, so 0b101 counts decks 0 and 2. With any set it returns at the first
     * deck that has a match.
     */
    public static int countLinked(byte card, int mask, boolean exact, boolean any, Attachment hand) {
        int count = 0;
        for (int deck = 0; deck < hand.decks.length; deck++) {
            if ((mask & 1 << deck) != 0) {
                count += CityEngine.countMatches(card, deck, exact, any, hand);
                if (any && count > 0) {
                    return count;
                }
            }
        }
        return count;
    }

    /**
     * Keeps the latest event and gathers every event seen as one bit each, so events 1 then 4
     * leave events at 0x12.
     */
    public static void notifyTracker(int event, Tile2 tracker) {
        tracker.event = event;
        tracker.events |= 1 << event;
    }

    public static boolean isEnabled(int flag) {
        return flag != 0;
    }

    public static int[] sectionSizes = new int[64];

    public static byte[] channelModes = {0, 1, 2};

    public static Settings defaults = new Settings();

    public static Selection activeSelection() {
        return CityEngine.context.current.core.city.selection;
    }

    public static void addLoad(byte slot, int amount, Player2 player) {
        player.loads[slot] += amount;
        player.dirty = true;
    }

    /**
     * Walks to the last node from the one given and links a new node after it, so the node passed
     * in is never replaced.
     */
    public static void appendToList(ListNode list, TileSlot slot) {
        ListNode node = new ListNode();
        node.value = slot;
        while (list.next != null) {
            list = list.next;
        }
        list.next = node;
        node.previous = list;
    }

    public static void applyStats(Stats stats, ViewModel model) {
        model.count = stats.used;
        model.row = stats.level;
        model.state = (short) stats.nextState;
    }

    /**
     * Lays items out left to right from x 0 by adding up widths and keeps each y; null entries
     * take no space. Widths 10 and 20 put the items at 0 and 10.
     */
    public static void arrange(boolean animate, ImagePanel[] items) {
        short x = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                items[i].moveTo(x, items[i].y);
                x += items[i].width;
            }
        }
    }

    public static void assign(Player2 player, Target target) {
        if (target != null) {
            player.tileX = target.column;
            player.tileY = target.row;
            player.dirty = true;
        }
    }

    /**
     * (heading + 1) & 3 is the next direction clockwise in toDirection's order, wrapping 3 to 0.
     */
    public static boolean canTurnRight(byte heading, short x, short y) {
        int right = GameHelper.step((byte) ((heading + 1) & 3), x, y);
        return GameHelper.isRoadAt(right >> 16, (short) right);
    }

    public static Drawable childAt(int index, ClippedNode node) {
        return getChild(index, node);
    }

    public static void closeMenu(boolean animate, boolean refresh, StateView view) {
        Ui.closeMenu(view.menu);
        CityEngine.setOpen(false, animate, view.toolbar.items);
        if (refresh) {
            view.dirty = true;
        }
    }

    /**
     * mapId wraps into both arrays by modulo. The result is -1, 0 or 1 as have is below, equal to
     * or above need.
     */
    public static int compareLevel(byte mapId, Player2 player) {
        int have = player.attributes[mapId % player.attributes.length];
        int need = player.counters[mapId % player.counters.length];
        return have < need ? -1 : have == need ? 0 : 1;
    }

    public static void confirm(StateView view) {
        view.dirty = true;
        Core.dispatchCommand(-73);
    }

    /**
     * Mode 2 is the mode isSpecial counts when the cursor has a target; it also makes
     * isLocked(cursor) true.
     */
    public static void confirm(int column, int row, Cursor cursor) {
        cursor.posX = column;
        cursor.posY = row;
        cursor.mode = 2;
    }

    public static WorldMap currentMap() {
        return Ui.getMap();
    }

    public static void drawTile(int tile, RenderState state, short x, short y, short alpha, TileMap map) {
        Engine.drawTile(tile, state, x, y, alpha, map);
    }

    /**
     * Snaps the position to the target and clears elapsed and mode.
     */
    public static void finishMove(Context motion) {
        motion.posX = motion.targetX;
        motion.posY = motion.targetY;
        motion.elapsed = 0;
        motion.mode = 0;
    }

    public static Map getMapView() {
        return CityEngine.context.current.core.city.camera.map;
    }

    /**
     * Fills missing options and state from the session on first access and keeps them on the
     * settings.
     */
    public static Settings getSettings() {
        Session session = CityEngine.context.current.session;
        Settings settings = session.settings;
        if (settings.options == null) {
            settings.options = session.options;
        }
        if (settings.state == null) {
            settings.state = session.state;
        }
        return settings;
    }

    public static int iconIndex(int color) {
        return 16 + color;
    }

    /**
     * A view size of 0 or below falls back to 252 on that axis.
     */
    public static boolean inBounds(int x, int y, int layer, MapView view) {
        int w = view.width > 0 ? view.width : 252;
        int h = view.height > 0 ? view.height : 252;
        return x >= 0 && y >= 0 && x < w && y < h;
    }

    /**
     * A null anchor appends at the tail; otherwise the node is linked before at, becoming the head
     * when at was first. count grows by one either way.
     */
    public static void insertBefore(ListNode at, ListNode node, EntryList list) {
        if (at == null) {
            node.previous = list.tail;
            node.next = null;
            if (list.tail != null) {
                list.tail.next = node;
            } else {
                list.head = node;
            }
            list.tail = node;
        } else {
            node.next = at;
            node.previous = at.previous;
            if (at.previous != null) {
                at.previous.next = node;
            } else {
                list.head = node;
            }
            at.previous = node;
        }
        list.count++;
    }

    /**
     * Needs progress of 100 or more, the value loadCell sets.
     */
    public static boolean isCellReady(Cell2 cell) {
        return cell.source != null && cell.source.data != null && cell.progress >= 100;
    }

    public static boolean isDestroyed(Player2 player) {
        return (player.flags & 0x80) != 0;
    }

    public static boolean isInsideArea(int x, int y, Area area) {
        return area != null && x >= area.left && x <= area.right && y >= area.top && y <= area.bottom;
    }

    public static boolean isTrial(Game game) {
        // this build is the trial edition; nothing switches the check off
        return true;
    }

    /**
     * Reads "/" + id + ".mid" fully in 512-byte chunks. A missing resource leaves empty data, a
     * read error discards what was read, and progress is set to 100 in each case.
     */
    public static void loadCell(Cell2 cell) {
        java.io.InputStream in = CityEngine.class.getResourceAsStream("/" + cell.id + ".mid");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buf = new byte[512];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
            } catch (java.io.IOException e) {
                out.reset();
                try {
                    in.close();
                } catch (java.io.IOException closed) {
                }
            }
        }
        cell.data = out.toByteArray();
        cell.progress = 100;
    }

    public static void moveTo(int x, int y, Context motion) {
        motion.posX = x;
        motion.posY = y;
    }

    /**
     * Needs two lowercase letters to start. A known code gives its position plus 2, so "de" gives
     * 4, and anything else gives 1.
     */
    public static short parseLocale(TextBuffer text) {
        short[] chars = text.chars;
        if (chars.length < 2 || chars[0] < 'a' || chars[0] > 'z' || chars[1] < 'a' || chars[1] > 'z') {
            return 1;
        }
        for (int i = 0; i < localeCodes.length; i++) {
            if (chars[0] == localeCodes[i].charAt(0) && chars[1] == localeCodes[i].charAt(1)) {
                return (short) (i + 2);
            }
        }
        return 1;
    }

    public static void place(byte column, int row, Player2 player) {
        player.col = column;
        player.row = (short) row;
        player.dirty = true;
    }

    /**
     * Manhattan distance from (x, y) to the target. Beyond 64 the placement gets -1, otherwise the
     * portion is returned unchanged, so (0, 0) to (40, 30) is 70 and refused.
     */
    public static int place(byte type, int x, int y, short targetX, short targetY, int portion, TaskBoard board) {
        int distance = Math.abs(targetX - x) + Math.abs(targetY - y);
        return distance > 64 ? -1 : portion;
    }

    /**
     * Reads five var-shorts in the order index, x, y, width, height, then lays the node out.
     */
    public static void readEntry(Buffer buf, ClippedNode node) {
        node.index = CityEngine.readVarShort(buf);
        node.x = CityEngine.readVarShort(buf);
        node.y = CityEngine.readVarShort(buf);
        node.width = CityEngine.readVarShort(buf);
        node.height = CityEngine.readVarShort(buf);
        node.layout();
    }

    public static void refreshSecondary(boolean dirty, boolean refresh, StateView view) {
        if (view.secondary != null) {
            view.secondary.dirty = dirty;
        }
        view.dirty = true;
    }

    public static void releaseContext(DrawContext context) {
        context.closed = true;
        context.ready = false;
        if (context.source != null) {
            GameHelper.releaseChunk(context.source);
            context.source = null;
        }
    }

    public static void resetHands(boolean primary, boolean secondary, StateView view) {
        if (view.primary != null) {
            view.primary.hand = null;
        }
        if (view.secondary != null) {
            view.secondary.hand = null;
        }
        view.dirty = true;
    }

    public static void resume(StateView view) {
        view.dialog = null;
        view.dirty = true;
    }

    public static void setCellEffect(int effect, Cell3 cell) {
        cell.style = (byte) effect;
        cell.invalidate();
    }

    /**
     * Records the clip in the state before applying it, and getClipLeft reads cursorX back.
     * graphics must be non-null here, unlike in setColor.
     */
    public static void setClip(short x, short y, short w, short h, RenderState state) {
        state.cursorX = x;
        state.cursorY = y;
        state.gap = w;
        state.maxH = h;
        state.graphics.setClip(x, y, w, h);
    }

    public static void setText(TextBuffer text, TextField field) {
        if (field.widget instanceof Animation) {
            ((Animation) field.widget).setText(text);
        }
        CityEngine.refresh(field.animated, field);
    }

    public static void setText(TextLabel label, TextBuffer text) {
        label.setText(text);
    }

    public static void setTransform(int transform, Effect effect) {
        effect.transform = transform;
        effect.invalidate();
    }

    public static void setUnitVisible(boolean visible, Unit unit) {
        unit.hidden = !visible;
        unit.invalidate();
    }

    /**
     * Stops at the first 0 char or at the array end, so the trailing 0 slot that substring adds
     * ends the string.
     */
    public static String toJavaString(TextBuffer text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.chars.length && text.chars[i] != 0; i++) {
            sb.append((char) text.chars[i]);
        }
        return sb.toString();
    }

    public static boolean contains(java.util.Vector items, Widget widget) {
        return items != null && items.contains(widget);
    }

    public static boolean holds(byte card, byte deck, Attachment hand) {
        return CityEngine.countMatches(card, deck, true, false, hand) > 0;
    }

    /**
     * order holds four ints per entry, the position first and flags in the fourth. The first entry
     * at this position decides through bit 0x02, and no entry gives false.
     */
    public static boolean isScanned(int x, int y, Game game) {
        int position = y * 252 + x;
        for (int i = 0; i < GameHelper.entryCount(game); i++) {
            if (game.order.values[i << 2] == position) {
                return (game.order.values[(i << 2) + 3] & 0x02) != 0;
            }
        }
        return false;
    }

    /**
     * Inside the border, meaning columns 1-250 and rows 1-166, and not covered by any region.
     */
    public static boolean isWalkable(int x, int y, int layer, Map map) {
        return x > 0 && y > 0 && x < 251 && y < 167 && CityEngine.findTile(x, y, map) == null;
    }

    public static boolean isWalkable(short tile) {
        return CityEngine.isPavedKind(tile);
    }

    /**
     * Optionally zeroes every bit first, then writes each cell of the rect at its 252-wide index.
     * Bits are set only when both set and active hold, otherwise cleared, and indexes outside the
     * array are skipped.
     */
    public static void markArea(int x, int y, int width, int height, boolean set, boolean clear, boolean active, int[] bits) {
        if (clear) {
            for (int i = 0; i < bits.length; i++) {
                bits[i] = 0;
            }
        }
        for (int j = y; j < y + height; j++) {
            for (int i = x; i < x + width; i++) {
                int index = j * 252 + i;
                if (index >= 0 && index >> 5 < bits.length) {
                    CityEngine.markCell(index, set && active, bits);
                }
            }
        }
    }

    public static boolean matches(byte team, byte kind, int position) {
        return team == kind && position >= 0;
    }

    public static void selectBoard(Board board, int index) {
        board.selection = index;
        board.invalidate();
    }

    // an open list lies on the HUD; a closed one leaves it
    public static void setOpen(boolean open, boolean animate, Container items) {
        items.setParent(open ? (Panel) CityEngine.display.current.context.hudPanel : null);
        items.setHidden(!open);
        items.active = open;
        items.scrolling = animate;
    }

    public static void setSpeed(byte speed, TextLabel label) {
        ((Container) Ui.screen.parent).context.session.state.clock.speed = speed;
        label.setText(new TextBuffer(speed));
    }

    public static Cursor cursorOf(AppCore core) {
        return core.map.cursor;
    }

    public static void setFlags(boolean locked, boolean actionTaken) {
        AppCore city = CityEngine.context.model.state.city;
        city.locked = locked;
        city.actionTaken = actionTaken;
    }

    public static boolean isTargetActive(TaskTarget target) {
        return target != null && target.phase != 0;
    }

    public static void focusCamera(Camera camera, Focus focus) {
        camera.zone = new Region(focus.column, focus.row);
        camera.following = true;
        camera.elapsed = 0;
        focus.moved = true;
    }

    // a language is one bit of the language mask; its index picks the locale code
    public static int languageIndex(int language) {
        // The lowest set bit among the codes wins, so 0b110 gives 1; a mask with none of those
        // bits gives 0.
        for (int i = 0; i < localeCodes.length; i++) {
            if ((language & (1 << i)) != 0) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Only the first payload value travels with the event; a null or empty payload sends 0.
     */
    public static void postEvent(int type, IntList payload, Drawable target) {
        target.handleEvent(type, payload != null && payload.count > 0 ? payload.values[0] : 0);
        GameHelper.markDirty(target);
    }

    /**
     * Uses the same 252-wide bit index as markArea, and an index outside the mask reads as
     * uncovered.
     */
    public static boolean isCovered(int x, int y, BitArray mask) {
        int index = y * 252 + x;
        return index >= 0 && index >> 5 < mask.bits.length && (mask.bits[index >> 5] & 1 << (index & 31)) != 0;
    }

    public static boolean isRunning(Timer timer) {
        return timer.running;
    }

    public static void stopTimer(Timer timer) {
        timer.running = false;
    }


    // moves a list's selection with the mapped arrow keys (1 up, 2 down, 3 left, 4 right) along its layout axis
    public static boolean handlesKey(int key, Container items) {
        // A hidden or empty list takes no keys.
        if (items == null || items.hidden || items.childCount == 0) {
            return false;
        }
        if (key == 5) {
            // fire on an open list (the build menu, the options) closes it and runs its item's command
            CityEngine.setOpen(false, false, items);
            StateView view = CityEngine.host.current.state.mainView;
            int command = ((ListItem) items.children[items.selection]).value;
            // an item that opens the city's sub-menu (command 3) names its type in the high byte: the city stays paused under it
            if ((command & 0xff) == 3) {
                view.dialog.subMenu.type = (byte) (command >> 8);
                command = 3;
            } else {
                Ui.resumeGame(view);
            }
            view.handleCommand(command);
            return true;
        }
        Menu menu = CityEngine.host.current.state.mainView.mainPanel.menu;
        if (items == menu.selector && (key == 3 || key == 4)) {
            // left/right choose within the build menu's category (of three)
            OptionContent content = (OptionContent) menu.content;
            // Left adds 2 and right adds 1, modulo 3, so left steps back: from 0, left gives 2 and
            // right gives 1.
            CityEngine.showChoice(items, content.selection = (content.selection + (key == 3 ? 2 : 1)) % 3);
            return true;
        }
        if (items == menu.selector && (key == 1 || key == 2)) {
            // Up or down resets the choice to 0 first, which strips the number from the label of
            // the item being left before the selection moves.
            CityEngine.showChoice(items, ((OptionContent) menu.content).selection = 0);
        }
        if (key < 1 || key > 4) {
            return false;
        }
        // an open list keeps its four arrows: at an end, or across it, the selection stays
        boolean vertical = items.childCount > 1 && items.children[1].y != items.children[0].y;
        // Only the two arrows along that axis move the selection. The cross arrows give step 0 but
        // still return true.
        int step = key == (vertical ? 1 : 3) ? -1 : key == (vertical ? 2 : 4) ? 1 : 0;
        // Clamped to the list, so the selection does not wrap at either end.
        items.selection = Math.max(0, Math.min(items.childCount - 1, items.selection + step));
        items.redraw();
        return true;
    }

    // the build menu's highlighted item names its choice after its name: "Zones 2"
    public static void showChoice(Container items, int choice) {
        TextLabel label = (TextLabel) ((Container) items.children[items.selection]).children[0];
        String name = label.text.toString();
        // The name is cut at its first space, dropping any number an earlier choice added.
        name = name.indexOf(' ') < 0 ? name : name.substring(0, name.indexOf(' '));
        // Choice c is shown as c + 1, while choice 0 shows the bare name.
        label.setText(new Text(choice > 0 ? name + " " + (choice + 1) : name));
        items.redraw();
    }

    public static boolean isActive(Panel panel) {
        return panel != null && panel.active && panel.isVisible();
    }

    public static void resetTimer(Timer timer) {
        timer.frame = 0;
        timer.elapsed = 0;
        timer.startTime = System.currentTimeMillis();
    }


    // the city's land as the map view draws it (GameHelper.drawTileAt): the tile codes the map's game holds
    public static short getTile(int x, int y, Game game) {
        return CityEngine.tileAt(x, y, game);
    }
}
