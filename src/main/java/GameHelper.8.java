public final class GameHelper {

    public Chunk chunk;

    public TileMap tileMap;

    public ClippedNode clipped;

    public static void insertItem(Board board, Drawable item, int index) {
        CityEngine.setEnabled(true, item);
        int last = board.itemCount++;
        short rowHeight = item.height;
        for (int i = last; i > index; i--) {
            board.items[i] = board.items[i - 1];
            setPosition((short) 0, (short) (i * rowHeight), board.items[i]);
        }
        setPosition((short) 0, (short) (index * rowHeight), item);
        board.items[index] = item;
        CityEngine.refreshBoard(board);
    }

    private static boolean hasActivePanel(int mode, ItemQueue queue) {
        for (int i = 0; i < queue.count; i++) {
            Panel3 panel = queue.panels[i];
            short type = panel.type;
            boolean found;
            if (type != 0 && type != 2 && type != 5) {
                if (isPanelReady(panel) && CityEngine.isPanelVisible(panel)) {
                    switch (mode) {
                        case 6:
                            if (isViewOpen(((Board) CityEngine.game.currentScreen).session.core.state.selection.view)) {
                                activatePanel(false, 1, panel);
                            }
                            break;
                    }
                }
                // any other panel type counts as active
                found = true;
            } else {
                found = isPanelReady(panel) && CityEngine.isPanelVisible(panel);
            }
            if (found) {
                return true;
            }
        }
        return false;
    }

    public static void bindCell(Cell2 target, Cell2 owner) {
        Cell2 cell = owner.linked;
        CityEngine.lock();
        if (cell.source != null) {
            if (!CityEngine.isCellReady(cell)) {
                CityEngine.lock();
                boolean autoRefresh = cell.autoRefresh;
                // release the nested lock of the current thread
                int[] depth = CityEngine.lockDepth;
                int slot = threadSlot(Thread.currentThread());
                depth[slot] = depth[slot] - 1;
                if (autoRefresh && !CityEngine.game.currentScreen.frozen) {
                    CityEngine.refreshCell(cell);
                }
            } else {
                CityEngine.refreshCell(cell);
            }
            if (cell.target == target && cell.source.data != null) {
                int[] depth = CityEngine.lockDepth;
                int slot = threadSlot(Thread.currentThread());
                depth[slot] = depth[slot] - 1;
                return;
            }
            if (CityEngine.cellState(cell.source) != 300 && cell.source.data != null) {
                CityEngine.releaseCell(cell.source);
            }
        }
        cell.target = target;
        cell.progress = 0;
        if (cell.target != null) {
            Cell2 source = target.source;
            cell.source = source;
            if (source.data == null) {
                CityEngine.loadCell(source);
            }
            applyCellKind(cell.kind, cell);
        } else {
            cell.source = null;
        }
        int[] depth = CityEngine.lockDepth;
        int slot = threadSlot(Thread.currentThread());
        depth[slot] = depth[slot] - 1;
    }

    public static void applyGridDirection(int direction, Grid2 grid) {
        if (!grid.enabled) {
            return;
        }
        Cell2 cell = grid.cell;
        Effect effect = grid.effect;
        int frame = -1;
        switch (direction) {
            case 0:
                frame = 1;
                break;

            case 1:
                frame = 0;
                break;

            case 3:
                frame = 4;
                break;

            case 4:
                frame = 0;
                break;

            case 5:
                frame = 2;
                break;

            case 6:
                frame = 3;
                break;

            case 7:
                frame = 5;
                break;

            case 8:
                frame = 1;
                break;

            case 9:
                frame = 4;
                break;

            case 10:
                frame = 2;
                break;

            case 11:
                frame = 3;
                break;

            case 12:
                frame = 5;
                break;

            case 13:
                frame = 1;
                break;

            case 14:
                frame = 0;
                break;
        }
        boolean inFirstRange = direction >= 2 && direction < 9;
        boolean inSecondRange = direction >= 9 && direction <= 14;
        Buffer buffer = inFirstRange ? effect.firstSet.buffer : inSecondRange ? effect.secondSet.buffer : effect.defaultSet.buffer;
        Cell2 resource = (Cell2) getResource(frame, buffer);
        bindCell(resource, cell);
        setCellActive(false, grid.cell);
        commitCell(grid.cell);
    }

    public static void setViewText(TextBuffer text, ViewModel model) {
        Animation label = model.label;
        Board board = model.board;
        label.setText(new TextBuffer(text));
        setSize(label.extents[0], label.height, label);
        setPosition((short) 0, (short) 0, label);
        board.scrollOffset = 0;
        applyTheme(board, CityEngine.game.currentScreen.theme);
        board.textOffset = (short) (0 - label.extents[0] / 2);
        updateBoard(board);
        if (!board.scrolling) {
            setPosition((short) ((model.frame.width - label.width) / 2), label.y, label);
        } else {
            CityEngine.startScroll(board);
        }
    }

    public static void releaseChunk(Chunk chunk) {
        Effect effect = ((Board) CityEngine.game.currentScreen).session.effect;
        chunk.refCount--;
        int refCount = chunk.refCount;
        int group = chunk.group;
        if (refCount == 0) {
            Buffer buffer;
            if ((buffer = chunk.buffer) != null) {
                if (CityEngine.isCached(buffer) || isShared(buffer)) {
                    if (isShared(buffer)) {
                        CityEngine.game.loadedBuffers.removeElement(buffer);
                        buffer.state = 0;
                    } else {
                        buffer.data = null;
                        buffer.state = 0;
                    }
                }
                chunk.buffer = null;
            }
            chunk.refCount = 0;
            chunk.loaded = false;
        }
        int count = countInGroup(group, effect.entries);
        for (int i = 0; i < count; i++) {
            releaseChunk(CityEngine.chunkFor(effect.entries[i], effect));
        }
    }

    public static void initDrawContext(DrawContext context) {
        Buffer buffer = context.resources.buffer;
        context.root = (ClippedNode) getResource(0, buffer);
        initLayout(context.layout);
        context.offsetsX = (short[]) getResource(54, buffer);
        context.offsetsY = (short[]) getResource(51, buffer);
        context.layer = (RenderLayer) getResource(50, buffer);
        RenderLayer upperLayer = (RenderLayer) getResource(52, buffer);
        attachLayer((ClippedNode) getResource(48, buffer), upperLayer.nodes, upperLayer);
        RenderLayer lowerLayer = (RenderLayer) getResource(53, buffer);
        attachLayer((ClippedNode) getResource(28, buffer), lowerLayer.nodes, lowerLayer);
    }

    public static int readInt(Stream stream) {
        switch (stream.type) {
            default:
                return CityEngine.readShort(stream) << 16 | CityEngine.readShort(stream) & 0xffff;

            case 2:
                return 0;

            case 3:
                byte bytes[];
                readBytes(bytes = stream.buffer, 0, 4, stream);
                return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | bytes[3] & 0xff;

            case 0:
                // big-endian int read straight from the buffer
                byte data[] = stream.buffer;
                int position = stream.position;
                int value = (data[position] & 0xff) << 24 | (data[position + 1] & 0xff) << 16 | (data[position + 2] & 0xff) << 8 | data[position + 3] & 0xff;
                stream.position += 4;
                return value;
        }
    }

    public static void loadBoardItems(Board board, boolean layout, int x, int spacing) {
        ClippedNode source = board.source;
        ClippedNode arrows;
        Icon prevArrow = (Icon) CityEngine.childAt(0, arrows = (ClippedNode) CityEngine.childAt(0, (ClippedNode) board));
        board.nextArrow = (Icon) CityEngine.childAt(1, arrows);
        board.prevArrow = prevArrow;
        int y = 0;
        short count;
        CityEngine.ensureCapacity(count = childCount(source), board);
        board.itemCount = count;
        for (int i = 0; i < count; i++) {
            Drawable item = CityEngine.childAt(i, source);
            board.items[i] = item;
            if (layout) {
                setPosition((short) x, (short) y, item);
                y += spacing + item.height;
            }
        }
        finishLayout(board);
    }

    public static void fillClippedRect(short x, short y, short width, short height, int red, int green, int blue, RenderState state) {
        short left = (short) (x + state.originX);
        short top = (short) (y + state.originY);
        CityEngine.setColor(red, green, blue, state);
        short clippedTop = top;
        short clippedLeft = left;
        int clipRight = state.clipX + state.clipWidth;
        int right = left + width;
        int clipBottom = state.clipY + state.clipHeight;
        int bottom = top + height;
        if (state.clipX > left) {
            clippedLeft = state.clipX;
        }
        if (state.clipY > top) {
            clippedTop = state.clipY;
        }
        if (clipRight < right) {
            right = clipRight;
        }
        if (clipBottom < bottom) {
            bottom = clipBottom;
        }
        short clippedWidth;
        short clippedHeight;
        CityEngine.setClip(clippedLeft, clippedTop, clippedWidth = (short) (right - clippedLeft), clippedHeight = (short) (bottom - clippedTop), state);
        state.graphics.fillRect(clippedLeft, clippedTop, clippedWidth, clippedHeight);
    }

    public static void resetContext(Context context) {
        context.offsetX = 0;
        context.offsetY = 0;
        context.velocityX = 0;
        context.velocityY = 0;
        context.angle = 0;
        context.spin = 0;
        // 1.0 in 16.16 fixed point
        context.scale = 65536;
        context.timer = 0;
        context.frame = 0;
        context.counter = 0;
        context.delay = 0;
        context.flags = 0;
    }

    public static void updatePanelRange(Panel3 panel) {
        int low = 0;
        ChannelData channel;
        if ((channel = panel.channel).mode == 1) {
            low = channel.values[CityEngine.useCustomIndex() ? channel.index : 9];
        } else {
            low = channel.base;
        }
        int high = 0;
        ChannelData current;
        if ((current = panel.channel).mode == 1) {
            high = current.base + current.values[CityEngine.useCustomIndex() ? current.index : 9];
        } else {
            high = current.base + 1;
        }
        panel.range.low = low;
        panel.range.high = high;
    }

    public static boolean canPlaceAt(int x, int y, int layer, AppCore core) {
        if (CityEngine.inBounds(x, y, layer, core.map)) {
            Camera camera = core.camera;
            int selection[] = core.build.selection;
            byte buildType = (byte) selection[0];
            int rule = CityEngine.placementRule(buildType, 18, false, false, currentAttachment());
            boolean allowed;
            if (rule == 0) {
                allowed = true;
            } else if (rule == 1) {
                int size = footprintSize(buildType, currentAttachment());
                allowed = camera.view.terrain.areaType(x - size + 1, y - size + 1, x, y) != 5;
            } else {
                allowed = false;
            }
            if (allowed) {
                return true;
            }
        }
        return false;
    }

    public static void updateClockFlags(Clock source, Clock target) {
        for (int i = 0; i <= 10; i++) {
            if (CityEngine.hasFlag(flagFor((byte) i), target)) {
                target.status |= 1;
            }
        }

        if (CityEngine.hasFlag(2048, target)) {
            target.status |= 4;
        }
        if (CityEngine.hasFlag(4096, target)) {
            target.status |= 8;
        }
        if (source.running) {
            target.status |= 2;
        }
    }

    public static void selectBuildType(int category, int index, StateView view) {
        AppCore core = ((Board) CityEngine.game.currentScreen).session.core;
        Attachment attachment = core.attachment;
        byte buildType = CityEngine.resolveBuildType((byte) category - 1 + 4, index, attachment);
        int selection[] = core.build.selection;
        selection[0] = buildType;
        CityEngine.applyRule(CityEngine.placementRule(buildType, 2, false, false, attachment), ((Board) CityEngine.game.currentScreen).session.core.state.target);
        CityEngine.refreshPanel(view.panel);
        Cursor cursor;
        (cursor = core.map.cursor).target = null;
        cursor.mode = 8;
        CityEngine.updateCursor(cursor);
    }

    public static void releaseDrawContext(DrawContext context) {
        switch (context.kind) {
            case 0:
            case 5:
            case 6:
                CityEngine.releaseContext(context);
                break;

            case 1:
                for (int i = 0; i < 3; i++) {
                    context.slots[i] = null;
                }

                if (context.overlay != null) {
                    context.overlay.setNode((ClippedNode) null);
                    context.overlay.content = null;
                    CityEngine.detachOverlay(context.overlay.parent, context.overlay);
                }
                if (context.popup != null) {
                    context.popup.setNode((ClippedNode) null);
                    context.popup = null;
                }
                if (context.header != null) {
                    context.header.setNode((ClippedNode) null);
                    context.header = null;
                }
                for (int i = 0; i < 2; i++) {
                    context.labels[i] = null;
                    if (context.buttons[i] != null) {
                        context.buttons[i].setNode((ClippedNode) null);
                        context.buttons[i] = null;
                    }
                }

                CityEngine.releaseContext(context);
                break;

            default:
                if (context.header != null) {
                    context.header.setNode((ClippedNode) null);
                    context.header = null;
                }
                for (int i = 0; i < 3; i++) {
                    context.icons[i] = null;
                }

                CityEngine.releaseContext(context);
                break;
        }
    }

    public static void layoutStateView(StateView view) {
        Drawable content = view.content;
        GameScreen screen = view.screen;
        short toolbarHeight = 0;
        if (screen.hud.toolbar.isShown()) {
            toolbarHeight = (short) (screen.hud.toolbar.height - 27);
        }
        short right = (short) (content.x + content.width - 1);
        invalidate(content);
        content.width = (short) (right + 1 - content.x);
        content.height = (short) ((short) (298 - toolbarHeight) + 1 - content.y);
        content.refresh();
        invalidate(content);
        if (!view.menu.state.open) {
            updateMenu(false, false, CityEngine.hasSelection(((Board) CityEngine.game.currentScreen).session.core.state.selection), view);
        }
    }

    public static void loadStatTable(StatTable table) {
        Stream stream;
        if ((stream = openResource(((Board) CityEngine.game.currentScreen).session.saveSource)).loaded) {
            // skip to where the table is stored
            stream.position += 12359;
            for (int i = 0; i < 42; i++) {
                table.primary[i] = readValue(stream);
            }

            for (int i = 0; i < 21; i++) {
                table.secondary[i] = readValue(stream);
            }

        } else {
            resetStatTable(table);
        }
    }

    public static boolean tileIntersects(TileMap map, int tile, ClippedNode node, int x, int y) {
        int left = x + tileOffsetX(tile, map);
        int top = y + tileOffsetY(tile, map);
        int right = left + map.frames[(tile << 3) + 2] - 1;
        int bottom = top + map.frames[(tile << 3) + 3] - 1;
        return left <= (short) (node.x + node.width - 1) && top <= (short) (node.y + node.height - 1) && right >= node.x && bottom >= node.y;
    }

    public static void insertIntoQueue(Object item, ObjectQueue queue) {
        int index = queue.size;
        if (index < 0 || index > queue.size) {
            return;
        }
        if (queue.size == queue.capacity && queue.growBy > 0) {
            int newCapacity = queue.capacity + queue.growBy;
            Object old[] = queue.elements;
            queue.elements = CityEngine.newArray(newCapacity);
            for (int i = 0; i < queue.size; i++) {
                queue.elements[i] = old[i];
            }

            queue.capacity = newCapacity;
        }
        // full and not allowed to grow
        if (queue.growBy == 0 && queue.size == queue.capacity) {
            return;
        }
        if (queue.size != 0) {
            for (int i = queue.size; i > index; i--) {
                queue.elements[i] = queue.elements[i - 1];
            }

        }
        queue.elements[index] = item;
        queue.size++;
    }

    public static boolean containsOrAdjacent(byte id, Inventory inventory) {
        boolean found = indexOf(id, inventory.items) != -1;
        if (!found && CityEngine.categoryOf(id) == 6) {
            byte group = CityEngine.groupOf(id);
            byte previous = (byte) (id - 1);
            byte next = (byte) (id + 1);
            byte neighbour = -1;
            if (previous >= 0 && previous < 101 && CityEngine.categoryOf(previous) == 6 && CityEngine.groupOf(previous) == group) {
                neighbour = previous;
            } else if (next >= 0 && next < 101 && CityEngine.categoryOf(next) == 6) {
                neighbour = next;
            }
            found = indexOf(neighbour, inventory.items) != -1;
        }
        return found;
    }

    public static boolean isActionAllowed(byte mode, int action, int state, Clock clock) {
        byte phase = (byte) clock.calendar.phase;
        if (mode == 0) {
            byte actionId = (byte) action;
            if (phase == 0) {
                if (actionId == 4 && state == 4) {
                    return true;
                }
            } else if (phase == 6) {
                if (actionId == 7 && state == 2) {
                    return true;
                }
            } else if (phase == 8 && actionId == 8) {
                return true;
            }
        } else if ((byte) action == 3) {
            if (state == 0) {
                return true;
            }
            if (phase == 8) {
                boolean expired = ((Board) CityEngine.game.currentScreen).session.core.state.timer.deadline < CityEngine.currentDay();
                if (state == 3 && !expired || state == 2 && !expired || state == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Palette lookupPalette(int index) {
        int total = 0;
        int section = -1;
        for (int i = 0; i < CityEngine.sectionSizes.length; i++) {
            total += CityEngine.sectionSizes[i];
            if (index < total) {
                section = i;
                break;
            }
        }

        int offset = index - (total - CityEngine.sectionSizes[section]);
        byte bank = CityEngine.sectionBanks[section];
        Palette palette = new Palette();
        palette.bank = CityEngine.bankData[bank];
        palette.start = CityEngine.bankOffsets[bank][offset] & 0xffff;
        palette.length = (short) ((CityEngine.bankOffsets[bank][offset + 1] & 0xffff) - (CityEngine.bankOffsets[bank][offset] & 0xffff));
        byte channelMode = CityEngine.channelModes[CityEngine.qualityLevel];
        if ((CityEngine.sectionFlags[section] & ~0x3f) != 0) {
            channelMode = 0;
        }
        if (channelMode == 0) {
            palette.length >>= 1;
        }
        palette.mode = channelMode;
        return palette;
    }

    public static void initUnitView(Unit unit) {
        switch (unit.type) {
            case 1:
                unit.view = new ViewModel(6, 1);
                break;

            case 3:
                if (unit.view == null) {
                    unit.view = new ViewModel(5, 1);
                }
                break;

            case 5:
                unit.view = new ViewModel(7, 1);
                break;

            case 6:
                unit.view = new ViewModel(8, 1);
                break;

            case 7:
                unit.view = new ViewModel(9, 2);
                break;

            case 9:
                unit.view = new ViewModel(12, 1);
                break;

            default:
                unit.view = new ViewModel(10, 1);
                break;
        }
        unit.sprite = openResource(unit.spriteId);
        unit.badge.image = openResource(1441836);
    }

    public static void initStateView(StateView view) {
        view.resource = openResource(view.resourceId);
        view.resourceType = view.resource.type;
        if (CityEngine.hasBadge(view)) {
            int style = 0;
            switch (view.kind) {
                case 7:
                case 10:
                case 11:
                case 12:
                case 20:
                case 23:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                    style = 3;
                    break;

                case 8:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                    style = 0;
                    break;

                case 14:
                case 15:
                    style = 2;
                    break;

                case 16:
                    style = 11;
                    break;

                case 17:
                    style = 13;
                    break;

                case 18:
                case 19:
                case 21:
                case 22:
                    style = 1;
                    break;

                default:
                    style = 2;
                    break;
            }
            view.indicator = new ViewModel(style, 0);
            view.badge.image = openResource(1441836);
        }
        if (view.icon != null) {
            view.icon.image = openResource(32769);
        }
        Settings settings;
        if ((settings = ((Board) CityEngine.game.currentScreen).session.settings).value == -1) {
            settings.select(0);
        }
    }

    public static void updateScrollArrows(Board board) {
        if (board.nextArrow != null) {
            boolean showAll = (board.flags & 2) != 0;
            if (!showAll) {
                int selected = board.selectedIndex;
                int lastIndex = board.itemCount - 1;
                int lastSelectable = -1;
                int firstSelectable = -1;
                for (int i = 0; i < board.itemCount; i++) {
                    if (firstSelectable == -1 && ((Icon) board.items[i]).selectable) {
                        firstSelectable = i;
                    }
                    if (lastSelectable == -1 && ((Icon) board.items[lastIndex - i]).selectable) {
                        lastSelectable = lastIndex - i;
                    }
                    // stop once both ends are known
                    if ((firstSelectable | lastSelectable) != -1) {
                        break;
                    }
                }

                setArrowVisible(selected < lastSelectable, board.nextArrow);
                setArrowVisible(selected > firstSelectable, board.prevArrow);
            } else {
                setArrowVisible(true, board.nextArrow);
                setArrowVisible(true, board.prevArrow);
            }
        }
    }

    public static void clearPlayerArea(byte slot, Player2 player, boolean reset, Link link) {
        if (reset) {
            player.dirty = true;
            player.slots[slot] = 0;
        }
        short col = player.col;
        int startCol = col - player.size() + 1;
        short row = player.row;
        int startRow = row - player.size() + 1;
        boolean occupied = false;
        for (int c = startCol; c <= col; c++) {
            for (int r = startRow; r <= row; r++) {
                GroundTile tile = tileAt(c, r, link.ground);
                if (tile.level > 0) {
                    occupied = true;
                } else {
                    clearTile(c, r, link.ground);
                }
            }

        }

        if (occupied || objectAt(col, row, link.objects) == null) {
            return;
        }
        for (int c = col + 1; tileAt(c, row, link.ground).level == 0; c++) {
            clearTile(c, row, link.ground);
        }

    }
}
