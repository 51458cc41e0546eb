/**
 * Static helpers that wire the game's screens (StateView) to their resources, layout and events,
 * and run the city's simulation. Most lookups go through the root Container (Ui.screen.parent),
 * whose context holds the session, settings, launcher and sounds. Screen methods mostly end by
 * setting view.dirty, and drawScreen then repaints once. Popups and pages flow from
 * applyState/openPage or startActivity, through fillPopup, to answer. The simulation runs as
 * tickClock each frame and startDay each day, with supply run first in the day. Level flow shares
 * session.levelProgress: startLevel picks the level, completeLevel marks it, and isLevelUnlocked
 * with getDifficulty gates the next ones.
 */
public final class Core {

    /**
     * The list is the last resource (getResource turns -1 into data.length - 1), and the caption
     * is the first.
     */
    public static void bindMenuScreen(StateView view) {
        view.list = (Container) Core.getResource(-1, view.resources);
        view.caption = (Text) Core.getResource(0, view.resources);
        view.dirty = true;
    }

    public static void bindTimedScreen(StateView view) {
        view.content = (Drawable) Core.getResource(0, view.resources);
        view.counter = 0;
        view.dirty = true;
    }

    /**
     * The scroll view and its control bar are created once and kept across layouts, but each
     * layout gives the scroll view a fresh ClockListener as content. The overlay is reused and
     * re-attached at the root's origin.
     */
    public static void layoutGameScreen(StateView view) {
        Container root = (Container) Ui.screen.parent;
        if (view.scroll == null) {
            view.scroll = new ScrollView();
            view.scroll.controls = new ControlBar();
        }
        view.scroll.content = new ClockListener();
        if (view.overlay == null) {
            view.overlay = new Overlay();
        }
        view.overlay.setParent(root);
        Core.setPosition((short) 0, (short) 0, view.overlay);
        view.dirty = true;
    }

    /**
     * The overlay is detached without a null check, so a layout method must have created it first.
     * The resource file is closed before the references to it are dropped.
     */
    public static void releaseGameScreen(StateView view) {
        if (view.resourceFile != null) {
            Core.closeFile(view.resourceFile);
            view.resourceFile = null;
        }
        view.scroll = null;
        view.overlay.setParent(null);
        view.resources = null;
        view.dirty = false;
    }

    /**
     * Slots go in groups of five per chapter: slot i belongs to chapter i / 5 + 1 and sits at y =
     * (i % 5) * 50. For example, slot 7 is in chapter 2 at y 100. Chapter 0 hides every slot and
     * shows the layout panel instead.
     */
    public static void showChapter(int chapter, StateView view) {
        view.pageIndex = chapter;
        for (int i = 0; i < view.slots.length; i++) {
            SlotPanel slot = view.slots[i];
            if (slot != null) {
                Core.setPosition((short) 0, (short) (i % 5 * 50), slot);
                Ui.setVisible(i / 5 + 1 == chapter, slot);
            }
        }
        // the overview (a bar a chapter, the rank) is the first tab's; a chapter's tab shows its levels
        Ui.setVisible(chapter == 0, view.layoutPanel);
        view.dirty = true;
    }

    /**
     * Like the other context accessors, this assumes the screen's parent is a Container whose
     * context, session and state are all set.
     */
    public static Player getPlayer() {
        return ((Container) Ui.screen.parent).context.session.state.player;
    }

    public static Settings getConfig() {
        return ((Container) Ui.screen.parent).context.options;
    }

    public static boolean isOnline() {
        Session session = ((Container) Ui.screen.parent).context.session;
        // The session counts as online exactly when it holds a core.
        return session.core != null;
    }

    public static void resetBar(Bar bar) {
        bar.value = 0;
        bar.flashing = false;
        Core.invalidate(bar);
    }

    public static void invalidate(Widget widget) {
        widget.invalidate();
    }

    public static void setPosition(short x, short y, Widget widget) {
        widget.invalidate();
        widget.moveTo(x, y);
    }

    /**
     * Both sides are set before layout runs, so the widget lays out against its new size.
     */
    public static void setSize(short width, short height, Widget widget) {
        widget.invalidate();
        widget.width = width;
        widget.height = height;
        widget.layout();
    }


    // Packed ids: bits 0-14 name the file "/res/<n>" (bits 16-30 are n/2); see GameHelper.readEntries.
    public static ResourceFile openFile(int id) {
        // Nothing is cached: each call builds a new ResourceFile whose data is the entries read
        // for the id, with magicCount holding their count.
        ResourceFile file = new ResourceFile();
        file.id = id;
        file.resources = new Resources();
        file.resources.data = GameHelper.readEntries(id);
        file.resources.magicCount = file.resources.data.length;
        return file;
    }

    public static void applyPalette(Drawable target, Palette palette) {
        // A null target applies the palette to the whole canvas and requests a full repaint
        // instead of invalidating a single widget.
        if (target == null) {
            Engine.canvas.palette = palette;
            Ui.screen.repaintRequested = true;
        } else {
            target.palette = palette;
            target.invalidate();
        }
    }

    public static void bindSubMenu(SubMenu subMenu) {
        // The menu file is opened once per SubMenu and then reused. Its content is reset before
        // every reload.
        if (subMenu.file == null) {
            subMenu.file = Core.openFile(1245222);
        }
        subMenu.content.reset();
        subMenu.content.load(subMenu.file);
        // opened by the city's command 3: its type's list (the menu file's entry 329 + type) over the HUD, on the clock's speed for the speed menu
        if (subMenu.refreshPending) {
            Pane pane = Engine.screen.current.state.mainView.dialog;
            pane.items = subMenu.selector = (Container) Core.getResource(329 + subMenu.type, subMenu.file.resources);
            // For type 4 the list starts on the clock's current speed (speed 2 selects the third
            // item); every other type starts on the first item.
            pane.items.selection = ((OptionContent) subMenu.content).selection = subMenu.type == 4 ? Ui.getState().clock.speed : 0;
            pane.count = 1;
            CityEngine.setOpen(true, false, pane.items);
        }
    }

    public static void loadGameResources(StateView view) {
        if (view.resourceFile == null) {
            // Opens the same menu file as bindSubMenu, but only when the view holds none yet.
            view.resourceFile = Core.openFile(1245222);
        }
        view.resources = view.resourceFile.resources;
        view.dirty = true;
    }

    public static void refreshMenu(boolean animate, boolean reload, StateView view) {
        Menu menu = view.mainPanel.menu;
        // A reload needs loaded content. Without animation the cursor jumps back to the first
        // item.
        if (reload && menu.content != null) {
            menu.content.reset();
            menu.content.load(menu.file);
        }
        if (!animate) {
            menu.cursor.index = 0;
        }
        view.dirty = true;
    }

    public static void resetCompass(Compass compass) {
        compass.heading = 0;
        if (compass.needle != null) {
            compass.needle.frame = 0;
        }
    }

    public static void setPopupOption(boolean enabled, int index, Popup popup) {
        Ui.setVisible(enabled, popup.buttons[index]);
        // Hiding the button that holds the current choice clears the choice to -1, so a hidden
        // option can't stay chosen.
        if (!enabled && popup.choice == index) {
            popup.choice = -1;
        }
    }


    /**
     * Scales a size to fit 240 by 320 and keeps the aspect ratio, with integer division rounding
     * down. For 480 by 320 the result is 240 by 160. For 480 by 960 the width is capped first (240
     * by 480), then the height (160 by 320).
     */
    public static short[] fitSize(short width, short height) {
        int w = width, h = height;
        if (w > 240) {
            h = h * 240 / w;
            w = 240;
        }
        if (h > 320) {
            w = w * 320 / h;
            h = 320;
        }
        return new short[] {(short) w, (short) h};
    }

    public static void prepareSession(Session session) {
        session.replay = false;
        session.selectedLevel = session.lastLevel;
        session.needsRedraw = true;
    }

    public static short[] rect(short x, short y, short width, short height) {
        return new short[] {x, y, width, height};
    }

    public Panel panel;

    public static void invalidate(StateView view) {
        view.dirty = true;
        view.refresh();
    }

    /**
     * The animation plays only with more than one frame. With zero frames lastFrame is -1 and it
     * stays stopped.
     */
    public static void initAnimation(int[] frameData, int frames, Animation animation) {
        animation.frameData = frameData;
        animation.firstFrame = 0;
        animation.lastFrame = frames - 1;
        animation.frame = 0;
        animation.playing = frames > 1;
        animation.startTime = System.currentTimeMillis();
    }

    public static void attachAnimation(MusicPanel panel, int[] colorMap, Animation animation) {
        animation.colorMap = colorMap;
        animation.attachTo(panel);
        animation.playing = true;
        animation.startTime = System.currentTimeMillis();
        Core.invalidate(animation);
    }

    // a state other than the city's (the event popup's 1, the pages the game asks for) takes fire and back on its two buttons
    public static void applyState(byte state, StateView view) {
        // mode is always updated. New buttons are made only when the state differs from the view's
        // own state, and state 1 (the event popup) skips opening a page.
        view.mode = state;
        view.dirty = true;
        if (state != view.state) {
            view.okButton = new Button();
            view.backButton = new Button();
            if (state != 1) {
                Core.openPage(view);
            }
        }
    }

    // the page of the action the city asks for (its Stats.nextState): an ActionState shown with its texts
    public static void openPage(StateView view) {
        // The page takes the city's requested state. Its references point to the city's state and
        // command, and the command's view is created on demand before applyState runs. It is then
        // shown in a popup of type 8.
        AppCore city = Engine.screen.current.core.city;
        ActionState page = new ActionState(city.game.stats.nextState);
        page.pageRef = city.state;
        page.dataRef = city.command;
        if (city.command.view == null) {
            city.command.view = new View();
        }
        page.applyState();
        view.data = page;
        Ui.showPopup(new Popup(view, 8, (byte) 0), view);
    }

    // the answer to the open page or popup: OK commits the page's action, Yes bulldozes; either closes it, the city runs on
    public static void answer(boolean ok, StateView view) {
        PlayerAction activity = Ui.getState().player.activity;
        if (view.data instanceof ActionState) {
            ActionState page = (ActionState) view.data;
            if (ok) {
                page.applyPending();
            }
            // Clearing nextState and data ends the page whichever button was pressed.
            Engine.screen.current.core.city.game.stats.nextState = 0;
            view.data = null;
        } else if (ok && view.popup != null && view.popup == view.choicePopup && activity.type == 19) {
            GameHelper.bulldoze(activity.x, activity.y);
        }
        if (view.popup != null) {
            Ui.closePopup(view.popup);
        }
        Core.cancelActivity(activity);
        // The win check has to read mode before it is reset to the view's state, since the reset
        // overwrites 7.
        boolean won = ok && view.mode == 7;
        view.mode = view.state;
        view.dirty = true;
        // OK on the win page (the state the goal cheat 2121 asks for) ends the level: handleTask 6
        if (won) {
            GameHelper.handleTask(6, CityEngine.app.grid);
        }
    }

    // an activity for the city's popups (StateView's update): its type and the tile it is about
    public static void startActivity(int type, int x, int y) {
        // The activity always covers one tile, and its id is the tile found at (x, y). Setting
        // player.state to 1 marks it as pending.
        Player player = Ui.getState().player;
        PlayerAction activity = player.activity;
        activity.type = type;
        activity.x = x;
        activity.y = y;
        activity.width = activity.height = 1;
        activity.id = CityEngine.tileAt(x, y, CityEngine.getMapView().game);
        player.state = 1;
    }

    // a popup's two text lines and its buttons (Yes/No for a choice): a page's texts, else its activity's
    public static void fillPopup(Popup popup) {
        Resources menu = Core.openFile(1245222).resources;
        // The layout resource depends on the popup type: 2 uses 338, 8 uses 344 and anything else
        // uses 337. The popup's size is the node's right and bottom edge. Child 2 of the node
        // holds the buttons copied into popup.buttons.
        Container node = (Container) Core.getResource(popup.type == 2 ? 338 : popup.type == 8 ? 344 : 337, menu);
        popup.setNode(node);
        popup.width = (short) (node.x + node.width);
        popup.height = (short) (node.y + node.height);
        Container buttons = (Container) node.children[2];
        for (int i = 0; i < buttons.childCount; i++) {
            popup.buttons[i] = buttons.children[i];
        }
        if (popup.owner.data instanceof ActionState) {
            ActionState page = (ActionState) popup.owner.data;
            // A page with a negative status code is replaced by one built from its command view's
            // page before its texts are read.
            if (page.getStatusCode() < 0) {
                page = new ActionState(page.dataRef.view.page);
            }
            Resources texts = Core.openFile(page.getWarnCode()).resources;
            int[] lines = {page.getStatusCode(), page.getResultCode()};
            // When both codes are equal only the first line is filled. A negative code, or a
            // resource that is not a Text, leaves its line as it was.
            for (int i = 0; i < (lines[0] == lines[1] ? 1 : 2); i++) {
                if (lines[i] >= 0 && Core.getResource(lines[i], texts) instanceof Text) {
                    ((TextLabel) node.children[i]).setText((Text) Core.getResource(lines[i], texts));
                }
            }
            return;
        }
        PlayerAction activity = Ui.getState().player.activity;
        // The text depends on the activity type: 19 (bulldoze) uses 339, 1 (funds run out) uses
        // 343, 15 uses 340, and any other type shows no text.
        int text = activity.type == 19 ? 339 : activity.type == 1 ? 343 : activity.type == 15 ? 340 : -1;
        Region building = null;
        // The loop runs only for type 15. If several player buildings are in range, the last one
        // in the chain wins.
        for (ChainNode n = CityEngine.getMapView().regions.head; n != null && activity.type == 15; n = n.next) {
            if (((Region) n).isPlayer() && GameHelper.isInRange(activity.x, activity.y, (Region) n)) {
                building = (Region) n;
            }
        }
        // For type 15, a building in range turns 340 into 342, with the building's state as the
        // text's argument. Otherwise a non-empty tile id turns it into 341.
        if (text == 340 && (building != null || activity.id != 0)) {
            text = building != null ? 342 : 341;
        }
        if (text >= 0) {
            Text line = new Text((Text) Core.getResource(text, menu));
            if (building != null) {
                Metrics.setArgument(line, ((Player2) building).state);
            }
            ((TextLabel) node.children[0]).setText(line);
        }
    }

    public static Settings getPreferences() {
        return ((Container) Ui.screen.parent).context.preferences;
    }

    public static Settings getVibration() {
        return ((Container) Ui.screen.parent).context.vibration;
    }

    /**
     * Turns a zero-based index into a one-based label: 0 gives "Level 1".
     */
    public static String levelName(int level) {
        return "Level " + (level + 1);
    }

    public static void moveTo(boolean animate, short column, short row, StateView view) {
        Context motion = view.mapView.motion;
        // Isometric tile to 16.16 fixed-point position: x = (column - row) * 14 and y = (column +
        // row) * 7. Column 3, row 1 gives x 28 and y 28 before the shift.
        int x = (column * 14 - row * 14) << 16;
        int y = (column * 7 + row * 7) << 16;
        // Animated moves start from the current position with elapsed reset and mode 1. Otherwise
        // start, position and target all snap together with mode 0. Either way the motion stops
        // following the cursor.
        if (animate) {
            motion.startX = motion.posX;
            motion.startY = motion.posY;
            motion.targetX = x;
            motion.targetY = y;
            motion.elapsed = 0;
            motion.mode = 1;
        } else {
            motion.posX = motion.startX = motion.targetX = x;
            motion.posY = motion.startY = motion.targetY = y;
            motion.mode = 0;
        }
        motion.followsCursor = false;
        view.dirty = true;
    }

    // the map: the world view (state 17) over the city, its focus on the city's cursor
    public static void openMap(StateView view) {
        StateView map = new StateView(46, 1474605, 17, (byte) 0);
        Cursor cursor = Engine.screen.current.core.city.map.cursor;
        // The map's focus starts on the city cursor's tile.
        map.worldView.focus.moveTo(cursor.x, cursor.y);
        // it opens on the city's focus as it stands (its moves hide the map's highlight and marker), over the whole screen
        Ui.getFocus(((Container) Ui.screen.parent).context.session).update(0);
        GameHelper.openView(map, CityEngine.app.grid);
        Util.repaint((Drawable) Engine.display.screen);
    }

    public static void playOutro(StateView view) {
        ((Container) Ui.screen.parent).context.session.pending.showOutro = false;
        view.timeout = -1;
        Core.dispatchCommand(23);
    }

    public static void refreshHud(boolean header, boolean content, boolean commands, StateView view) {
        if (view.header != null) {
            view.header.visible = header;
        }
        if (content && view.contentPanel != null) {
            view.contentPanel.invalidate();
        }
        if (commands) {
            Core.updateCommands(view);
        }
        view.dirty = true;
    }

    public static void resetList(Widget list) {
        // Only a Container has its selection and scroll reset, but any widget is invalidated.
        if (list instanceof Container) {
            ((Container) list).selection = 0;
            ((Container) list).scrollOffset = 0;
        }
        list.invalidate();
    }

    /**
     * Sets up a single-column grid with the given number of rows and clamps the selection into the
     * children. Page 9 with 5 children selects 4, and an empty list gives max(0, -1), which is 0.
     */
    public static void setupList(Container list, int first, int page, int rows) {
        list.layout = new GridLayout(1, rows);
        list.scrollOffset = (short) first;
        list.selection = Math.max(0, Math.min(page, list.childCount - 1));
        list.invalidate();
    }

    public static void showInfo(boolean show, boolean refresh, InfoPanel info) {
        info.dirty = show;
        info.elapsed = 0;
        if (refresh) {
            info.refresh();
        }
    }

    public static void stop(int channel, AudioManager sounds) {
        Sink sink = sounds.players[channel];
        if (sink != null && sink.player != null) {
            // A MediaException from stop marks the sink's state as 0 instead of propagating.
            try {
                sink.player.stop();
            } catch (javax.microedition.media.MediaException e) {
                sink.state = 0;
            }
        }
    }

    public static void updateCommands(StateView view) {
        if (view.commandBar != null) {
            view.commandBar.invalidate();
        }
        view.dirty = true;
    }

    public static Object getResource(int index, Resources resources) {
        Object[] data = resources == null ? null : resources.data;
        if (data == null) {
            return null;
        }
        // A negative index counts from the end, so -1 is the last entry. A non-negative one keeps
        // only its low 16 bits, so 0x10005 reads entry 5. Null resources, null data or an index
        // out of range all give null.
        int i = index < 0 ? data.length + index : index & 0xffff;
        return i >= 0 && i < data.length ? data[i] : null;
    }

    public static void applyColors(ColorTable colors, int[] colorMap, Animation animation) {
        int[] values = colors.values;
        // Copies up to the shorter of the two arrays. With no values it copies nothing, and the
        // animation is still marked dirty.
        for (int i = 0; i < colorMap.length && values != null && i < values.length; i++) {
            colorMap[i] = values[i];
        }
        animation.dirty = true;
    }

    public static void closeFile(ResourceFile file) {
        file.resources = null;
    }

    public static boolean dispatchCommand(int command) {
        simcitydeluxe app = CityEngine.app;
        // The grid is created on first use, so a command can be dispatched before any grid exists.
        if (app.grid == null) {
            app.grid = new Grid2(4);
        }
        return GameHelper.handleCommand(command, app.grid);
    }

    // default handling of a screen's widget events: an activated item (-128) runs its command, the list takes focus changes (-127)
    public static boolean dispatchEvent(Widget source, int event, int value, StateView view) {
        Container list = view.list;
        if (event == -128 && value == 1 && source instanceof ListItem) {
            return view.handleCommand(((ListItem) source).value);
        }
        // Without a list, any event other than an activated item returns false and is left
        // unhandled.
        return list != null && list.onEvent(source, event, value);
    }

    public static void drawScreen(StateView view) {
        if (view.dirty) {
            // dirty is cleared before the repaint, so each change causes one repaint.
            view.dirty = false;
            Util.repaint((Drawable) Engine.display.screen);
        }
    }

    public static boolean hasChoice(GameState state) {
        // Types 19 and up count as choices; 19 is the bulldoze Yes/No asked about in answer.
        return state.player != null && state.player.activity != null && state.player.activity.getType() >= 19;
    }

    public static boolean hasMore(Cursor cursor) {
        return cursor.pending != null;
    }

    // the city just entered (-85) plays the level the level select launched (Core.launch), else none (a free city, a challenge):
    // the level's number, its mission (the player's, which the scenario names as its config) with a fresh stage, its difficulty
    public static void startLevel(Session session) {
        Context context = ((Container) Ui.screen.parent).context;
        // The launcher's flag is consumed here, so a later entry without a launch gets level -1.
        int level = context.launcher.pending ? session.selectedLevel : -1;
        context.launcher.pending = false;
        session.levelProgress.currentLevel = level;
        Mission mission = session.quest = session.state.player.status;
        mission.id = level;
        mission.stage = new Mission();
        // The difficulty comes from the level (a free city's -1 gives 0) and is copied into the
        // map.
        context.profile.difficulty.level = Core.getDifficulty(level);
        session.core.camera.map.difficulty = context.profile.difficulty.level;
    }

    // the level's mission is done (handleTask 6 ends its stage at 5): the level counts as completed where the level
    // select, the progress screen (the campaign's levels are the same) and the setup panel read it
    public static void completeLevel(Session session) {
        session.quest.completed = true;
        // A free city (level -1) marks only its quest, not a level slot.
        if (session.levelProgress.currentLevel >= 0) {
            session.levelProgress.completed[session.levelProgress.currentLevel] = true;
        }
    }

    // easy levels are open; the others open once every level of the difficulty below is completed (hints 67, 68)
    public static boolean isLevelUnlocked(int level, LevelProgress progress) {
        // Example: level 5 has difficulty 1, so levels 0 to 3 (difficulty 0) must all be
        // completed, while level 4 is not checked. Levels 0 to 3 are always open because no level
        // has difficulty -1.
        for (int i = 0; i < level; i++) {
            if (Core.getDifficulty(i) == Core.getDifficulty(level) - 1 && !progress.completed[i]) {
                return false;
            }
        }
        return true;
    }

    public static boolean isPaused(Session session) {
        // A session without a clock counts as paused.
        return session.clock == null || !session.clock.running;
    }

    public static ListItem itemAt(int index, Container container) {
        return index >= 0 && index < container.childCount ? (ListItem) container.children[index] : null;
    }

    public static int levelNumber(int index) {
        return index + 1;
    }

    public static void loadListResources(StateView view) {
        // The file is opened once from the view's resource id and then reused.
        if (view.resourceFile == null) {
            view.resourceFile = Core.openFile(view.resourceId);
        }
        view.resources = view.resourceFile.resources;
        view.dirty = true;
    }

    public static void loadTimer(MenuTimer timer) {
        // Without a file nothing is bound, and the timer keeps its old list and animation.
        if (timer.file != null) {
            Resources res = timer.file.resources;
            timer.list = (Container) Core.getResource(0, res);
            timer.animations[0] = (Animation) Core.getResource(1, res);
        }
    }

    public static void pauseHud(StateView view) {
        view.info2.dirty = true;
        view.flags |= 8;
    }

    public static void releaseWorldView(WorldView world) {
        world.owner = null;
        world.highlight = null;
        world.marker = null;
        world.moved = false;
    }

    public static void setViewVisible(boolean visible, GameView view) {
        // hidden equal to visible means the view is not yet in the requested state. Only then does
        // it flip and mark the owner dirty.
        if (view.hidden == visible) {
            view.hidden = !visible;
            view.owner.dirty = true;
        }
    }

    public static boolean textEquals(Text first, Text second) {
        return GameHelper.textEquals(first, second);
    }

    public static void updateButtons(StateView view) {
        GameView game = view.gameView;
        if (game != null && game.actionButton != null) {
            // The action button is enabled only when the view's queue is empty and the view is
            // shown.
            game.actionButton.enabled = game.queue.size == 0 && !game.hidden;
            game.actionButton.invalidate();
        }
        view.dirty = true;
    }

    public static void useOption(int option, int selected, StateView view) {
        Menu menu = view.mainPanel.menu;
        if (option >= 0 && option < menu.selections.length) {
            menu.selections[option] = selected;
        }
        // the choice is one of the category's build types; the Zones' choice is also their density (10/20/40 a tile)
        AppCore city = Engine.screen.current.core.city;
        // The category's deck is found at option + 3. The choice wraps around the deck's count
        // (selected 5 with 3 cards gives 2), and a missing or empty deck passes the choice through
        // unchanged.
        Deck deck = city.attachment.decks[option + 3];
        GameHelper.selectBuildType(option, deck == null || deck.count == 0 ? selected : selected % deck.count, view);
        city.build.type = (byte) option;
        if (option == 1) {
            // For option 1 the raw choice is also kept as the city's size setting.
            city.settings.size = (byte) selected;
        }
        view.dirty = true;
    }

    public static void vibrate(int millis) {
        javax.microedition.lcdui.Display.getDisplay(Engine.midlet).vibrate(millis);
    }

    public static void invalidate(GameView view) {
        if (view.overlayPanel != null) {
            GameHelper.markDirty(view.overlayPanel);
        }
        view.owner.dirty = true;
    }


    public static Object elementAt(int index, Queue queue) {
        return index < queue.size ? queue.items[index] : null;
    }

    public static boolean isClockRunning(GameState state) {
        return state.clock != null && state.clock.running;
    }

    public static void playSound(int id) {
        // Nothing plays when there is no sound manager or it is muted.
        AudioManager sounds = ((Container) Ui.screen.parent).context.sounds;
        if (sounds != null && !sounds.muted) {
            sounds.play(id);
        }
    }

    public static void refreshScroll(Container list) {
        // The list counts as scrolling while its target differs from its current offset.
        list.scrolling = list.scrollTarget != list.scrollOffset;
        list.invalidate();
    }

    public static void refreshScroll(ScrollView view) {
        if (view.view != null) {
            Core.refreshScroll(view.view);
        }
    }

    public static void releaseTimedScreen(StateView view) {
        view.timeout = 0;
        if (view.content != null) {
            view.content.setParent(null);
            view.content = null;
        }
        // The overlay is detached but kept, so layoutTimedScreen can reuse it.
        if (view.overlay != null) {
            view.overlay.setParent(null);
        }
        if (view.loader != null) {
            Core.closeFile(view.loader);
            view.loader = null;
        }
    }

    public static void setAudio(int mode, BaseSettings settings) {
        // Mode 0 mutes. Any other mode restores 100 only from silence, so a nonzero volume the
        // player chose stays as it is.
        if (mode == 0) {
            settings.volume = 0;
        } else if (settings.volume == 0) {
            settings.volume = 100;
        }
    }

    public static void setBounds(short[] rect, GameView view) {
        view.bounds = rect;
    }

    // a new day is a turn for every building
    // a new day: the city is saved after the day's upkeep (the main menu's Continue loads it back)
    public static void startDay(Clock clock) {
        clock.dirty = true;
        AppCore city = CityEngine.context.current.core.city;
        // Supply runs first, so every building's loads are refilled for the day before it ticks
        // and grows.
        Core.supply(city);
        for (ChainNode node = CityEngine.getMapView().regions.head; node != null; node = node.next) {
            if (((Region) node).isPlayer()) {
                Player2 building = (Player2) node;
                building.tick();
                int size = building.size();
                boolean road = false;
                // Scans a (size + 2) by (size + 2) block from (tileX - size, tileY - size). For
                // size 1 that is 9 tiles, from tileX - 1 to tileX + 1. Any road in the block
                // counts.
                for (int i = 0; i < (size + 2) * (size + 2); i++) {
                    road |= GameHelper.isRoadAt(building.tileX - size + i % (size + 2), building.tileY - size + i / (size + 2));
                }
                building.grow(road);
                Engine.paint(building, CityEngine.getMapView().game);
            }
        }
        // the day's upkeep: the ledger holds the buildings' costs (updateLedger), charged to the funds, held within the clamp
        int[] totals = city.game.ledger.totals;
        int before = city.game.funds.amount;
        // Each ledger total is subtracted through adjust. clampScore then writes the clamped
        // amount into command.cost.score, which becomes the funds.
        for (int i = 0; i < totals.length; i++) {
            CityEngine.adjust(-totals[i], city.game.funds);
        }
        GameHelper.clampScore(city.game.funds.amount, city.command.cost);
        city.game.funds.amount = city.command.cost.score;
        // the upkeep that runs the funds out is an event: its popup (StateView's update)
        if (before >= 0 && city.game.funds.amount < 0) {
            Core.startActivity(1, city.cursor.x, city.cursor.y);
        }
        GameHelper.updateLevelStats(clock);
        CityEngine.app.saveCity();
    }


    // the day's supply: each supply building (a Unit2 on the city's blocks) hands its supply to the buildings that take
    // it (computeBudget, what each got in its loads), then its supply follows its age (tryEscape); in its last 30 days
    // the city's countdown shows the hours it has left
    public static void supply(AppCore city) {
        LinkChain regions = city.camera.map.regions;
        // Loads are zeroed on every player building before any plant hands out supply, so a day's
        // loads never carry over.
        for (ChainNode node = regions.head; node != null; node = node.next) {
            if (((Region) node).isPlayer()) {
                ((Player2) node).loads[0] = ((Player2) node).loads[1] = 0;
            }
        }
        for (ChainNode node = city.camera.cells.lists[0].head; node != null; node = node.next) {
            if (node instanceof Unit2) {
                Unit2 plant = (Unit2) node;
                GameHelper.computeBudget(plant.owner, plant.x, plant.y, plant.supply, city.camera.map.board);
                plant.tryEscape(50);
                // The countdown starts only when none is running and 1 to 29 days are left. For
                // example, 12 days left gives start(120).
                int left = plant.threshold - city.clock.day;
                if (left > 0 && left < 30 && city.state.countdown.remaining == 0) {
                    city.state.countdown.start(left * 10);
                }
            }
        }
    }

    // the focused item of a list: remembered, its command is not run (activation runs it, see dispatchEvent)
    public static void selectItem(int itemId, StateView view) {
        view.selection = itemId;
        view.dirty = true;
    }

    public static String literal(String text) {
        return text.intern();
    }

    public static byte getDifficulty(int level) {
        // Four levels per difficulty, capped at 3: levels 0 to 3 give 0, 4 to 7 give 1, 12 and
        // above give 3, and negative levels give 0.
        return (byte) Math.min(3, Math.max(0, level >> 2));
    }

    /**
     * Matches by the items' values, not identity; children that are not a ListItem are skipped.
     * Returns -1 when none matches.
     */
    public static int indexOf(Container list, int value) {
        for (int i = 0; i < list.childCount; i++) {
            Widget child = list.children[i];
            if (child instanceof ListItem && ((ListItem) child).value == value) {
                return i;
            }
        }
        return -1;
    }

    public static void initTimedScreen(int style, int resourceId, int duration, StateView view) {
        view.style = style;
        view.resourceId = resourceId;
        view.timeout = duration;
        view.counter = 0;
    }

    public static void layoutMenuScreen(StateView view) {
        Container root = (Container) Ui.screen.parent;
        if (view.list != null) {
            view.list.setParent(root);
            Core.setPosition((short) 0, (short) 0, view.list);
            // The list is placed at the origin and sized to fill the whole root.
            Core.setSize(root.width, root.height, view.list);
        }
        if (view.layoutPanel != null) {
            view.layoutPanel.setParent(root);
        }
        if (view.contentPanel != null) {
            view.contentPanel.setParent(root);
        }
        view.dirty = true;
    }

    public static void layoutTimedScreen(StateView view) {
        Container root = (Container) Ui.screen.parent;
        if (view.content != null) {
            view.content.setParent(root);
            // The content is centred: with a root 240 wide and content 200 wide, x is 20.
            Core.setPosition((short) ((root.width - view.content.width) / 2), (short) ((root.height - view.content.height) / 2), view.content);
        }
        if (view.overlay == null) {
            view.overlay = new Overlay();
        }
        view.overlay.setParent(root);
        view.dirty = true;
    }

    public static boolean dispatchGameEvent(Widget source, int event, int value, StateView view) {
        // Unlike dispatchEvent, an activated item runs as a global command instead of through the
        // view's handleCommand. Other events fall through to dispatchEvent.
        if (event == -128 && source instanceof ListItem && value == 1) {
            return Core.dispatchCommand(((ListItem) source).value);
        }
        return Core.dispatchEvent(source, event, value, view);
    }

    public static void launch(int command, Settings launcher) {
        // The command and its pending flag are recorded before the command is dispatched.
        launcher.value = command;
        launcher.pending = true;
        Core.dispatchCommand(command);
    }

    public static void startTimer(MenuTimer timer) {
        timer.startTime = System.currentTimeMillis();
        timer.running = true;
    }

    public static boolean isPlaying(Channel channel) {
        // Playing means the player exists and is in the STARTED state.
        return channel != null && channel.player != null && channel.player.getState() == javax.microedition.media.Player.STARTED;
    }

    public static void removeTicker(Object ticker, java.util.Vector tickers) {
        tickers.removeElement(ticker);
    }

    public ResourceFile file;

    public Picture image;

    public static Tutorial currentTutorial() {
        return ((Container) Ui.screen.parent).context.session.tutorial;
    }

    public static void dismissPopup(Popup popup, boolean release, StateView view) {
        popup.visible = false;
        CityEngine.setVisible(false, popup);
        // Releasing also detaches the popup's node and parent. The view forgets the popup only if
        // it is the view's current one.
        if (release) {
            popup.setNode((ClippedNode) null);
            popup.setParent((ClippedNode) null);
        }
        if (view.popup == popup) {
            view.popup = null;
        }
        view.dirty = true;
    }

    public static String getAppProperty(String key) {
        String value = Engine.midlet.getAppProperty(key);
        // A missing property gives an empty string, never null.
        return value != null ? value : "";
    }

    public static int getHealth(Stats stats) {
        return stats.maximum - stats.used;
    }

    public static boolean isScripted(Script script) {
        return script != null && script.current != null;
    }

    public static boolean isViewReady(GameView view) {
        return view.loaded && !view.hidden && view.camera != null;
    }

    public static void lockFocus(Focus focus) {
        focus.moved = false;
        if (focus.view != null) {
            focus.view.dirty = true;
        }
    }

    public static void relayout(InfoLayout layout) {
        short y = 0;
        // Stacks the visible entries from the top. With heights 20, a hidden entry, then 30, they
        // land at y 0 and y 20.
        for (int i = 0; i < layout.entries.length; i++) {
            Panel entry = layout.entries[i];
            if (entry != null && !entry.hidden) {
                entry.y = y;
                entry.layout();
                y += entry.height;
            }
        }
    }

    public static void relayout(Widget widget) {
        widget.layout();
    }

    public static void setCommand(int command, CommandBar bar) {
        bar.command = command;
        bar.invalidate();
    }

    // each frame the clock runs: the walkers step on (those that stop are dropped) and the buildings' times grow
    public static void tickClock(int delta, Clock clock) {
        clock.ticks++;
        clock.time += delta;
        clock.dirty = true;
        // Game time is scaled by the clock's speed: a delta of 50 at speed 2 advances everything
        // by 100.
        int elapsed = delta * clock.speed;
        GameState state = Ui.getState();
        int kept = 0;
        // The tasks are compacted in place. Kept tasks slide down in order, every old slot is
        // nulled, and the actors of walkers that stopped are removed from the live actors.
        for (int i = 0; i < state.taskCount; i++) {
            BaseTask task = state.tasks[i];
            state.tasks[i] = null;
            if (!(task instanceof PathWalker) || ((PathWalker) task).tick(elapsed)) {
                state.tasks[kept++] = task;
            } else {
                Engine.liveActors.removeElement(task.actor);
            }
        }
        state.taskCount = kept;
        for (ChainNode node = CityEngine.getMapView().regions.head; node != null; node = node.next) {
            if (((Region) node).isPlayer()) {
                Player2 building = (Player2) node;
                byte was = building.state;
                building.addTime(elapsed);
                building.addIdleTime(elapsed);
                // A building is repainted only when its added time changed its state.
                if (building.state != was) {
                    Engine.paint(building, CityEngine.getMapView().game);
                }
            }
        }
    }

    public static int toRow(int x, int y) {
        // Inverts moveTo's mapping, since 2y - x = (column + row) * 14 - (column - row) * 14 = 28
        // * row. Thus x 28, y 28 gives row 1.
        return (2 * y - x) / 28;
    }

    // a tutorial step is pending while its stage still has text to show
    public static boolean isTutorialPending(Tutorial tutorial) {
        // The stage must index into lengths; a negative or too-large stage counts as not pending.
        return tutorial != null && tutorial.stage >= 0 && tutorial.stage < tutorial.lengths.length
                && tutorial.lengths[tutorial.stage] > 0;
    }


    public static boolean isOutdoor(PlayerAction activity) {
        return activity != null && activity.getType() > 0 && GameEngine.isOnMap(activity.getX(), activity.getY());
    }

    public static void cancelActivity(PlayerAction activity) {
        // Only type and id are cleared, which leaves the tile and size as they were. A type of 0
        // is what isOutdoor treats as no activity.
        activity.type = 0;
        activity.id = 0;
    }


    // 0: area covered (width * height), 1: id, 2: type
    public static int getActivityValue(byte which, PlayerAction activity) {
        switch (which) {
            case 0:
                return activity.width * activity.height;
            case 1:
                return activity.id;
            default:
                return activity.type;
        }
    }
}
