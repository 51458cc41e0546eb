/**
 * Static helpers behind the screens, menus, popups, camera and sounds, most reaching the shared
 * context through the parent container of the static screen. advance drives one frame of timing
 * over the parent's ticker vector, which addTicker fills without duplicates and stopTimer drains.
 * A screen's StateView goes through initScreen or initListScreen, bindListScreen and
 * layoutListScreen, and is taken down by releaseListScreen or releaseScreen. Popups move through
 * showPopup, hidePopup, closePopup and disposePopup, each clearing the owner's references to the
 * popup. Many helpers only set a dirty flag and leave drawing to a later pass such as repaintList.
 */
public final class Ui {

    /**
     * Almost every helper goes through screen.parent, so screen must be assigned before them; with
     * it null the access throws a NullPointerException.
     */
    public static simcitydeluxe screen;

    public static void advance(int delta) {
        java.util.Vector tickers = Ui.screen.parent.tickers;
        // The time is read once, so every ticker in one pass sees the same moment.
        long now = System.currentTimeMillis();
        for (int i = 0; i < tickers.size(); i++) {
            Object ticker = tickers.elementAt(i);
            // The checks run in order, so an object of several of these types is handled only by
            // the first branch it matches; links and layers get the time cut to an int plus the
            // delta.
            if (ticker instanceof Link) {
                ((Link) ticker).tick((int) now, delta);
            } else if (ticker instanceof RenderLayer) {
                ((RenderLayer) ticker).tick((int) now, delta);
            } else if (ticker instanceof Animation) {
                Animation animation = (Animation) ticker;
                // The frame range is inclusive, so an animation that is stopped or has a single
                // frame is skipped.
                int frames = animation.lastFrame - animation.firstFrame + 1;
                if (animation.playing && frames > 1) {
                    // The frame steps every 100 units of time since startTime and wraps: with
                    // frames 2 to 5 (4 frames), 1250 elapsed gives 12 % 4 = 0, frame 2, and 1350
                    // gives frame 3.
                    int frame = animation.firstFrame + (int) ((now - animation.startTime) / 100 % frames);
                    // The animation is invalidated only when its frame changes, not on every tick.
                    if (frame != animation.frame) {
                        animation.frame = frame;
                        animation.invalidate();
                    }
                }
            } else if (ticker instanceof Bar && ((Bar) ticker).flashing) {
                Bar bar = (Bar) ticker;
                // A flashing bar is on during even half-second periods of the wall clock: now 1200
                // gives 2, shown, and 1700 gives 3, hidden; bars that are not flashing keep their
                // visibility.
                boolean on = now / 500 % 2 == 0;
                if (bar.visible != on) {
                    bar.visible = on;
                    bar.invalidate();
                }
            }
        }
    }

    public static void bindWorldView(WorldView view) {
        Resources res = view.file.resources;
        // Resource 0 of the view's file becomes the highlight and resource 1 the marker;
        // prepareWorldView opens that file when it is missing.
        view.highlight = (Drawable) Core.getResource(0, res);
        view.marker = (Marker) Core.getResource(1, res);
    }

    public static void closeDialog(boolean keepOpen, boolean refresh, StateView view) {
        // Even when the dialog is kept open, the view is still marked for repaint.
        if (!keepOpen) {
            GameHelper.closeDialog(view.dialog, refresh, view);
        }
        view.dirty = true;
    }

    public static int getMenuSelection(Menu menu) {
        // The menu's content must be an OptionContent, or the cast throws.
        return ((OptionContent) menu.content).selection;
    }

    public static MapObject objectAt(int column, int row, WorldMap map) {
        Cursor cursor = new Cursor(map.objects);
        while (Core.hasMore(cursor.elements)) {
            MapObject object = (MapObject) Ui.nextElement(cursor.elements);
            // An object reporting size 0 or less still covers one tile.
            int size = object.getSize() > 0 ? object.getSize() : 1;
            // The footprint is a half-open square: an object at column 10, row 4, size 2 covers
            // columns 10 to 11 and rows 4 to 5, so (12, 4) misses; the first match in list order
            // wins.
            if (column >= object.column && column < object.column + size && row >= object.row && row < object.row + size) {
                return object;
            }
        }
        return null;
    }

    public static void releaseListScreen(StateView view) {
        // The list is detached and dropped, the root's caption is cleared, and the resource file
        // is closed once and nulled, so a second call leaves the file alone.
        if (view.list != null) {
            view.list.setParent((Panel) null);
            view.list = null;
        }
        Ui.screen.parent.text = null;
        Ui.screen.parent.invalidate();
        if (view.resourceFile != null) {
            Core.closeFile(view.resourceFile);
            view.resourceFile = null;
        }
        view.resources = null;
    }

    public static void releaseTimer(MenuTimer timer) {
        // The timer's animations leave the ticker vector before its file closes, so advance no
        // longer ticks them.
        Ui.stopTimer(timer);
        if (timer.file != null) {
            Core.closeFile(timer.file);
            timer.file = null;
        }
        timer.list = null;
    }

    public static void stopTimer(MenuTimer timer) {
        // Each removed slot is nulled, so a second call finds nothing to remove.
        for (int i = 0; i < timer.animations.length; i++) {
            if (timer.animations[i] != null) {
                Core.removeTicker(timer.animations[i], Ui.screen.parent.tickers);
                timer.animations[i] = null;
            }
        }
    }

    public static void selectEntry(int index, InfoLayout layout) {
        // The index is not range-checked and must be valid for the entries array.
        layout.selection = index;
        Core.invalidate(layout.entries[index]);
    }

    public static void startScript(byte type, MapObject target, Script script) {
        Script step = new Script();
        step.type = type;
        step.target = target;
        // A step with no target is marked skip, which isCutscene treats as not a cutscene; the new
        // step replaces any current one.
        step.skip = target == null;
        script.current = step;
    }


    public static void advanceTutorial(Tutorial tutorial) {
        tutorial.stage++;
    }

    public static void bindPanels(StateView view) {
        Pane[] panes = {view.mainPanel, view.dialog, view.mapPanel};
        for (int i = 0; i < panes.length; i++) {
            if (panes[i] != null) {
                panes[i].owner = view;
                // A pane keeps its own grid if it has one and falls back to its default grid only
                // when none is set.
                if (panes[i].grid == null) {
                    panes[i].grid = panes[i].defaultGrid;
                }
            }
        }
    }

    public static void closeGameView(GameView view) {
        view.hidden = true;
        view.setParent(null);
        // The owner is marked dirty so it repaints without the closed view.
        if (view.owner != null) {
            view.owner.dirty = true;
        }
    }

    public static void closePane(Pane pane) {
        pane.count = 0;
        pane.focus = null;
        pane.grid = pane.defaultGrid;
    }

    public static GameState getState() {
        return ((Container) Ui.screen.parent).context.session.state;
    }

    public static void openMenu(Menu menu) {
        // The state and cursor are created on first use only, but the cursor index goes back to 0
        // on every open.
        if (menu.state == null) {
            menu.state = new Mode();
        }
        menu.state.open = true;
        if (menu.cursor == null) {
            menu.cursor = new ListCursor();
        }
        menu.cursor.index = 0;
    }

    public static void placeTile(int x, int y, Tile tile, TileLayer layer) {
        tile.x = (short) x;
        tile.y = (short) y;
        // Only the layer's dirty flag is set; no drawing happens here.
        layer.dirty = true;
    }

    public static void prepareWorldView(WorldView view) {
        view.moved = false;
        view.highlight = null;
        // A file already open is kept, so repeated calls do not reopen it.
        if (view.file == null) {
            view.file = Core.openFile(1474605);
        }
    }

    public static void refresh(StateView view) {
        view.dirty = true;
        Ui.screen.repaintRequested = true;
    }

    public static void setTutorialStep(byte step, StateView view) {
        CityEngine.selectTab(step, view);
    }


    public static void detachState(Object listener, Queue queue) {
        // Only the first match is removed: with items [a, b, c, d] and b removed, c and d shift to
        // slots 1 and 2, slot 3 is cleared so no stale reference stays, and size becomes 3; an
        // absent listener changes nothing.
        for (int i = 0; i < queue.size; i++) {
            if (queue.items[i] == listener) {
                System.arraycopy(queue.items, i + 1, queue.items, i, queue.size - i - 1);
                queue.items[--queue.size] = null;
                return;
            }
        }
    }

    public static void startLoadable(Loadable loadable) {
        loadable.loaded = false;
        loadable.progress = 0;
    }

    public static boolean hasBonusLevel(LevelProgress progress) {
        // Only the first eight completion flags are checked, and all of them must be set;
        // completed must hold at least eight entries.
        for (int i = 0; i < 8; i++) {
            if (!progress.completed[i]) {
                return false;
            }
        }
        return true;
    }

    public static void useSlot(int slot, Loadout loadout) {
        loadout.choice = slot;
    }

    public static void attachLoadable(Loadable loadable) {
        loadable.loaded = true;
        loadable.progress = 100;
    }

    public static Widget childAt(int index, Panel panel) {
        // An index at or past childCount gives null; a negative index is not guarded.
        return index < panel.childCount ? panel.children[index] : null;
    }

    public static void closeMenu(Menu menu) {
        // A null menu is accepted and does nothing.
        if (menu == null) {
            return;
        }
        menu.elapsed = 0;
        menu.blink = false;
        if (menu.selector != null) {
            menu.selector.setParent((ClippedNode) null);
        }
    }

    public static void flash(Animation animation, Bar bar) {
        // advance derives the animation's frame from startTime and the bar's blink from the wall
        // clock.
        bar.flashing = true;
        bar.timer = 0;
        animation.playing = true;
        animation.startTime = System.currentTimeMillis();
    }

    public static int getCompletion(Campaign campaign) {
        // The percentage is truncated integer division: 3 of 8 gives 300 / 8 = 37; completed must
        // not be empty.
        return campaign.countCompleted() * 100 / campaign.completed.length;
    }

    public static WorldMap getMap() {
        return ((Container) Ui.screen.parent).context.map;
    }

    public static boolean hasSlot(int index, Loadout loadout) {
        // Valid slots run from 0 up to capacity minus 1.
        return index >= 0 && index < loadout.capacity;
    }

    // a level's slot shows its chapter's icon (the pictures from 18 on are the bars)
    public static int iconIndex(int level) {
        // Levels come in groups of five: levels 0 to 4 give 14 and levels 5 to 9 give 15.
        return 14 + level / 5;
    }

    public static boolean isCutscene(Script script) {
        // A script counts as a cutscene only while it has a current step that is not marked skip.
        return script != null && script.current != null && !script.skip;
    }

    public static boolean isTutorialActive(Session session) {
        // The tutorial is active only at level 0 and not in a replay; a missing session or
        // progress gives false.
        return session != null && session.levelProgress != null && session.levelProgress.currentLevel == 0 && !session.replay;
    }

    public static void layoutListScreen(StateView view) {
        if (view.list != null) {
            // The list goes under the content panel when there is one, otherwise under the root,
            // then lays itself out.
            view.list.setParent(view.contentPanel != null ? view.contentPanel : (Container) Ui.screen.parent);
            view.list.layout();
        }
        if (view.layoutPanel != null) {
            view.layoutPanel.setParent((Container) Ui.screen.parent);
        }
        Ui.screen.parent.text = view.caption;
        Ui.screen.parent.invalidate();
        view.dirty = true;
    }

    public static void releaseScreen(StateView view) {
        // The list part is released first; clearing dirty afterwards makes repaintList skip this
        // view.
        Ui.releaseListScreen(view);
        if (view.contentPanel != null) {
            view.contentPanel.setParent((ClippedNode) null);
        }
        if (view.layoutPanel != null) {
            view.layoutPanel.setParent((ClippedNode) null);
        }
        view.dirty = false;
    }

    public static void setState(Container list, int selection, int offset) {
        if (list.childCount > 0) {
            // The selection is clamped to 0 to childCount - 1: with 5 children, 9 becomes 4 and -2
            // becomes 0; an empty list keeps its selection, but the offset is still applied.
            list.selection = Math.max(0, Math.min(selection, list.childCount - 1));
        }
        list.scrollOffset = (short) offset;
        list.invalidate();
    }

    public static void setText(Container container, Text text) {
        // Only the first Animation child receives the text; a container with none is left
        // unchanged.
        for (int i = 0; i < container.childCount; i++) {
            if (container.children[i] instanceof Animation) {
                ((Animation) container.children[i]).setText(text);
                return;
            }
        }
    }

    public static void setTitle(Text text, CommandBar bar) {
        // The title is stored on the bar and also shown in its first Animation child.
        bar.title = text;
        Ui.setText(bar, text);
    }

    public static void showWorld(boolean show, boolean moved, WorldView world) {
        if (world.highlight != null) {
            world.highlight.setHidden(!show);
        }
        if (world.marker != null) {
            world.marker.setHidden(!show);
        }
        world.moved = moved;
    }

    public static int findPage(int index, StateView view) {
        Container list = view.list;
        for (int i = 0; i < list.childCount; i++) {
            ListItem item = Core.itemAt(i, list);
            if (item != null && item.value == index) {
                return i;
            }
        }
        // 0 is returned when nothing matches, the same as a match at position 0.
        return 0;
    }


    public static void bindGrid(Grid grid) {
        if (grid.cursor == null) {
            grid.cursor = new Cursor();
        }
        // Each bind bumps the generation, as refreshPane does, to mark the grid as changed.
        grid.generation++;
    }

    public static int getMaxHealth(Stats stats) {
        return stats.maximum;
    }

    // the player's activity as the popups take it: events 1-14, 16, 17, 24-26; choices 19-23 (Core.hasChoice); info 15, 18
    public static boolean hasEvent(GameState state) {
        int type = state.player.activity.type;
        // && binds tighter than ||, so this reads as types 1 to 17 except 15, or any type from 24
        // up: 16 gives true, 18 to 23 give false.
        return type >= 1 && type <= 17 && type != 15 || type >= 24;
    }

    public static void initListScreen(int styleIndex, int resourceId, StateView view) {
        Ui.initScreen(styleIndex, resourceId, view);
        // The list and command bar are always replaced with new ones, after initScreen has
        // replaced the action bar.
        view.list = new Container();
        view.commandBar = new CommandBar();
    }

    public static void prepareGameView(GameView view) {
        view.hidden = false;
        view.mode = 0;
        // The ground layer is created only once and then reused.
        if (view.tiles.ground == null) {
            view.tiles.ground = new TileLayer();
        }
    }

    public static void removeItem(Container list, int index) {
        // An out-of-range index is ignored.
        if (index >= 0 && index < list.childCount) {
            list.removeChild(list.children[index]);
        }
    }

    public static void resetLevel(StateView view) {
        view.counter = 0;
        view.timeout = -1;
        Core.prepareSession(((Container) Ui.screen.parent).context.session);
    }

    public static void setEnabled(boolean enabled, Pane pane) {
        pane.enabled = enabled;
        pane.dirty = true;
    }

    // an icon shows one frame: a square of its picture (the icon takes its size), else its child of that index
    public static void setFrame(int frame, Icon icon) {
        icon.frame = frame;
        if (icon.image != null) {
            // Both sides come from the picture's height, so a strip of 16-pixel-high frames gives
            // a 16 x 16 icon.
            Core.setSize((short) icon.image.image.getHeight(), (short) icon.image.image.getHeight(), icon);
        }
        for (Drawable child = icon.childFirst; child != null; child = child.next) {
            // Every child except the one CityEngine.getFrame picks for this frame is hidden.
            child.hidden = child != CityEngine.getFrame(frame, icon);
        }
        icon.invalidate();
    }

    public static void startMarquee(TextLabel label, Panel panel, int speed, int step, int delay, Container scroller) {
        // Both offsets restart at 0 and scrolling turns on; speed, step, delay and panel are not
        // read here.
        label.tickerOffset = 0;
        scroller.scrollOffset = 0;
        scroller.scrolling = true;
    }

    public static int toItemId(int command) {
        // Only the low 16 bits are kept: 0x00030005 gives 5.
        return command & 0xffff;
    }

    // undoes registerSound: the screen's music slot is freed (its players were stopped by stopAll)
    public static void unregisterSound(int kind, int track, AudioManager sounds) {
        // track is bounds-checked against lastUsed, but kind must be valid for loops.
        if (track >= 0 && track < sounds.lastUsed.length) {
            sounds.lastUsed[track] = 0;
        }
        sounds.loops[kind] = 0;
    }

    // a language list item (-111 English, -112 French, ...): the locale code and char map as the start detects them
    public static void applyChoice(short id) {
        // The id maps to a locale code: -111 gives 2 and -112 gives 3; the language mask is then 1
        // << (locale - 2), since subtraction binds tighter than the shift, giving 1 for 2 and 2
        // for 3.
        CityEngine.locale = (short) (-109 - id);
        GameHelper.loadCharMap((byte) CityEngine.locale);
        ((Container) Ui.screen.parent).context.settings.language = 1 << CityEngine.locale - 2;
    }

    // the map focus's command: fire at the city's cursor then queries (10) or bulldozes (9) its tile; 6 shows the map
    public static void applyFocus(Focus focus) {
        AppCore city = Engine.screen.current.core.city;
        // moved is set for every command; commands other than 6, 9 and 10 change nothing else.
        focus.moved = true;
        if (focus.command == 6) {
            Core.openMap(Engine.screen.current.state.mainView);
        } else if (focus.command == 10 || focus.command == 9) {
            city.map.cursor.target = null;
            // The cursor's target is cleared and its mode set to 2 for command 10 or 3 for command
            // 9.
            city.map.cursor.mode = focus.command == 10 ? 2 : 3;
        }
    }

    public static void attachState(Object listener, GameState state) {
        Queue queue = state.clock.listeners;
        // A listener already in the queue is not added again, so one detachState call removes it
        // completely.
        for (int i = 0; i < queue.size; i++) {
            if (queue.items[i] == listener) {
                return;
            }
        }
        if (queue.size == queue.items.length) {
            // The array grows to size * 2 + 1, so a full queue of 3 grows to 7 and a zero-length
            // array grows to 1.
            Object[] grown = new Object[queue.size * 2 + 1];
            System.arraycopy(queue.items, 0, grown, 0, queue.size);
            queue.items = grown;
            queue.capacity = grown.length;
        }
        queue.items[queue.size++] = listener;
    }

    public static TextLabel getDayLabel() {
        return ((Container) Ui.screen.parent).context.dayLabel;
    }

    public static Focus getFocus(Session session) {
        return session.world.focus;
    }

    public static ItemList getRecords() {
        return ((Container) Ui.screen.parent).context.session.records;
    }

    public static Tutorial getTutorial() {
        return Core.currentTutorial();
    }

    public static boolean hasObject(int column, int row, WorldMap map) {
        return objectAt(column, row, map) != null;
    }

    // a city save that loads: its checksum and magic hold (syncRecords)
    public static boolean hasSave() {
        EntryBundle save = EntryBundle.city();
        GameHelper.syncRecords(0, save);
        // The result is entry 0's active flag once syncRecords has run on the city bundle.
        return save.entries[0].active;
    }

    public static void showPopup(Popup popup, StateView view) {
        popup.owner = view;
        popup.visible = true;
        popup.setParent((Container) Ui.screen.parent);
        popup.setHidden(false);
        view.popup = popup;
        // the activity is on screen: the player waits on its answer (Player.isIdle)
        Ui.getState().player.state = 0;
        // The popup is filled only after it is attached and shown.
        Core.fillPopup(popup);
    }

    public static void hidePopup(Popup popup) {
        popup.visible = false;
        popup.setHidden(true);
        popup.setParent(null);
        // The owner's popup is cleared only if it still points to this popup, so a newer popup is
        // kept.
        if (popup.owner != null && popup.owner.popup == popup) {
            popup.owner.popup = null;
        }
    }

    public static boolean isFocused(Widget widget, Container list) {
        // Only the list itself or a direct child counts as focused; deeper descendants do not.
        return widget != null && (widget == list || widget.parent == list);
    }

    public static Object nextElement(Cursor cursor) {
        ChainNode node = cursor.pending;
        // At the end of the chain null is returned and current is left as it was.
        if (node == null) {
            return null;
        }
        cursor.current = node;
        cursor.pending = node.next;
        return node;
    }

    public static void panCamera(int column, int row, int width, int height, boolean start, boolean center, boolean smooth, Camera camera) {
        Context context = ((Container) Ui.screen.parent).context;
        // Isometric projection: column 10, row 4 gives x = 84 and y = 98; with center set, a 2 x 2
        // footprint adds (2 - 2) * 7 = 0 to x and (2 + 2) * 7 / 2 = 14 to y.
        int x = (column - row) * 14 + (center ? (width - height) * 7 : 0);
        int y = (column + row) * 7 + (center ? (width + height) * 7 / 2 : 0);
        // start places the position at once, setting start and current together; otherwise only
        // the target moves.
        if (start) {
            context.startX = context.posX = x;
            context.startY = context.posY = y;
        } else {
            context.targetX = x;
            context.targetY = y;
        }
        context.elapsed = 0;
        camera.following = smooth;
        camera.elapsed = 0;
    }

    public static void registerSound(int id, int track, int loops, AudioManager sounds) {
        sounds.loops[id] = loops;
    }

    public static void releaseGameView(GameView view) {
        if (view.file != null) {
            Core.closeFile(view.file);
            view.file = null;
        }
        view.owner = null;
        view.hidden = true;
    }

    public static void repaintList(StateView view) {
        if (view.dirty && view.list != null) {
            view.dirty = false;
            view.list.invalidate();
        }
    }

    public static void resetScroll(Container scroller) {
        scroller.scrollOffset = 0;
        scroller.scrollTarget = 0;
        scroller.scrolling = false;
        scroller.invalidate();
    }

    public static void setHudMode(boolean shown, boolean animate, StateView view) {
        Widget hud = ((Container) Ui.screen.parent).context.hudPanel;
        if (hud != null) {
            hud.hidden = !shown;
            hud.invalidate();
        }
        view.modal = !shown;
        view.dirty = true;
    }

    public static void stopMusic(int track) {
        AudioManager sounds = ((Container) Ui.screen.parent).context.sounds;
        for (int i = 0; i < sounds.players.length; i++) {
            // Players are matched by the name "snd/" plus the track, so track 3 matches "snd/3",
            // and every matching player is stopped.
            if (sounds.players[i] != null && ("snd/" + track).equals(sounds.players[i].name)) {
                Core.stop(i, sounds);
            }
        }
    }

    public static boolean updateTransition(int time, int delta, Transition transition) {
        if (transition == null || !transition.running) {
            return false;
        }
        transition.elapsed += delta;
        // The step that reaches the duration clamps elapsed, stops the transition and still
        // returns true: duration 500, elapsed 450 and delta 100 give 500 and stop; later calls
        // return false.
        if (transition.elapsed >= transition.duration) {
            transition.elapsed = transition.duration;
            transition.running = false;
        }
        return true;
    }

    public static void append(Text tail, Text text) {
        // A null tail is ignored.
        if (tail != null) {
            text.append(tail);
        }
    }

    public static void closePopup(Popup popup) {
        StateView owner = popup.owner;
        Ui.hidePopup(popup);
        if (owner != null) {
            // Each of the owner's three popup slots is cleared only when it holds this popup.
            if (owner.choicePopup == popup) {
                owner.choicePopup = null;
            }
            if (owner.infoPopup == popup) {
                owner.infoPopup = null;
            }
            if (owner.eventPopup == popup) {
                owner.eventPopup = null;
            }
            owner.dirty = true;
        }
    }

    public static void disposePopup(Popup popup) {
        if (popup != null) {
            Ui.closePopup(popup);
            popup.setNode(null);
        }
    }

    public static void initScreen(int styleIndex, int resourceId, StateView view) {
        // style and mode both start at styleIndex; the action bar is always new, while an existing
        // timer is kept.
        view.style = view.mode = styleIndex;
        view.resourceId = resourceId;
        view.timeout = -1;
        view.actionBar = new CommandBar();
        if (view.timer == null) {
            view.timer = new MenuTimer();
        }
        view.dirty = true;
    }

    public static void initGameScreen(int styleIndex, int resourceId, StateView view) {
        Ui.initScreen(styleIndex, resourceId, view);
        // A game screen differs from a plain one only in starting its counter at -1.
        view.counter = -1;
    }

    public static void initWorldView(WorldView world) {
        if (world.focus == null) {
            world.focus = new Focus();
        }
        world.focus.reset();
        world.moved = true;
        // the city's 84 x 84 land at 2 pixels a tile, under the HUD
        world.moveTo((short) 4, (short) 42);
        world.width = world.height = 168;
    }

    public static void moveCamera(short column, short row, int width, int height, boolean instant, boolean follow, boolean center, int duration, Camera camera) {
        camera.zone = new Region(column, row);
        // The zone's extent is the larger of width and height.
        camera.zone.extent = width > height ? width : height;
        camera.following = follow;
        // An instant move has duration 0 and motion 0; otherwise the given duration is used with
        // motion 1.
        camera.duration = instant ? 0 : duration;
        camera.elapsed = 0;
        camera.motion = instant ? 0 : 1;
    }

    public static void playIntro(StateView view) {
        Session session = ((Container) Ui.screen.parent).context.session;
        // The intro flag is cleared so it is not shown again, and the view's timeout is set to
        // 3000.
        session.pending.showIntro = false;
        view.timeout = 3000;
        view.dirty = true;
    }

    public static void refreshPane(Pane pane) {
        CityEngine.markDirty(pane);
        // The grid's generation is bumped only when the pane has a grid.
        if (pane.grid != null) {
            pane.grid.generation++;
        }
    }

    public static void resumeGame(StateView view) {
        GameState state = ((Container) Ui.screen.parent).context.session.state;
        // The clock restarts only when a state and clock exist; the view is unpaused either way.
        if (state != null && state.clock != null) {
            state.clock.running = true;
        }
        view.paused = false;
        view.dirty = true;
    }

    public static void setActive(boolean active, StateView view) {
        view.paused = !active;
        view.dirty = true;
    }

    public static void showSpeed(byte speed, ControlBar controls) {
        if (controls.label != null) {
            controls.label.setText(new Text(speed));
        }
    }

    public static void stopClip(Channel clip, Channel channel) {
        if (channel.player != null) {
            // A failure while stopping the player is swallowed, so the source below is still
            // deactivated.
            try {
                channel.player.stop();
            } catch (Exception e) {
            }
        }
        // The source is deactivated only if it is playing this clip.
        if (channel.source != null && channel.source.clip == clip) {
            channel.source.active = false;
        }
    }

    // screen x/y of the isometric grid (x = 14 (c - r), y = 7 (c + r)) back to a column
    public static int toColumn(int x, int y) {
        // x + 2y = 14(c - r) + 14(c + r) = 28c, so the row cancels: column 10, row 4 gives x = 84
        // and y = 98, and (84 + 196) / 28 = 10.
        return (x + 2 * y) / 28;
    }

    public static int findItem(byte kind, WorldMap map) {
        int i = 0;
        // The index counts every node in the chain, including nodes that are not map objects.
        for (ChainNode node = map.objects.head; node != null; node = node.next, i++) {
            if ((Object) node instanceof MapObject) {
                MapObject object = (MapObject) (Object) node;
                // Removed objects are skipped; kind 0 takes buildings, kind 1 takes tiles and any
                // other kind takes any object.
                if (!object.isRemoved() && (kind == 0 ? object.isBuilding() : kind == 1 ? object.isTile() : true)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static void appendString(String text, Text target) {
        // The text is written at the target's current length, so it is appended.
        target.set(text, target.length());
    }

    public static void addTicker(Object ticker, java.util.Vector tickers) {
        // Duplicates are refused, so advance ticks each object once per pass.
        if (!tickers.contains(ticker)) {
            tickers.addElement(ticker);
        }
    }

    public static void bindListScreen(StateView view) {
        // The caption is resource 0 of the view's resources, and the list's selection starts at
        // its first item.
        view.caption = (Text) Core.getResource(0, view.resources);
        if (view.list != null) {
            view.list.selection = 0;
        }
        view.dirty = true;
    }

    public static int countItems(Loadout loadout) {
        Inventory inventory = Core.getPlayer().inventory;
        // Items are counted only when the loadout is the player's current one; any other loadout
        // gives 0.
        return inventory.loadout == loadout ? Engine.countItems(inventory.items) : 0;
    }

    public static PlayerInfo getGameData() {
        return ((Container) Ui.screen.parent).context.profile;
    }

    public static byte getSubMenuType(SubMenu menu) {
        return menu.type;
    }

    public static boolean hasInfo(GameState state) {
        int type = state.player.activity.type;
        // Only types 15 and 18 count as info, none of which hasEvent accepts.
        return type == 15 || type == 18;
    }

    public static boolean isFlashing(Bar bar) {
        return bar.flashing;
    }

    public static boolean needsRedraw(Session session) {
        return session.needsRedraw;
    }

    public static void onHourPassed(Clock clock) {
        clock.dirty = true;
        // The countdown ticks before showDate, so the label shows the hours left after this hour.
        Ui.getState().countdown.tick();
        Ui.showDate(clock);
        PathWalker.leave(CityEngine.getMapView(), CityEngine.context.current.core.city.camera.cells, Ui.getState());
    }

    // the date and hour, and the hours a running countdown has left
    public static void showDate(Clock clock) {
        int left = Ui.getState().countdown.remaining;
        // Day 0, hour 7 with 3 hours left reads "Day 1 7:00 (3)"; the hour is not zero-padded, and
        // a countdown at 0 shows no bracket.
        Ui.getDayLabel().setText(new Text("Day " + (clock.day + 1) + " " + clock.hour + ":00" + (left > 0 ? " (" + left + ")" : "")));
        Ui.setVisible(true, Ui.getDayLabel());
    }

    public static void refreshPopup(Popup popup) {
        popup.layout();
        popup.invalidate();
    }

    public static void releaseTransition(Transition transition) {
        if (transition != null) {
            // The target is released and dropped and the transition stopped; a null transition is
            // ignored.
            GameHelper.release(transition.target);
            transition.target = null;
            transition.running = false;
        }
    }

    public static void setVibration(boolean enable, Settings settings) {
        settings.enabled = enable;
        if (enable) {
            // Turning the setting on vibrates the device for 200 ms; turning it off does not.
            javax.microedition.lcdui.Display.getDisplay(Engine.midlet).vibrate(200);
        }
    }

    public static void startMusic(int track, Settings settings) {
        settings.music = track;
        Core.playSound(track);
    }

    public static void setVisible(boolean visible, Widget widget) {
        CityEngine.setVisible(visible, widget);
    }

    public static void setVisible(boolean visible, InfoLayout layout) {
        layout.visible = visible;
        for (int i = 0; i < layout.entries.length; i++) {
            CityEngine.setVisible(visible, layout.entries[i]);
        }
        // columns and statusIcons must each hold at least three entries.
        for (int i = 0; i < 3; i++) {
            CityEngine.setVisible(visible, layout.columns[i]);
            CityEngine.setVisible(visible, layout.statusIcons[i]);
        }
        CityEngine.setVisible(visible, layout.titleText);
        CityEngine.setVisible(visible, layout.subtitleText);
    }

    public static void setVisible(boolean visible, Pane pane) {
        if (pane.items != null) {
            CityEngine.setOpen(visible, false, pane.items);
        }
        pane.dirty = true;
    }

    public static boolean isAnimating(Player player) {
        return player != null && player.pendingAnimation > 0;
    }


    public static void bindGauge(Gauge gauge, Player player) {
        gauge.player = player;
        // The offset is moved into the upper 16 bits: 3 becomes 196608.
        gauge.level = gauge.offset << 16;
    }

    public static boolean isIdle(Player player) {
        return player != null && player.isIdle();
    }

    public static void bindCompass(Compass compass, Player player) {
        compass.player = player;
        compass.heading = 0;
    }

    // the player runs the animation until it is back to its next state
    public static void playAnimation(byte animation, Player player) {
        // Zero or negative values are ignored; otherwise the player takes the animation as its
        // state with the next state reset to 0.
        if (animation > 0) {
            player.state = animation;
            player.nextState = 0;
        }
    }
}
