import java.io.IOException;

// Static helpers for level statistics, sprite drawing, tabs, stream reading and locale handling.
public final class GameHelper
{
	public Sprite sprite;
	public TileMap tileMap;
	public ClippedNode clip;
	
	public static void updateLevelStats(final Clock clock) {
		final Atlas atlas = CityEngine.currentCity().summary.atlas;
		int slot = 0;
		while (slot < 10) {
			byte index = -1;
			switch (slot + 17) {
			case 39:
			case 26: {
				index = 0;
				break;
			}
			case 37:
			case 24: {
				index = 11;
				break;
			}
			case 36:
			case 23: {
				index = 10;
				break;
			}
			case 31:
			case 18: {
				index = 6;
				break;
			}
			case 34:
			case 21: {
				index = 13;
				break;
			}
			case 32:
			case 19: {
				index = 7;
				break;
			}
			case 30:
			case 17: {
				index = 5;
				break;
			}
			case 35:
			case 22: {
				index = 14;
				break;
			}
			case 33:
			case 20: {
				index = 8;
				break;
			}
			case 38:
			case 25: {
				index = 12;
			}
			}
			final int target = index;
			int change;
			int base;
			if ((base = countCells((byte)index, CityEngine.currentMap().cells)) != 0 && clock.counts[slot] != 0) {
				change = (clock.counts[slot] - base) * 100 / base;
			}
			else {
				change = 0;
			}
			atlas.changes[target] = change;
			++slot;
		}
	}
	
	public static void chooseStatusIcon(final StateView view) {
		final Cursor cursor = CityEngine.cursorOf(((Board)CityEngine.app.current).session.player);
		byte icon = 0;
		if (CityEngine.isPrimary(cursor)) {
			icon = 1;
		}
		else if (CityEngine.isSecondary(cursor)) {
			icon = 2;
		}
		else {
			int special;
			if (!CityEngine.isSpecial(cursor) && 5 != cursor.kind) {
				special = 0;
			}
			else {
				special = 1;
			}
			if (special != 0) {
				icon = 6;
			}
			else if (CityEngine.isNumbered(cursor)) {
				icon = (byte)(3 + ((Board)CityEngine.app.current).session.player.mode.variant);
			}
		}
		final LayoutHolder holder = view.layout;
		final TileMap map = holder.icons[icon];
		holder.statusSlot.image = map;
	}
	
	public static void restoreState(final Event event) {
		CityEngine.setEnabled(true, CityEngine.rootView());
		final int value = event.payload.values[0];
		CityEngine.applyPayload(0, event.payload);
		CityEngine.progress().tracker.lastValue = value;
		((Board)CityEngine.app.current).session.player.command.target.phase = 2;
		((Board)CityEngine.app.current).session.player.command.target.step = 5;
	}
	
	public static void drawSprites(final int count, final BaseTask[] tasks, final RenderState state, final int offsetX, final int offsetY, final byte layer, final Surface surface) {
		for (int i = 0; i < count; ++i) {
			final MapActor actor = tasks[i].actor;
			if (layer == actor.layer()) {
				final int hasImage = (actor.sprite.map == null) ? 0 : 1;
				if (hasImage != 0) {
					final ClippedNode clippedNode = surface.clip;
					final int x = actor.posX - offsetX;
					final int y = actor.posY - offsetY;
					final TileMap map = actor.sprite.map;
					if (actor.hasOverlay()) {
						drawSprite(state, map, (map.data.length >> 3) - 1, x, y, clippedNode);
					}
					drawSprite(state, map, actor.frame(), x, y, clippedNode);
				}
			}
		}
	}
	
	public static void initTileLayer(final Tile2 layer) {
		final Buffer buffer = layer.grid.buffer;
		layer.header = (Board)readSerialized(76, buffer);
		if (!CityEngine.isAlternate(((Board)CityEngine.app.current).session.player)) {
			CityEngine.selectBoard(layer.header, 0);
		}
		for (int i = 0; i < layer.rowCount(); ++i) {
			final Board[] rows = layer.rows;
			final int slot = i;
			int base;
			if (CityEngine.isAlternate(((Board)CityEngine.app.current).session.player)) {
				base = 87;
			}
			else {
				base = 88;
			}
			rows[slot] = (Board)readSerialized(base + i, buffer);
		}
		layer.list.refresh();
	}
	
	public static void handleSoftKey(final int key, final StateView view) {
		switch (view.state) {
		case 9:
			if (key == 1) {
				CityEngine.openMenu(0, CityEngine.menu());
				return;
			}
			break;
		case 4:
			if (key != 1) {
				break;
			}
			final AppCore player;
			if (CityEngine.isBusy(player = ((Board)CityEngine.app.current).session.player)) {
				return;
			}
			final int blocked = (isBlocking(player) && player.locked) ? 1 : 0;
			if (blocked == 0 && !view.modal) {
				CityEngine.openMenu(2, CityEngine.menu());
				return;
			}
			break;
		}
	}
	
	public static void initCanvas(final StateView view) {
		view.resources = loadResource(view.resourceId);
		view.data = view.resources.data;
		view.screen = new Screen(getPanelOf(view).metrics);
		view.navigator = new Navigator(((Board)CityEngine.app.current).session.origin);
		view.navigator.root.content = loadResource(1343529);
		view.background = loadResource(196614);
		((Board)CityEngine.app.current).session.overlay.frame.background = view.background;
		CityEngine.attachOverlay(((Board)CityEngine.app.current).session.overlay);
	}
	
	public static int computeBudget(final byte type, final int x, final int y, int amount, final TaskBoard board) {
		int placed = 0;
		final byte slot = (byte)(type - 1);
		final ObjectQueue queue = board.queues[slot];
		int total = 0;
		if (amount > 0) {
			for (int i = 0; i < queue.size; ++i) {
				final Player2 player = (Player2)getEntryAt(i, queue);
				int free;
				if ((free = CityEngine.capacityOf(slot, player) - player.loads[slot]) > 0 && player.isActive()) {
					int portion = free;
					if (amount < free) {
						portion = amount;
					}
					CityEngine.prepare(true, board);
					int used;
					if ((used = CityEngine.place(type, x, y, player.tileX, player.tileY, portion, board)) >= 0) {
						placed = 1;
						CityEngine.addLoad(slot, used, player);
						total += used;
						if ((amount -= used) == 0) {
							break;
						}
					}
				}
			}
		}
		if (total == 0 && placed != 0) {
			return 1;
		}
		return total;
	}
	
	public static void refreshTile(final int index, final Settings settings) {
		final Trigger[] triggers = settings.triggers;
		int slot = index;
		if (index >= 5) {
			slot = index - 3;
		}
		Trigger trigger;
		int disabled;
		if ((trigger = triggers[slot]).counter.limit < 0) {
			disabled = 1;
		}
		else {
			disabled = 0;
		}
		int enabled;
		if (disabled == 0) {
			enabled = 1;
		}
		else {
			enabled = 0;
		}
		int value;
		if (enabled != 0) {
			value = trigger.initial;
		}
		else {
			value = 0;
		}
		trigger.counter.value = value;
		trigger.counter.set(value, 0);
		checkThreshold(-1, trigger);
	}
	
	public static void layoutTabs(final Tabs tabs) {
		for (int i = 0; i < 3; ++i) {
			final ClippedNode button = tabs.buttons[i];
			CityEngine.setSelected(i == tabs.selected, button);
			final Cell3 background = tabs.backgrounds[i];
			CityEngine.setStyle((i == tabs.selected) ? 1 : 3, background);
		}
		final Cell3 first = tabs.backgrounds[0];
		CityEngine.setStyle((tabs.selected == 0) ? 0 : 2, first);
		final Buffer buffer = tabs.assets.buffer;
		for (int j = 0; j < 3; ++j) {
			final int id;
			if (j == tabs.selected) {
				id = 282;
			}
			else {
				id = 283;
			}
			final TileMap map = (TileMap)readSerialized(id, buffer);
			Cell3 icon;
			(icon = tabs.icons[j]).image = map;
			CityEngine.setStyle(icon.style, icon);
		}
	}
	
	public static byte readByte(final Stream stream) {
		switch (stream.mode) {
		case 1: {
			return stream.data[stream.index++];
		}
		case 2: {
			return 0;
		}
		case 3: {
			if (stream.consumed >= stream.length) {
				CityEngine.closeStream(stream);
				stream.index++;
				CityEngine.openPart(stream.index, stream);
			}
			final byte[] data = stream.data;
			done: {
				try {
					int read;
					do {
						if ((read = stream.input.read(data, 0, 1)) > 0) {
							break done;
						}
					} while (read >= 0);
					throw new IOException();
				}
				catch (Exception ex) {
				}
			}
			++stream.consumed;
			return data[0];
		}
		default: {
			return stream.data[stream.index++];
		}
		}
	}
	
	public static short flipTileBits(final short tile, final byte flags) {
		short flipped = tile;
		if ((flags & 0x4) == 0x4) {
			switch (tile) {
			case 68: {
				flipped = 72;
				break;
			}
			case 70: {
				flipped = 73;
				break;
			}
			case 72: {
				flipped = 68;
				break;
			}
			case 73: {
				flipped = 70;
				break;
			}
			case 28: {
				flipped = 28;
				break;
			}
			case 29: {
				flipped = 30;
				break;
			}
			case 30: {
				flipped = 29;
				break;
			}
			case 31: {
				flipped = 31;
				break;
			}
			case 0: {
				flipped = 0;
				break;
			}
			case 40: {
				flipped = 36;
				break;
			}
			case 41: {
				flipped = 38;
				break;
			}
			case 36: {
				flipped = 40;
				break;
			}
			case 38: {
				flipped = 41;
				break;
			}
			case 67: {
				flipped = 67;
				break;
			}
			case 130: {
				flipped = 129;
				break;
			}
			case 129: {
				flipped = 130;
				break;
			}
			default: {
				flipped = -1;
				break;
			}
			}
		}
		if ((flags & 0x1) == 0x1 && (flipped & 0x4) == 0x4) {
			flipped ^= 2;
		}
		if ((flags & 0x2) == 0x2 && (flipped & 0x8) == 0x8) {
			flipped ^= 1;
		}
		return flipped;
	}
	
	public static void showPanel(final boolean animate, final int column, final int row, final StateView view) {
		final boolean active = CityEngine.isTargetActive(((Board)CityEngine.app.current).session.player.command.target);
		final Cursor cursor = CityEngine.cursorOf(((Board)CityEngine.app.current).session.player);
		CityEngine.markArea(cursor.startX(), cursor.startY(), 1, 1, true, false, active, view.layout.bounds);
		final Cursor target;
		(target = ((Board)CityEngine.app.current).session.player.selection.cursor).posX = column;
		target.posY = row;
		updateTurnState(target);
		setupPanelState(animate, true, active, view);
	}
	
	public static void clampScore(final int value, final Cache cache) {
		final int previous = cache.score;
		int clamped = value;
		if (99999999 < value) {
			clamped = 99999999;
		}
		if (-99999999 > clamped) {
			clamped = -99999999;
		}
		cache.score = clamped;
		final Slots slots = cache.slots;
		if (cache.score - cache.threshold >= 0) {
			slots.count = 0;
			slots.since = -1;
		}
		else if (slots.since == -1) {
			slots.since = ((Board)CityEngine.app.current).session.player.command.info.turn;
		}
		if (cache.score >= 0 && previous < 0 && ++cache.recoveries == 5) {
			CityEngine.notifyTracker(5, CityEngine.progress().tracker);
		}
	}
	
	public static void configureViewModel(final ViewModel model) {
		int first;
		switch (model.type) {
		case 8: {
			first = 19;
			break;
		}
		case 9: {
			first = 34;
			break;
		}
		case 4:
		case 14: {
			first = 0;
			break;
		}
		case 5:
		case 6:
		case 7:
		case 10:
		case 12: {
			first = 4;
			break;
		}
		case 15:
		case 16: {
			first = 60;
			break;
		}
		default: {
			first = 5;
			break;
		}
		}
		final short start = (short)first;
		int second;
		switch (model.type) {
		case 13: {
			second = 7;
			break;
		}
		case 5:
		case 6:
		case 7:
		case 10:
		case 12: {
			second = 4;
			break;
		}
		case 4:
		case 8:
		case 9:
		case 14: {
			second = 0;
			break;
		}
		case 15:
		case 16: {
			second = 64;
			break;
		}
		default: {
			second = 87;
			break;
		}
		}
		setTileAt(start, (short)second, model);
		final Bar bar = model.bar;
		final short end = (short)((model.state != 4) ? 6 : 2);
		setBarRange((short)7, end, bar);
	}
	
	public static void scanList(final Region region, final ScanContext context) {
		final int key = region.start + region.length - region.padding();
		final ListCursor cursor;
		(cursor = context.cursor).current = null;
		cursor.next = cursor.list.head;
		if (isReadyEntry(context.cursor)) {
			while (true) {
				final Region other = (Region)CityEngine.nextEntry(context.cursor);
				if (key < other.start + other.length - other.padding()) {
					break;
				}
				if (!isReadyEntry(context.cursor)) {
					CityEngine.appendRegion(region, context.pending);
				}
				if (!isReadyEntry(context.cursor)) {
					return;
				}
			}
			final ListCursor found = context.cursor;
			final EntryList list = found.list;
			CityEngine.insertBefore(found.current, new RegionTask(region), list);
		}
		else {
			CityEngine.appendRegion(region, context.pending);
		}
	}
	
	public static void setupScene(final StateView previous, final StateView next, final TaskHandler handler) {
		((Board)CityEngine.app.current).cancelPending();
		handler.previous = previous;
		handler.next = next;
		handler.pending = null;
		CityEngine.attachGroup(handler.content, CityEngine.app.current.group);
		final Board board;
		drawRegion(13, 0, board = (Board)CityEngine.app.current);
		drawRegion(14, 0, board);
		if (next != null) {
			CityEngine.setShown(false, next.header);
			CityEngine.setShown(false, next.footer);
			handleSoftKey(1, next);
		}
	}
	
	public static void ensureHeader(final Grid2 grid) {
		if (grid.stream == null) {
			grid.stream = new Stream(grid.source);
			final Buffer buffer = new Buffer();
			buffer.stream = grid.stream;
			readInt(buffer.stream);
			grid.version = 0;
			grid.version = readInt(buffer.stream);
			final short count = CityEngine.readCount(buffer);
			grid.count = count;
			grid.offsets = new int[count + 1];
			for (int j = 0; j < count; ++j) {
				final int offset = readInt(buffer.stream);
				grid.offsets[j] = offset;
			}
		}
	}
	
	public static int computeCursorCost(final Cursor cursor) {
		if (CityEngine.isRanged(cursor)) {
			int fixed;
			if (3 == cursor.kind) {
				fixed = 1;
			}
			else {
				fixed = 0;
			}
			if (fixed != 0) {
				final Range range = ((Board)CityEngine.app.current).session.player.camera.zone.range;
				return range.end - range.start + 1;
			}
			int city;
			if (4 == cursor.kind) {
				city = 1;
			}
			else {
				city = 0;
			}
			if (city != 0) {
				final Range range = CityEngine.currentCity().limits.range;
				return range.end - range.start + 1;
			}
		}
		return cursor.count();
	}
	
	public static boolean canUseCommand(final Command command) {
		if (CityEngine.cursorOf(((Board)CityEngine.app.current).session.player).isEditable() && command.target.source != null) {
			final short kind;
			int matches;
			if ((kind = command.target.source.kind) != 4 && kind != 3) {
				matches = 0;
			}
			else {
				matches = 1;
			}
			if (matches != 0 && !isBusyUnit(currentChannel())) {
				return true;
			}
		}
		return false;
	}
	
	public static void drawLabel(final Unit unit) {
		if (unit.state != 4) {
			drawAt(unit.position.left, unit.position.top, (Drawable)unit);
			drawAtOffset((short)0, (short)0, unit.labelPosition.left, unit.labelPosition.top, unit);
			return;
		}
		drawClipped((short)0, (short)40, unit);
		drawAt(unit.position.left, unit.position.top, (Drawable)unit);
	}
	
	public static void advanceTimer(final ChannelData channel) {
		Command command;
		do {
			channel.ticks++;
			if (!CityEngine.isPaused(channel)) {
				channel.progress += 2;
			}
			if (channel.ticks != 20) {
				return;
			}
			command = ((Board)CityEngine.app.current).session.player.command;
			CityEngine.focusCamera(((Board)CityEngine.app.current).session.player.camera, command.info.focus);
			CityEngine.sendSignal((byte)0, channel);
			CityEngine.sendSignal((byte)2, channel);
		} while (channel.remaining <= 0);
		command.channel = channel;
	}
	
	public static boolean isPathClear(final int x, final int y, final byte layer, final boolean ignoreOld, final GameState state) {
		for (int k = 0; k < state.taskCount; ++k) {
			final BaseTask task = state.tasks[k];
			if (isKind((byte)16, task)) {
				final PathWalker walker;
				int sameLayer;
				if ((walker = (PathWalker)task).layer == layer) {
					sameLayer = 1;
				}
				else {
					sameLayer = 0;
				}
				if (sameLayer != 0 && (walker.fromX == x && walker.fromY == y || walker.moving && walker.toX == x && walker.toY == y)) {
					if (ignoreOld) {
						int old;
						if (walker.age > 20) {
							old = 1;
						}
						else {
							old = 0;
						}
						if (old != 0) {
							continue;
						}
					}
					return false;
				}
			}
		}
		return true;
	}
	
	private static void findHit(final int x, final int y, final Map map) {
		final PathIterator iterator = new PathIterator(map.regions);
		while (isReadyEntry(iterator.cursor)) {
			final Region region = (Region)CityEngine.nextEntry(iterator.cursor);
			if (isInRange(x, y, region)) {
				if (region.isOwned()) {
					final Player2 player = (Player2)region;
					for (int i = 0; i <= 1; ++i) {
						if (CityEngine.capacityOf((byte)i, player) > 0) {
							CityEngine.removeFrom(player, map.lists[i]);
						}
					}
					CityEngine.removeFrom(player, map.allPlayers);
				}
				releaseRegion(region, map.regions);
				CityEngine.clearArea(region.start, region.length, map.grid);
				map.owner.dirty = true;
				return;
			}
		}
	}
	
	public static void fillRegion(final int type, final int x, final int y, final Game game) {
		final int startX = x - 1 + 1;
		final short tile = (short)(0x2a00 | type);
		final Camera camera = ((Board)CityEngine.app.current).session.player.camera;
		for (int row = y - 1 + 1; row <= y; ++row) {
			for (int column = startX; column <= x; ++column) {
				if (camera != null && isOccupied(column, row, camera.view)) {
					clearCell(column, row, camera.view);
				}
				CityEngine.setTile(tile, column, row, true, game);
			}
		}
		game.dirty = true;
	}
	
	public static void drawTitle(final Unit unit) {
		drawTextAt((TextBuffer)readSerialized(unit.titleId, unit.titleAssets.buffer), unit.titleLabel);
		final TextBuffer text = new TextBuffer((TextBuffer)readSerialized(unit.textId, unit.textAssets.buffer));
		if (unit.suffixId != -1) {
			final TextBuffer suffix = (TextBuffer)readSerialized(unit.suffixId, unit.textAssets.buffer);
			CityEngine.appendTo(appendText(" "), text);
			CityEngine.appendTo(suffix, text);
		}
		CityEngine.setText(unit.textLabel, text);
		CityEngine.invalidate(unit);
	}
	
	public static boolean isConditionMet(final int index, final Clock clock) {
		boolean met = false;
		switch (index) {
		case 0:
		case 1:
		case 2: {
			met = true;
			break;
		}
		case 3:
		case 4:
		case 5: {
			if (clock.flags[0] || clock.flags[1]) {
				met = true;
			}
			if (clock.flags[2]) {
				met = true;
			}
			break;
		}
		case 6:
		case 7: {
			if (clock.flags[5] || clock.flags[3]) {
				met = true;
			}
			if (clock.flags[4]) {
				met = true;
			}
			break;
		}
		case 8: {
			if (CityEngine.isComplete(clock)) {
				met = true;
				break;
			}
			break;
		}
		}
		return met;
	}
	
	public static void resetState(final Board board) {
		board.timestamps = null;
		board.values = new short[31];
		board.redraw = true;
		board.enabled = true;
		board.offset = 0;
		board.ready = true;
		board.index = 0;
		board.group = new Group();
		CityEngine.app.current = board;
		board.owner = board;
		final short[] bounds;
		setRange((bounds = CityEngine.defaults.bounds)[0], bounds[1], bounds[2], bounds[3], board);
		final AppCore app;
		if ((app = CityEngine.app).grid == null) {
			app.grid = new Grid2(4);
		}
		board.timestamps = new long[2];
		(board.timestamps)[0] = System.currentTimeMillis();
		(board.timestamps)[1] = 0L;
	}
	
	public static TextBuffer appendLocaleParams(final TextBuffer url) {
		final RetryGate gate = ((Board)CityEngine.app.current).session.gate;
		final TextBuffer separator = new TextBuffer(appendText("&"));
		final TextBuffer equals = new TextBuffer(appendText("="));
		if (CityEngine.indexOf((short)63, url) < 0) {
			CityEngine.appendTo(appendText("?"), url);
		}
		else {
			CityEngine.appendTo(separator, url);
		}
		CityEngine.appendTo(appendText("ctx"), url);
		CityEngine.appendTo(equals, url);
		CityEngine.appendTo(gate.context, url);
		CityEngine.appendTo(separator, url);
		final int language = CityEngine.languageIndex(settings().language);
		CityEngine.appendTo(appendText("lng"), url);
		CityEngine.appendTo(equals, url);
		CityEngine.appendTo(appendText(CityEngine.localeCodes[language]), url);
		return url;
	}
	
	public static short detectLocale() {
		if (CityEngine.locale != 0) {
			return CityEngine.locale;
		}
		final TextBuffer forced = new TextBuffer(readProperty(appendText("Force-Locale")));
		if ((CityEngine.locale = CityEngine.parseLocale(forced)) == 2) {
			return CityEngine.locale;
		}
		if (CityEngine.locale == 1) {
			String property = "NULL";
			try {
				property = System.getProperty("microedition.locale");
			}
			catch (Exception ex) {
			}
			if (property == null) {
				property = "NULL";
			}
			CityEngine.locale = CityEngine.parseLocale(appendText(property));
		}
		if ((CityEngine.locale = findLanguageIndex(CityEngine.locale)) == 1 && isPrefix(appendText("auto-"), CityEngine.substring(0, 5, forced))) {
			CityEngine.locale = findLanguageIndex(CityEngine.parseLocale(CityEngine.substring(5, -1, forced)));
		}
		if (CityEngine.locale == 1) {
			CityEngine.locale = 2;
		}
		return CityEngine.locale;
	}
	
	private static boolean advancePath(final int x, final int y, final PathState path) {
		path.prevX = path.x;
		path.prevY = path.y;
		path.x = x;
		path.y = y;
		final boolean wasValid = path.valid;
		path.game.phase = 0;
		if (path.valid) {
			path.valid &= path.planner.extend(x, y, true, true);
		}
		else {
			findIndexInTable((short)(-1), x, y, true, path.route);
			path.planner.rebuild(path.route, path.planner.origin);
		}
		final Game game;
		final int last = stepCount(game = path.game) - 1;
		CityEngine.setStepFlags(last, (byte)(stepFlags(last, game) | 2), game);
		game.phase = 2;
		if (wasValid && !path.valid) {
			path.game.refresh(false);
		}
		return path.valid;
	}
	
	public static void setActiveScreen(final boolean visible, final int mode, final Panel3 panel) {
		if (panel.unit != null) {
			if (mode == 0 || mode == 1) {
				((Board)CityEngine.app.current).cancelPending();
				final Unit unit;
				final short state;
				if ((state = (unit = panel.unit).state) != 0 && state != 8) {
					CityEngine.release(unit.handle);
				}
				panel.state = 4;
				panel.mode = mode;
			}
			else {
				panel.visible = visible;
				CityEngine.setUnitVisible(visible, panel.unit);
				if (visible && CityEngine.isAttached((Drawable)panel.unit)) {
					findOwnerOf(panel.unit).cancelPending();
				}
				else {
					panel.list.refresh();
				}
			}
		}
	}
	
	public static boolean isSafeSpot(final Block block, final int x, final int y, final Cell cell) {
		int free;
		if (CityEngine.isWalkable(x, y, 1, cell.map) && (block == null || !CityEngine.isInside(x, y, block) || !CityEngine.isInsideArea(x, y, block.area))) {
			free = 1;
		}
		else {
			free = 0;
		}
		int total = 0;
		for (int k = 0; k < 3; ++k) {
			total += cell.groups[k].size;
		}
		int underLimit;
		if (total < 200) {
			underLimit = 1;
		}
		else {
			underLimit = 0;
		}
		return free != 0 && underLimit != 0;
	}
}
