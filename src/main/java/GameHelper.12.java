import javax.microedition.midlet.MIDlet;

public final class GameHelper
{
    public TextBank texts;
    public Module module;
    public Handler handler;

    public static boolean rectsOverlap(final short x1, final short y1, final short width1, final short height1,
                                       final short x2, final short y2, final short width2, final short height2)
    {
        return (x2 + width2 > x1 && y2 + height2 > y1 && x1 + width1 > x2 && y1 + height1 > y2);
    }

    public static void checkStartTimer(final simcitydeluxe game)
    {
        long now = System.currentTimeMillis();
        if (game.pausedAt == -1L)
        {
            game.pausedAt = now;
        }

        if (!game.restartPending && !game.repaintRequested && !game.initialized && !game.quitting)
        {
            GameEngine.changeState((short) 5, game);
        }
    }

    public static boolean hasTileFlag(final int tile, final Game game)
    {
        return (game.entries.data[(tile << 2) + 2] != 0);
    }

    public static boolean isChildOpen(final Panel3 panel)
    {
        return (panel.child != null &&
            panel.child.isOpen() &&
            !panel.child.isClosing());
    }

    public static void syncGroupState(final boolean force, final MenuScreen screen)
    {
        if (!force && isSessionActive(getSession()))
        {
            resumeGroup(screen.panel);
            return;
        }
        final MenuPanel panel = screen.panel;
        if (panel.group != null)
        {
            final Group group = panel.group;
            group.startTime = 0;
            group.paused = true;
        }
    }

    public static boolean inBounds(final int n, final int n2, final int n3, final int n4, final int n5)
    {
        // Both sides are always evaluated
        return GameEngine.isOnMap(n, n2) & GameEngine.power(n - n3, 2) + GameEngine.power(n2 - n4, 2) < n5;
    }

    public static short randomNear(final int center, final int min, final int max)
    {
        final int low = center - 3;
        final int high = center + 3;
        int from = min;
        if (low > min)
        {
            from = low;
        }
        int to = max;
        if (high < max)
        {
            to = high;
        }
        return (short) GameEngine.random(from, to);
    }

    // Exact match wins; otherwise the last code with the same low 12 bits, or 1
    private static short matchTileCode(final short code)
    {
        short match = 1;
        for (int i = 0; i < 6; i++)
        {
            if (code == GameEngine.tileCodes[i])
            {
                return GameEngine.tileCodes[i];
            }
            if ((code & 0xfff) == (GameEngine.tileCodes[i] & 0xfff))
            {
                match = GameEngine.tileCodes[i];
            }
        }
        return match;
    }

    public static boolean isSlotReady(final Slot slot)
    {
        return slot.item != null && isAvailable(slot.item) && slot.extra != null && slot.extra.isValid();
    }

    public static int getSectorValue(final byte a, final Map map)
    {
        final Deck sector = map.decks[a];
        final int k = sector.count;
        int n = 0;
        for (int i = 0; i < k; ++i)
        {
            n += GameEngine.scoreFor(a, (Player2) elementAt(i, sector));
        }
        return n;
    }

    public static short getActorHeight(final Actor actor)
    {
        if (actor.type == 1)
        {
            int height;
            if (actor.variant == 0)
            {
                height = 150;
            }
            else
            {
                height = 165;
            }
            return (short) height;
        }
        return 165;
    }

    private static void clearActor(final Actor actor)
    {
        actor.target = null;
        if (actor.attachment != null)
        {
            actor.attachment.setHandler((Handler) null);
            actor.attachment = null;
        }
        if (actor.frontPart != null)
        {
            release(actor.frontPart);
            actor.frontPart = null;
        }
        if (actor.rearPart != null)
        {
            release(actor.rearPart);
            actor.rearPart = null;
        }
        resetActor(actor);
    }

    public static int getRemaining(final Clock clock)
    {
        int n = clock.index;
        if (n != 0)
        {
            --n;
        }
        return GameEngine.monthOf(((Board) GameEngine.instance.screen).world.city.weather.rainfall) - n;
    }

    public static boolean isChannelFree(final byte b, final ChannelData channelData)
    {
        return GameEngine.isChannelMode() && !(channelData.selected != b && channelData.enabled[b]);
    }

    public static void showBudgetAmount(final int amount)
    {
        if (((Board) GameEngine.instance.screen).world.budgetBar.enabled)
        {
            GameEngine.showAmount(amount, ((Board) GameEngine.instance.screen).world.budgetBar);
        }
    }

    public static TextBuffer toText(final String s)
    {
        final char[] charArray = s.toCharArray();
        final short[] short1 = new short[charArray.length + 1];
        for (int i = 0; i < charArray.length; ++i)
        {
            short1[i] = (short) charArray[i];
        }
        short1[short1.length - 1] = 0;
        return new TextBuffer(short1);
    }

    public static boolean isPanelIdle(final Panel3 panel)
    {
        return panel.mode == 0 || GameEngine.isActive(getSession().status);
    }

    public static void removeLink(final Link link, final Group group)
    {
        final int index = group.items.indexOf(link);
        if (index >= 0)
        {
            group.items.setElementAt(null, index);
            group.dirty = true;
        }
    }

    private static void ensureCapacity(final Queue queue, final int n)
    {
        final int minimum = minimumOf(queue);
        int i = n * 3;
        if (minimum > i)
        {
            i = minimum;
        }
        resize(i, queue);
        queue.capacity = i;
    }

    public static void assignTarget(final BaseTask baseTask)
    {
        final short column = GameEngine.getColumn(baseTask);
        final short row = getRow(baseTask);
        byte layer;
        if (baseTask.target == null)
        {
            layer = baseTask.layer;
        }
        else
        {
            layer = baseTask.target.layer;
        }
        // High 16 bits and low 16 bits hold the two target coordinates
        final int packed = findTarget(layer, (int) column, (int) row);
        baseTask.target = new TaskTarget((short) (packed >> 16), (short) packed, layer);
    }

    public static int getTileBaseHeight(final int n, final int n2, final Slot slot)
    {
        int n3 = n2;
        for (int i = 0; i < n; ++i)
        {
            n3 += slot.cells[i].width;
        }
        return n3;
    }

    public static boolean isActive(final Block block)
    {
        int n = 0;
        for (int i = 0; i < block.columns; ++i)
        {
            for (int j = 0; j < block.rows; ++j)
            {
                if (!isTileReady(n++, block.tiles))
                {
                    return false;
                }
            }
        }
        return true;
    }

    public static short random(final short n, final short n2, final Chance chance)
    {
        if (n2 == n)
        {
            return n;
        }
        // Linear congruential step, then a value in [n, n2]
        chance.seed = chance.seed * 214013 + 2531011;
        return (short) (n + ((chance.seed >> 16 & 0x7FFF) % (n2 - n + 1)));
    }

    public static void initScoreEntry(final int id, final int[] values, final ScoreEntry entry)
    {
        entry.id = id;
        entry.values = new int[4];
        entry.count = 4;
        for (int i = 0; i < 4; i++)
        {
            entry.values[i] = values[i];
        }
    }

    private static void addEntity(final Entity entity, final Site site)
    {
        final EntityList list = site.entities;
        if (list.first == null)
        {
            list.first = entity;
            list.last = entity;
        }
        else
        {
            entity.next = list.last;
            list.last = entity;
        }
        list.count++;
    }

    private static void exitGame(final simcitydeluxe game)
    {
        game.quitting = true;
        GameEngine.releaseResource(GameEngine.resource);
        GameEngine.dispose(GameEngine.getStorage());
        System.gc();
        if (game.openUrlOnExit)
        {
            try
            {
                ((MIDlet) game).platformRequest(game.exitUrl);
            }
            catch (Exception e)
            {
            }
        }
        ((MIDlet) game).notifyDestroyed();
    }

    // Copies up to length chars, stopping after a terminating zero
    public static void copyText(final short[] target, final short[] source, final int targetOffset, final int sourceOffset, final int length)
    {
        for (int i = 0; i < length; i++)
        {
            target[targetOffset + i] = source[sourceOffset + i];
            if (source[sourceOffset + i] == 0)
            {
                break;
            }
        }
    }

    public static void clearInventory(final Inventory inventory)
    {
        for (int i = 0; i < inventory.items.length; i++)
        {
            inventory.items[i] = 0;
        }
        for (int i = 0; i < inventory.counts.length; i++)
        {
            inventory.counts[i] = 0;
        }
    }

    public static boolean contains(final int x, final int y, final Region region)
    {
        final int size = region.size();
        return x > region.x - size && x <= region.x && y > region.y - size && y <= region.y;
    }

    public static void centerIn(final short x, final short y, final short width, final short height, final Drawable drawable)
    {
        drawable.x = (short) (x + (width - drawable.width >> 1));
        drawable.y = (short) (y + (height - drawable.height >> 1));
    }

    public static void resumeGroup(final MenuPanel panel)
    {
        if (panel.group != null)
        {
            panel.group.startTime = getSession().clock.time;
            panel.group.paused = false;
            panel.group.restart(0, 0);
        }
    }

    public static void closeContext(final boolean b, final DrawContext context)
    {
        if (!context.closed)
        {
            context.closed = true;
            updateToolbar(b, (byte) -1);
            if (b)
            {
                context.panel.assignHandler((Handler) null);
                GameEngine.closeContext(context);
            }
        }
    }

    public static boolean isParentActive(final Clock clock)
    {
        if (clock.parent != null)
        {
            final Clock parent = clock.parent;
            if (parent.owner != null && GameEngine.isRunning(parent.owner))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean hasSelection(final ChannelData channelData)
    {
        byte selected;
        if (GameEngine.isChannelMode())
        {
            selected = channelData.selected;
        }
        else
        {
            selected = 9;
        }
        return selected != 9;
    }

    public static void setVersion(final int version, final Archive archive)
    {
        archive.header.version = (short) version;
        GameEngine.setModified(version != 0, archive);
    }

    public static void closeOverlay(final Entity entity)
    {
        if (GameEngine.isOpen(entity.overlay))
        {
            entity.overlay.close();
            GameEngine.setVisible(true, entity.overlayLabel);
            GameEngine.setVisible(true, entity.overlayIcon);
        }
    }

    public static int write(final byte[] b, final int n, final Stream stream)
    {
        System.arraycopy(b, 0, stream.buffer, stream.position, n);
        stream.position += n;
        if (stream.position > stream.length)
        {
            stream.length = stream.position;
            stream.limit = stream.position;
        }
        return n;
    }

    public static void showPopupAmount(final int amount)
    {
        if (getPopup().visible)
        {
            GameEngine.displayAmount(amount, getPopup());
        }
    }

    public static boolean isRoadInDirection(final byte direction, final short x, final short y)
    {
        switch (direction)
        {
            case 0:
            {
                return isRoadAt(x - 1, y);
            }
            case 1:
            {
                return isRoadAt(x, y + 1);
            }
            case 2:
            {
                return isRoadAt(x + 1, y);
            }
            case 3:
            {
                return isRoadAt(x, y - 1);
            }
            default:
            {
                return false;
            }
        }
    }

    // Each entry takes four ints
    public static byte entryType(final int n, final Game game)
    {
        return (byte) game.entries.data[(n << 2) + 3];
    }

    public static short entryValue(final int n, final Game game)
    {
        return (short) game.entries.data[(n << 2) + 1];
    }

    public static boolean containsItem(final byte b, final Inventory inventory)
    {
        final byte[] items = inventory.items;
        for (int i = 0; i < 42; i++)
        {
            if (items[i] == b)
            {
                return true;
            }
        }
        return false;
    }

    public static void drawDialogFrame(final RenderState renderState, final byte b, final int n, final int n2, final byte b2, final Dialog2 dialog2)
    {
        if (n > -6 && n < 240 && n2 > -4 && n2 < 320)
        {
            GameEngine.drawFrame(b2, renderState, (short) n, (short) n2, (short) 255, dialog2.frames[b]);
        }
    }

    public static boolean isRoadAt(final int a, final int n)
    {
        final Game game = currentGame();
        return GameEngine.isOnMap(a, n) && GameEngine.isRoadTile(GameEngine.tileAt(a, n, game));
    }

    public static boolean isZoneType(final byte type)
    {
        return (type >= 5 && type <= 12 || type >= 13 && type <= 14) && type != 9;
    }

    public static Player2 playerAt(final int n, final int n2, final Block block)
    {
        Region region;
        Player2 player;
        if (!GameEngine.isBlocked(n, n2, block)
            && (region = GameEngine.regionAt(n, n2, block.map)) != null
            && region.isPlayer()
            && isEligible(player = (Player2) region))
        {
            return player;
        }
        return null;
    }

    public static void loadSeed(final Stream stream, final Block block)
    {
        if (stream != null)
        {
            block.storedValue = readInt(stream);
        }
        else
        {
            block.seed = GameEngine.random(0, 100);
        }
        block.chance.seed = block.seed;
    }

    public static void updateLedger(final boolean add, final Player2 player)
    {
        int cost = GameEngine.costOf(player);
        if (!add)
        {
            cost = -cost;
        }
        final Ledger ledger = ((Board) GameEngine.instance.screen).world.city.economy.ledger;
        addToLedger(cost, categoryOf(player), ledger);
    }

    public static int rotateCoordinate(final byte b, final int ak, final int position)
    {
        int result = 0;
        switch (b)
        {
            case 0:
                result = ak + position;
                break;
            case 1:
                result = 168 - ak + position;
                break;
            case 2:
                result = ak + 42 - position;
                break;
            case 3:
                result = 168 - ak + 42 - position;
                break;
            default:
                break;
        }
        return result;
    }

    public static boolean hasReadyContent(final View view)
    {
        return view.panel != null && view.panel.content != null && isAvailable(view.panel.content);
    }

    public static int getAwardCounterValue(final Clock clock)
    {
        int min;
        if (GameEngine.isExtended(clock))
        {
            min = 40;
        }
        else
        {
            min = 27;
        }
        return GameEngine.offsetFor(min, clock);
    }

    public static int getScrollSpeed(final Clock clock)
    {
        int n;
        if (GameEngine.isExtended(clock))
        {
            n = 42;
        }
        else
        {
            n = 29;
        }
        return GameEngine.offsetFor(n, clock);
    }

    public static Stream openStream(final int a, final int n, final Archive archive)
    {
        final Stream stream = archive.streams[a];
        stream.limit = n;
        stream.position = 0;
        return stream;
    }

    public static void placeEntity(final int x, final int y, final int z, final Entity entity)
    {
        GameEngine.moveTo(x, y, entity);
        entity.timeout = 3000;
        entity.flags |= 1;
    }

    public static boolean isInCenter(final int n, final int n2)
    {
        return n < 168 && n - 1 + 1 >= 84 && n2 < 126 && n2 - 1 + 1 >= 42;
    }

    public static void setGaugeValue(final int index, final int value, final Dashboard dashboard)
    {
        dashboard.gauges[index + 3 - 5].meter.setValue(value);
        dashboard.values[index] = value;
    }

    public static void updateWidgets(final int value, final Layer layer)
    {
        for (int i = 0; i < layer.items.count; i++)
        {
            ((Widget) elementAt(i, layer.items)).update(value);
        }
    }

    public static TextBuffer getText(final TextBank bank, final byte group, final int index)
    {
        return (TextBuffer) elementAt(index + group * 3, bank.entries);
    }

    public static void resetBar(final Bar bar)
    {
        final int level = bar.level;
        final Bar budgetBar = ((Board) GameEngine.instance.screen).world.budgetBar;
        int i = level;
        showLevel(level, budgetBar);
        bar.timer = 25000;
    }

    public static void placeAtBounds(final short[] bounds, final Drawable drawable)
    {
        placeAt(bounds[0], bounds[1], bounds[2], bounds[3], drawable);
    }

    private static boolean isZoneActor(final Actor actor)
    {
        final short type = actor.type;
        if (type != 0 && type != 8)
        {
            return isZoneType(actor.zone);
        }
        return true;
    }

    public static short[] toBounds(final short x, final short y, final short width, final short height)
    {
        final short[] bounds = new short[4];
        bounds[0] = x;
        bounds[1] = y;
        bounds[2] = width;
        bounds[3] = height;
        return bounds;
    }

    public static void writeShort(final short value, final Stream stream)
    {
        writeByte((byte) (value >> 8), stream);
        writeByte((byte) value, stream);
    }

    public static void render(final RenderState renderState)
    {
        if (renderState.visibility == 0)
        {
            return;
        }
        GameEngine.drawRect(renderState.left, renderState.top, renderState.right, renderState.bottom, renderState);
    }

    public static void setPopupVisible(final boolean visible, final Popup popup)
    {
        GameEngine.setVisible(visible, popup.buttons[0]);
        GameEngine.setVisible(visible, popup.buttons[1]);
        final Backdrop background = popup.background;
        GameEngine.setVisible(!visible, background);
    }

    public static boolean hasStructureAt(final int n, final int n2, final Game game)
    {
        return GameEngine.isOnMap(n, n2) && GameEngine.hasStructure(GameEngine.tileAt(n, n2, game) & 0xFF00);
    }

    public static void setToolValue(final int value, final Settings settings)
    {
        settings.entries[3].value = value;
    }

    public static void refreshWidgets(final Layer layer)
    {
        for (int i = 0; i < layer.items.count; i++)
        {
            ((Widget) elementAt(i, layer.items)).refresh();
        }
    }

    public static byte getCitySize()
    {
        final int sectorValue;
        if ((sectorValue = getSectorValue((byte) 0, GameEngine.getCity().map)) >= 350000)
        {
            return 2;
        }
        if (sectorValue >= 100000)
        {
            return 1;
        }
        return 0;
    }

    private static void fillRanges(final short[] target, final int fromX, final int fromY, final int toX, final int toY)
    {
        final int[] from = new int[2];
        final int[] to = new int[2];
        from[0] = fromX;
        to[0] = toX;
        from[1] = fromY;
        to[1] = toY;
        GameEngine.fillRange(0, 0, from, target);
        GameEngine.fillRange(1, 200, to, target);
    }

    public static void hideViewModel(final ViewModel viewModel)
    {
        for (int i = 0; i < 3; ++i)
        {
            GameEngine.setVisible(false, viewModel.labels[i]);
            GameEngine.setVisible(false, viewModel.icons[i]);
        }
        GameEngine.setVisible(false, viewModel.title);
    }

    public static int zoneMask(final byte type)
    {
        switch (type)
        {
            case 0:
                return 256;
            case 1:
                return 512;
            case 2:
            case 3:
            case 4:
                return -1;
            case 5:
                return 1;
            case 6:
                return 2;
            case 7:
                return 4;
            case 8:
                return 8;
            case 9:
                return 16;
            case 10:
                return 32;
            case 11:
                return 64;
            case 12:
                return 128;
            default:
                return -1;
        }
    }

    private static int archiveSize(final Archive archive)
    {
        int size = 8;
        for (int i = 0; i < archive.streamCount; i++)
        {
            size += 4 + archive.streams[i].dataLength;
        }
        return size;
    }

    public static View activeView(final Entity entity)
    {
        if (entity.mode == 4)
        {
            return entity.secondaryView;
        }
        return entity.primaryView;
    }

    public static void clearScenario(final Scenario scenario)
    {
        if (scenario.game != null)
        {
            final Game game = scenario.game;
            for (int i = 0; i < game.cells.length; i++)
            {
                game.cells[i] = 0;
            }
            scenario.game = null;
        }
    }

    public static void resetGame(final Game game)
    {
        while (entryCount(game) > 0)
        {
            game.pop();
        }
        game.dirty = false;
        game.entries.size = 0;
    }

    public static int capacityOf(final Structure structure)
    {
        if (structure.scaled)
        {
            return structure.factor * ((GameEngine.tileFlags((Tile) structure) & 0x1e00) >> 9);
        }
        return structure.factor << 2;
    }

    public static void markCell(final int x, final int y, final Grid grid)
    {
        final Cell cell = cellAt(x, y, grid);
        if (cell.count == 0)
        {
            cell.count++;
        }
    }

    public static boolean containsLink(final Link link, final Group group)
    {
        return group.items.indexOf(link) >= 0;
    }

    public static byte buildingCount(final byte type, final Stats stats)
    {
        return (byte) GameEngine.countBuildings(type, 0, false, false, stats);
    }

    public static int playerBuildingCount(final Player2 player)
    {
        return GameEngine.countBuildings(player.category, 2, false, false, player.stats);
    }

    public static boolean isFull(final Palette palette)
    {
        return palette.source.data.length >> 3 == 4;
    }

    private static boolean isBlockingAt(final int x, final int y, final Map map)
    {
        final Region region = GameEngine.regionAt(x, y, map);
        return region != null && region.isBlocking();
    }

    public static TextBuffer getDescription(final int index)
    {
        final TextBank bank = loadTextBank(-2144927686);
        final TextBuffer text = (TextBuffer) elementAt(17 + (index << 1) + 1, bank.entries);
        releaseTextBank(bank);
        return text;
    }

    private static void updateToolbar(final boolean refresh, final byte tool)
    {
        final Settings settings = ((Board) GameEngine.instance.screen).world.settings;
        selectTool(1, tool, settings);
        if (refresh)
        {
            refreshTool(1, settings);
        }
    }

    public static void showText(final int textId, final ViewModel viewModel)
    {
        final TextView view = viewModel.textView;
        final TextBuffer text = GameEngine.loadText(textId, true);
        GameEngine.applyFont(viewModel.font, text);
        view.setText(text);
        GameEngine.setVisible(true, view);
    }

    public static boolean isJobPending(final Job job)
    {
        return job.task != null && !isAvailable(job.task);
    }

    public static void markParentDone(final Clock clock)
    {
        clock.states[clock.parent.index] = 2;
        clock.selection = -1;
    }

    public static void resetChannels(final ChannelData channelData)
    {
        for (int i = 0; i < channelData.enabled.length; i++)
        {
            channelData.enabled[i] = false;
        }
        channelData.selected = 9;
        channelData.page = 1;
    }

    private static void closeStreams(final Archive archive)
    {
        for (int i = 0; i < archive.streamCount; i++)
        {
            GameEngine.setActive(false, archive.streams[i]);
        }
    }

    public static void selectFirstHandler(final Entity entity)
    {
        final HandlerList handlers = entity.handlers;
        entity.handler = (Handler) elementAt(0, handlers);
        handlers.state = 3;
    }

    public static void writeBoolean(final boolean value, final Stream stream)
    {
        if (value)
        {
            writeByte((byte) 1, stream);
            return;
        }
        writeByte((byte) 0, stream);
    }

    public static boolean isAvailable(final Site site)
    {
        return !((site.status != 1 && (site.status != 0 || site.busy)) || site.locked);
    }

    public static int entryCount(final Game game)
    {
        return game.entries.size / 4;
    }

    public static boolean isZoneToolSelected()
    {
        return isZoneType(((Board) GameEngine.instance.screen).world.city.cursor.tool.type);
    }
}
