/**
 * Builds and fills an information panel made of rows of slots, with a few rows drawing extra
 * widgets such as a bar, a list and a graph. The calls run in the order constructor, attach, load,
 * refreshSlot and unload. attach stores the host chunk that load later reads. load fetches every
 * widget by index from the chunk buffer and writes a running total of slot counts per row into
 * stats. refreshSlot turns a row and slot into one flat slotIndex, points detailView at that
 * slot's node and fills it according to the row, then sets the detail text. The single Bar, the
 * ResultState graph data and selectedLevel are shared by all rows.
 */
public final class ResultPanel extends Panel {
    /**
     * Holds the four graph scale labels, fetched from objects 157 to 160 in load, given text only
     * by the graph preview in refreshSlot, and cleared in unload.
     */
    private Animation[] cells = null;
    /**
     * Exists only when GameHelper.hasHelper() was true at construction and stays null otherwise,
     * so each use sits behind that check or a null test.
     */
    private Mode helper;
    /**
     * The one Bar shared by rows 2, 3 and 5; each refresh re-attaches it to the content being
     * filled, and unload detaches it and drops it.
     */
    private Bar bar;
    public Board listView;
    /**
     * Its offsets array holds, for each row, the flat index of that row's first slot, built in
     * load and read by refreshSlot.
     */
    private Deck stats;
    private ClippedNode footer;
    private ClippedNode overlay;
    /**
     * Holds the graph data: host comes from attach, tileMap from load, and heights and offsets
     * from the row 1 preview.
     */
    private ResultState state;
    /**
     * The value -1 means no level is chosen; setActive turns it into 0, and a locked refresh of
     * row 2 sets it back to -1. It selects the cost, the starting funds and the progress entry.
     */
    public int selectedLevel;
    /**
     * When true and the slot has a stat type, row 1 draws the graph in place of the numeric
     * labels.
     */
    public boolean showPreview;

    public ResultPanel(Tile2 lev) {
        super(lev, 8, 2);
        // Four entries, one for each scale label that load fills.
        cells = new Animation[4];
        state = new ResultState();
        // Starts at the -1 "none" value, so the first setActive picks level 0.
        this.selectedLevel = -1;
        detailView = new ViewModel(16, 3);
        // The helper is only created here, so its presence is fixed for the life of the panel.
        if (GameHelper.hasHelper()) {
            helper = new Mode((byte) 0);
        }
    }

    @Override
    public final void attach(Chunk host) {
        super.attach(host);
        // load reads state.host.buffer for the graph tile map, so attach must run before load.
        state.host = host;
        // Gives the state the values 108 and 86 in the same width-then-height order that is used
        // to size the bar at 93 by 18.
        GameHelper.attachState((short) 108, (short) 86, state);
        if (GameHelper.hasHelper()) {
            // Guarded because helper is null when there is no helper.
            helper.selectedLevel = GameHelper.getTileAt(1769526);
        }
    }

    @Override
    public final void load() {
        super.load();
        // Every widget below comes from this buffer, except the graph tile map, which comes from
        // the host's buffer.
        Buffer buffer = chunk.buffer;
        frame = (ClippedNode) GameHelper.loadObject(75, buffer);
        // columns and mainBoard refer to the same Board.
        columns = mainBoard = (Board) GameHelper.loadObject(76, buffer);
        stats = (Deck) GameHelper.loadObject(77, buffer);
        int i;
        // Index 0 of each array is used by drawSlot and index 1 by drawHover; the Alt arrays are
        // used when altVisuals is set.
        for (i = 0; i < 2; i++) {
            canvases[i] = (Canvas2) GameHelper.loadObject(79 + i, buffer);
            canvasesAlt[i] = (Canvas2) GameHelper.loadObject(81 + i, buffer);
            tileMaps[i] = (TileMap) GameHelper.loadObject(83 + i, buffer);
            tileMapsAlt[i] = (TileMap) GameHelper.loadObject(85 + i, buffer);
        }
        // The base is 87 with the helper and 88 without, so without the helper boards[i] is the
        // same object as boards[i + 1] with the helper; for example, boards[0] is object 88 in
        // both of those cases.
        for (i = 0; i < getSlotCount(); i++) {
            boards[i] =
                    (Board) GameHelper.loadObject(
                            ((!GameHelper.hasHelper()) ? 88 : 87) + i, buffer);
        }
        // the slots are numbered across the rows: each row starts after the slots of the rows above it
        int first = GameHelper.hasHelper() ? 0 : 1;
        // With the helper this needs 0 + 8 + 1 = 9 lines, and without it 1 + 7 + 1 = 8, so in both
        // cases the last line written is offsets[8].
        GameHelper.ensureLines(stats, first + getSlotCount() + 1);
        // Each row's start is the previous start plus that row's child count. For example, with
        // the helper and child counts 1 and 4, offsets[1] = offsets[0] + 1 and offsets[2] =
        // offsets[1] + 5 - 1 + 4 - 4... more plainly, offsets[2] = offsets[0] + 5. Without the
        // helper, writing starts at offsets[1] and offsets[0] is left as it was.
        for (i = 0; i < getSlotCount(); i++) {
            stats.offsets[first + i + 1] = stats.offsets[first + i] + boards[i].childCount;
        }
        GameHelper.initView(detailView);
        // helper is null without the helper, so its load is guarded.
        if (GameHelper.hasHelper()) {
            helper.load();
        }
        // Depends on attach having set state.host; before that, this dereference has no host to
        // read from.
        state.tileMap =
                (TileMap) GameHelper.loadObject(156, state.host.buffer);
        overlay =
                (ClippedNode) GameHelper.loadObject(155, buffer);
        // The state draws into the overlay node, which refreshSlot later targets when it shows the
        // graph.
        state.attach(overlay);
        GameHelper.setPosition((short) 35,
                (short) 3,
                state
        );
        // These are the four scale labels, in the order that the preview fills them, from the
        // maximum down to a quarter.
        for (i = 0; i < 4; i++) {
            cells[i] =
                    (Animation) GameHelper.loadObject(157 + i,
                            buffer
                    );
        }
        footer =
                (ClippedNode) GameHelper.loadObject(161,
                        buffer
                );
        TileMap barTiles =
                (TileMap) GameHelper.loadObject(320, buffer);
        // The bar is built only while the field is null; unload clears it, so each new load builds
        // a fresh bar from the newly loaded tile map.
        if (bar == null) {
            bar =
                    new Bar(barTiles);
        }
        listView = (Board) GameHelper.loadObject(173, buffer);
        // Limits the list to the range 0 to 11.
        Metrics.setRange(listView, 0, 11);
        // the list's arrows are its two buttons
        listView.leftArrow = GameHelper.getButton(0, listView);
        listView.rightArrow = GameHelper.getButton(1, listView);
        // The panel becomes the listener of both arrow buttons, so their presses come back to this
        // object.
        GameHelper.getButton(0,
                listView
        ).listener = this;
        GameHelper.getButton(1,
                listView
        ).listener = this;
    }

    @Override
    public final void unload() {
        // The bar is detached from its node before the reference is dropped.
        if (bar != null) {
            bar.attach((ClippedNode) null);
            bar = null;
        }
        stats = null;
        // Clears every reference that attach and load set on the state, including its overlay
        // attachment.
        state.host = null;
        state.tileMap = null;
        state.attach((ClippedNode) null);
        overlay = null;
        for (int i = 0; i < 4; i++) {
            cells[i] = null;
        }
        footer = null;
        // The superclass unloads after this panel's own fields are cleared, and the helper unloads
        // last.
        super.unload();
        if (helper != null) {
            helper.unload();
        }
    }

    @Override
    public final void setActive(boolean p) {
        // Replaces the -1 "none" value with level 0 before activation, so the level-based tables
        // in refreshSlot get a real level.
        if (selectedLevel == -1) {
            selectedLevel = 0;
        }
        super.setActive(p);
    }

    @Override
    public final int getSlotCount() {
        // Matches the number of boards that load fetches and the lines it sizes in stats: 8 with
        // the helper, 7 without.
        return (GameHelper.hasHelper() ? 8 : 7);
    }

    @Override public final void drawHover(Icon icon, boolean altVisuals) {
        // altVisuals picks the Alt canvas and tile map; hovering always uses the index 1 pair.
        if (altVisuals) {
            Metrics.attachSpriteLayer(icon, canvasesAlt[1], tileMapsAlt[1]);
        } else {
            Metrics.attachSpriteLayer(icon, canvases[1], tileMaps[1]);
        }
    }
    @Override public final void drawSlot(int row, int slot, Icon card, boolean altVisuals) {
        // Slots always draw with the index 0 pair, chosen the same way as in drawHover.
        if (altVisuals) {
            Metrics.attachSpriteLayer(card, canvasesAlt[0], tileMapsAlt[0]);
        } else {
            Metrics.attachSpriteLayer(card, canvases[0], tileMaps[0]);
        }
    }

    @Override
    public final void refreshSlot(int row, int slots) {
        // The tile is fetched here and released at the end of the method, after its buffer has
        // supplied the detail text.
        Chunk tile = GameHelper.getTileAt(-2144534468);
        Buffer tileBuffer = tile.buffer;
        int offset = 0;
        // Without the helper, offsets start at index 1, so the row moves down by one and
        // offsets[1] is subtracted to make the flat index start at 0.
        if (!GameHelper.hasHelper()) {
            row++;
            offset -= stats.offsets[1];
        }
        // For example, with no helper, offsets[1] = 10 and a first row of 2 slots, offsets[2] =
        // 12. Then refreshSlot(1, 3) turns row into 2 and gives slotIndex = -10 + 12 + 3 = 5.
        int slotIndex = offset + stats.offsets[row] + slots;
        // The slot's node is object 95 + slotIndex with the helper and 97 + slotIndex without it.
        Metrics.setTarget((ClippedNode) GameHelper.loadObject(
                ((!GameHelper.hasHelper()) ? 97 : 95) + slotIndex,
                chunk.buffer
        ), (ViewModel) detailView);
        ClippedNode content = ((ViewModel) detailView).content;
        // grow the detail view so it ends just below the slot content
        GameHelper.attachState(detailView.width, (short) (content.y +
                content.height + 7), detailView);
        // The switch uses the shifted row, so without the helper the caller's row 0 reaches case
        // 1, and case 0 only runs when the helper exists.
        switch (row) {
            case 0:
                if (GameHelper.hasHelper()) {
                    // Only the first slot of the helper row hosts the helper, which is reset
                    // before it is attached and refreshed.
                    if (slots == 0) {
                        Mode mode = helper;
                        mode.reset();
                        mode.attach(content);
                        mode.refresh();
                    }
                }
                break;
            case 1:
            {
                Map map = Metrics.getMap();
                Atlas atlas = Metrics.getWorld().region.atlas;
                Command command = GameHelper.getCommand();
                Cache cache = command.cache;
                Cell cell = Metrics.getWorld().cell;
                // Computed before the branches because the stat types 0, 13 and 8 all use it.
                int atlasSum = GameHelper.sumAtlas((byte) 0, atlas);
                // A value of -1 means the slot has no stat type, so neither the preview nor any of
                // the numeric branches below run.
                byte idx = Metrics.getStatType(slots);
                if (showPreview && idx != (byte) -1) {
                    int maxVal;
                    // The graph ceiling for each stat type: 750000 for type 0, 15000 for types 11
                    // and 12, 35000 for type 13 and 20000 for every other type.
                    if (idx == (byte) 0) {
                        maxVal = 750000;
                    } else if (idx == (byte) 11) {
                        maxVal = 15000;
                    } else if (idx == (byte) 12) {
                        maxVal = 15000;
                    } else if (idx == (byte) 13) {
                        maxVal = 35000;
                    } else {
                        maxVal = 20000;
                    }
                    // Every stat type except 0 shows the footer and fills the second series,
                    // offsetsB.
                    boolean coolMode = (idx != 0);
                    Metrics.setVisible(coolMode, footer);
                    // Retargets the detail view from the slot node chosen above to the overlay, so
                    // the graph takes the place of the slot's content.
                    Metrics.setTarget(overlay, (ViewModel) detailView);
                    ResultState state = this.state;
                    state.statType = idx;
                    state.coolMode = coolMode;
                    state.maxValue = maxVal;
                    Terrain terrain = Metrics.getMap().terrain;
                    // bar heights are scaled to 80 pixels, drawn upwards from 82
                    for (int ix = 0; ix < 12; ix++) {
                        int val = terrain.getValue(state.statType, ix, false);
                        if (val > state.maxValue) {
                            val = state.maxValue;
                        }
                        state.heights[ix] = (short) (val * 80 / state.maxValue);
                        state.offsetsA[ix] = (short) (82 - state.heights[ix]);
                        if (state.coolMode) {
                            // The second series reads the same stat with the flag set to true and
                            // only writes offsetsB, so offsetsB keeps its earlier values when
                            // coolMode is false.
                            val = terrain.getValue(
                                    state.statType,
                                    ix,
                                    true
                            );
                            if (val > state.maxValue) {
                                val = state.maxValue;
                            }
                            state.offsetsB[ix] =
                                    (short) (82 - (val * 80 / state.maxValue));
                        }
                    }
                    // For maxVal 15000, qSpace is 3750 and hSpace is 7500, so the labels read
                    // 15000, 11250, 7500 and 3750 from cells[0] to cells[3].
                    int qSpace = maxVal >> 2;
                    int hSpace = maxVal >> 1;
                    cells[0].setText(Metrics.formatScale(maxVal));
                    cells[1].setText(Metrics.formatScale(hSpace + qSpace));
                    cells[2].setText(Metrics.formatScale(hSpace));
                    cells[3].setText(Metrics.formatScale(qSpace));
                } else if (idx == (byte) 0) {
                    // The labels are the odd children 1, 3, 5 and 7 of the slot content.
                    Animation sumLabel =
                            (Animation) Metrics.getChild(1, content);
                    Animation totalLabel =
                            (Animation) Metrics.getChild(3, content);
                    Animation averageLabel =
                            (Animation) Metrics.getChild(5, content);
                    Animation countLabel =
                            (Animation) Metrics.getChild(7, content);
                    sumLabel.setText(Metrics.formatNumber(atlasSum, false));
                    totalLabel.setText(Metrics.formatNumber(map.terrain.total, false));
                    int mp = 0;
                    int tc = 0;

                    // Sets current to null and next to the list head, so each refresh walks the
                    // whole list from its start.
                    Stack stack = cell.stacks[0];
                    stack.current = null;
                    stack.next = stack.list.first;
                    while (GameHelper.hasNext(stack)) {
                        Block block = (Block) Metrics.next(stack);
                        int count = block.count;
                        // mp sums value times count and tc sums the counts, giving a weighted
                        // average below.
                        mp += block.getValue() * count;
                        tc += count;
                    }
                    int ave;
                    // For example, blocks of (value 50, count 2) and (value 80, count 1) give mp =
                    // 180 and tc = 3, so ave = 60. An empty list gives 0 rather than dividing by
                    // zero.
                    if (tc != 0) {
                        ave = mp / tc;
                    } else {
                        ave = 0;
                    }
                    TextBuffer pct = new TextBuffer(ave);
                    // Character code 37 is '%', so the label reads, for example, "60%".
                    Metrics.append(Metrics.fromChar((short) 37), pct);
                    averageLabel.setText(pct);
                    int reqCoolant = command.totals.count;
                    // Capped so that the count label never shows more than 9999.
                    if (9999 < reqCoolant) reqCoolant = 9999;
                    countLabel.setText(new TextBuffer(reqCoolant));
                } else if (idx == (byte) 11) {
                    Animation rateLabel =
                            (Animation) Metrics.getChild(1, content);
                    Animation weightLabel =
                            (Animation) Metrics.getChild(3, content);
                    Animation valueLabel =
                            (Animation) Metrics.getChild(5, content);
                    // Types 11 and 12 differ only in the byte passed, 0 or 1, and in the cache
                    // entry shown, values[0] or values[1].
                    int statusRate = Metrics.getStatusRate((byte) 0, map);
                    rateLabel.setText(Metrics.formatNumber(statusRate, false));
                    int weight = GameHelper.getWeight((byte) 0, map);
                    weightLabel.setText(Metrics.formatNumber(weight, false));
                    valueLabel.setText(Metrics.formatNumber(cache.values[0], true));
                } else if (idx == (byte) 12) {
                    Animation rateLabel =
                            (Animation) Metrics.getChild(1, content);
                    Animation weightLabel =
                            (Animation) Metrics.getChild(3, content);
                    Animation valueLabel =
                            (Animation) Metrics.getChild(5, content);
                    int statusRate = Metrics.getStatusRate((byte) 1, map);
                    rateLabel.setText(Metrics.formatNumber(statusRate, false));
                    int weight = GameHelper.getWeight((byte) 1, map);
                    weightLabel.setText(Metrics.formatNumber(weight, false));
                    valueLabel.setText(Metrics.formatNumber(cache.values[1], true));
                } else if (idx == (byte) 13) {
                    Animation weightLabel =
                            (Animation) Metrics.getChild(1, content);
                    Animation stockLabel =
                            (Animation) Metrics.getChild(3, content);
                    Animation valueLabel =
                            (Animation) Metrics.getChild(5, content);
                    // Types 13 and 8 derive their weight from atlasSum and show cache.values[2]
                    // and values[3] respectively.
                    int weight = GameHelper.computeWeight((byte) 13, atlasSum);
                    int stock = Metrics.getStock((byte) 13, cell);
                    weightLabel.setText(Metrics.formatNumber(weight, false));
                    stockLabel.setText(Metrics.formatNumber(stock, false));
                    valueLabel.setText(Metrics.formatNumber(cache.values[2], true));
                } else if (idx == (byte) 8) {
                    Animation weightLabel =
                            (Animation) Metrics.getChild(1, content);
                    Animation stockLabel =
                            (Animation) Metrics.getChild(3, content);
                    Animation valueLabel =
                            (Animation) Metrics.getChild(5, content);
                    int weight = GameHelper.computeWeight((byte) 8, atlasSum);
                    int stock = Metrics.getStock((byte) 8, cell);
                    // A negative stock for type 8 is shown as 0.
                    stock = ((stock > 0) ? stock : 0);
                    weightLabel.setText(Metrics.formatNumber(weight, false));
                    stockLabel.setText(Metrics.formatNumber(stock, false));
                    valueLabel.setText(Metrics.formatNumber(cache.values[3], true));
                }
            }
            break;
            case 2:
            {
                if (slots == 0) {
                    Bar barView = bar;
                    barView.attach(content);
                    // The bar is placed the same way wherever it is used: values 93 and 18 with
                    // the size call, at position (33, 45).
                    GameHelper.attachState((short) 93, (short) 18, barView);
                    GameHelper.setPosition((short) 33,
                            (short) 45, barView
                    );
                    GameHelper.invalidate(barView);
                    Animation label0 =
                            (Animation) Metrics.getChild(1,
                                    content
                            );
                    Animation label1 =
                            (Animation) Metrics.getChild(2,
                                    content
                            );
                    Animation label2 =
                            (Animation) Metrics.getChild(3,
                                    content
                            );
                    Cache cache = GameHelper.getCommand().cache;
                    TextBuffer lfa = new TextBuffer(cache.percent);
                    Metrics.append(GameHelper.loadImage("%"),
                            lfa
                    );
                    label0.setText(lfa);
                    // The bonus is multiplied by ten before it is formatted.
                    label1.setText(Metrics.formatNumber(GameHelper.getBonus(cache) * 10, true));
                    label2.setText(Metrics.formatNumber(Metrics.getCount(cache), true));
                } else {
                    Buffer buffer =
                            chunk.buffer;
                    Scenario scenario = Metrics.activeScreen.root.session.scenario;
                    ClippedNode unlockedNode =
                            (ClippedNode) GameHelper.loadObject(116,
                                    buffer
                            );
                    ClippedNode lockedNode =
                            (ClippedNode) GameHelper.loadObject(117,
                                    buffer
                            );
                    // The level section is shown only when the scenario is unlocked and not
                    // locked; otherwise the locked node is shown in its place.
                    boolean cb = GameHelper.isUnlocked(scenario) &&
                            !Metrics.isLocked(scenario);
                    Metrics.setVisible(cb,
                            unlockedNode
                    );
                    Metrics.setVisible(!cb,
                            lockedNode
                    );
                    if (cb) {
                        Drawable drawable = bar;
                        drawable.attach(unlockedNode);
                        GameHelper.invalidate(drawable);
                        Animation label0 =
                                (Animation) Metrics.getChild(1, unlockedNode);
                        Animation label1 =
                                (Animation) Metrics.getChild(3, unlockedNode);
                        GameHelper.setPosition((short) 33,
                                (short) 45, drawable
                        );
                        GameHelper.attachState((short) 93, (short) 18, drawable);
                        int cost;
                        // The cost is 200, 500 or 1000 for levels 0 to 2, and 0 for any other
                        // value, including -1.
                        switch (this.selectedLevel) {
                            case 0:
                                cost = 200;
                                break;
                            case 1:
                                cost = 500;
                                break;
                            case 2:
                                cost = 1000;
                                break;
                            default:
                                cost = 0;
                        }
                        label1.setText(Metrics.formatNumber(cost, true));
                        // label0 takes the bar's width and x position at a y of 46, so it lines up
                        // with the bar placed at a y of 45.
                        GameHelper.attachState(drawable.width,
                                label0.height, label0
                        );
                        GameHelper.setPosition(drawable.x,
                                (short) 46, label0
                        );
                        // Uses the same level index as the cost table, so level 1 shows a cost of
                        // 500 and funds of 25000.
                        int money = startingFunds(this.selectedLevel);
                        label0.setText(Metrics.formatNumber(money, true));
                        Animation label2 = (Animation) GameHelper.loadObject(162, buffer);
                        Progress progress = GameHelper.getCommand().cache.progress;
                        TextBuffer msg;
                        // A complete level shows fixed text. Otherwise, text 207 is used while the
                        // level is in progress and 208 when it is not, each filled with a number.
                        if (Metrics.isComplete(selectedLevel, progress)) {
                            msg = (TextBuffer) GameHelper.loadObject(206, buffer);
                        } else {
                            boolean running =
                                    GameHelper.isInProgress(selectedLevel, progress);
                            msg = new TextBuffer((TextBuffer) GameHelper.loadObject(
                                    ((running) ? 207 : 208),
                                    buffer
                            ));
                            int entryIndex;
                            if (running) {
                                // The value shown is the stored entry plus one, for example a
                                // stored 0 shows as 1.
                                entryIndex = progress.current[selectedLevel] + 1;
                            } else {
                                entryIndex = progress.best[selectedLevel] + 1;
                            }
                            Metrics.setArgument(msg, entryIndex);
                        }
                        label2.setText(msg);
                    } else {
                        Animation label0 =
                                (Animation) Metrics.getChild(0, lockedNode);
                        int index;
                        // Text 154 is used when the scenario is locked, and 209 when it is only
                        // not unlocked.
                        if (Metrics.isLocked(scenario)) {
                            index = 154;
                        } else {
                            index = 209;
                        }
                        label0.setText((TextBuffer) GameHelper.loadObject(index, buffer));
                        // Centres the label vertically; for example, content 60 high with a label
                        // 20 high gives a y of 20.
                        GameHelper.setPosition(label0.x,
                                (short) ((content.height - label0.height) /
                                        2), label0
                        );
                        // A locked level section clears the choice, and the next setActive turns
                        // it back into level 0.
                        selectedLevel = -1;
                    }
                }
            }
            break;
            case 3:
            {
                Scenario scenario = Metrics.activeScreen.root.session.scenario;
                Settings sav = GameHelper.getCommand().settings;
                Buffer buffer = chunk.buffer;
                if (slots == 0) {
                    Animation label0 =
                            (Animation) GameHelper.loadObject(78,
                                    buffer
                            );
                    Drawable drawable = label0;
                    // A locked scenario shows text 154 centred in the slot and skips the list and
                    // the bar.
                    if (Metrics.isLocked(scenario)) {
                        label0.setText((TextBuffer) GameHelper.loadObject(154,
                                buffer
                        ));
                        // The label is repainted only when its variant actually changes.
                        if (label0.variant != (byte) 1) {
                            label0.variant = 1;
                            GameHelper.repaint((Drawable) label0);
                        }
                        GameHelper.setPosition(drawable.x,
                                (short) ((content.height - drawable.height) / 2), drawable
                        );
                    } else {
                        // The list and the bar share a y of 45, with the bar at an x of 33.
                        GameHelper.setPosition((short) 0,
                                (short) 45, listView
                        );
                        listView.attach(content);
                        Bar barView = bar;
                        barView.attach(content);
                        GameHelper.attachState((short) 93, (short) 18, barView);
                        GameHelper.setPosition((short) 33, (short) 45, barView);
                        GameHelper.invalidate(barView);
                        TextBuffer message;
                        if (label0.variant != (byte) 0) {
                            label0.variant = 0;
                            GameHelper.repaint((Drawable) label0);
                        }
                        GameHelper.setPosition(drawable.x,
                                (short) 0, drawable
                        );
                        // Outside a challenge, the list shows item 0 when sav.enabled is set and
                        // item 1 otherwise, with the arrows left as they are.
                        if (!Metrics.isChallenge(scenario)) {
                            message =
                                    (TextBuffer) GameHelper.loadObject(177,
                                            buffer
                                    );
                            Board board = listView;
                            int itemIndex = ((sav.enabled) ? 0 : 1);
                            GameHelper.selectItem(itemIndex,
                                    false, board
                            );
                        } else {
                            // A challenge forces item 1 and disables both arrows, so the choice
                            // cannot be changed.
                            GameHelper.selectItem(1, false, listView);
                            GameHelper.setEnabled(false, listView.leftArrow
                            );
                            GameHelper.setEnabled(false, listView.rightArrow
                            );
                            message =
                                    (TextBuffer) GameHelper.loadObject(176,
                                            buffer
                                    );
                        }
                        label0.setText(message);
                    }
                } else {
                    boolean unlimited = Metrics.isUnlimited(sav);
                    boolean hardTrek = (Metrics.isChallenge(scenario) &&
                            (byte) scenario.config.mode.id == 8);
                    boolean canContinueLast = (sav.saveCount <
                            Metrics.getSaveLimit());
                    // Each of slots 1 to 3 picks a node and a base text index. For example, in
                    // slot 2 a hard trek gives text 143 when another save fits and 136 when it
                    // does not, and otherwise gives 142; slot 3 gives 146, 136 or 145 in the same
                    // way.
                    int nodeIndex = 0;
                    int index = 0;
                    switch (slots) {
                        case 1:
                            nodeIndex = 138;
                            index = 138;
                            index += ((hardTrek) ? 2 : 1);
                            break;
                        case 2:
                            nodeIndex = 141;
                            index = 141;
                            if (hardTrek) {
                                index += ((canContinueLast) ? 2 : -5);
                            } else {
                                index += 1;
                            }
                            break;
                        case 3:
                            nodeIndex = 144;
                            index = 144;
                            if (hardTrek) {
                                index += ((canContinueLast) ? 2 : -8);
                            } else {
                                index += 1;
                            }
                            break;
                    }
                    // These overrides run in order, so a locked scenario shows text 154 even when
                    // unlimited is set.
                    if (unlimited) {
                        index = 137;
                    }
                    if (Metrics.isLocked(scenario)) {
                        index = 154;
                    }
                    Animation label0 =
                            (Animation) GameHelper.loadObject(nodeIndex, buffer);
                    Drawable drawable = label0;
                    label0.setText(new TextBuffer((TextBuffer) GameHelper.loadObject(index,
                            buffer
                    )));
                    GameHelper.setPosition(drawable.x,
                            (short) ((content.height - drawable.height) / 2), drawable
                    );
                }
            }
            break;
            case 4:
            {
                Buffer buffer = chunk.buffer;
                boolean unlimited = Metrics.isUnlimited(GameHelper.getCommand().settings);
                Animation label0 =
                        (Animation) GameHelper.loadObject(slots + 147, buffer);
                // Here unlimited is checked before locked, so text 153 wins over 154, the opposite
                // of the precedence in row 3. For example, slot 1 uses node 148 with text 151.
                int index = ((unlimited) ? 153 :
                        (((Metrics.isLocked(Metrics.activeScreen.root.session.scenario)) ?
                                154 : (slots + 150))));
                label0.setText(new TextBuffer((TextBuffer) GameHelper.loadObject(index,
                        buffer
                )));
                // The label is stretched over the whole slot content.
                GameHelper.setBounds((short) 0, (short) 0, content.width, content.height, label0);
            }
            break;
            case 5:
                // Slot 2 shows the difficulty of the current level as text 123 plus that
                // difficulty.
                if (slots == 2) {
                    Bar barView = bar;
                    barView.attach(content);
                    GameHelper.setPosition((short) 33,
                            (short) 45, barView
                    );
                    GameHelper.attachState((short) 93, (short) 18, barView);
                    GameHelper.invalidate(barView);
                    int rel = Core.getDifficulty(Metrics.activeScreen.root.session.level.currentLevel);
                    ((Animation) GameHelper.loadObject(120, chunk.buffer)).setText(
                            (TextBuffer) GameHelper.loadObject(123 +
                                    rel, chunk.buffer
                            ));
                }
                // Slots 0 and 1 both choose text 134 or 135. Slot 0 reads the session settings,
                // while slot 1 reads GameHelper.getOptions().
                if (slots == 0) {
                    Buffer buffer = chunk.buffer;
                    Bar barView = bar;
                    barView.attach(content);
                    GameHelper.setPosition((short) 33,
                            (short) 45, barView
                    );
                    GameHelper.attachState((short) 93, (short) 18, barView);
                    GameHelper.invalidate(barView);
                    Animation label0 =
                            (Animation) GameHelper.loadObject(126, buffer);
                    label0.setText((TextBuffer) GameHelper.loadObject(
                            (Metrics.activeScreen.root.session.settings.enabled ? 134 : 135),
                            chunk.buffer
                    ));
                }
                if (slots == 1) {
                    Buffer buffer = chunk.buffer;
                    Bar barView = bar;
                    barView.attach(content);
                    GameHelper.setPosition((short) 33,
                            (short) 45, barView
                    );
                    GameHelper.attachState((short) 93, (short) 18, barView);
                    GameHelper.invalidate(barView);
                    Animation label0 =
                            (Animation) GameHelper.loadObject(130, buffer);
                    label0.setText((TextBuffer) GameHelper.loadObject(
                            ((GameHelper.getOptions().enabled ? 134 : 135)),
                            chunk.buffer
                    ));
                }
                break;
        }
        // The detail text comes from the tile buffer at 668 + slotIndex with the helper and 670 +
        // slotIndex without it, using the same slotIndex as the node chosen above.
        GameHelper.setText((TextBuffer) GameHelper.loadObject(
                ((!GameHelper.hasHelper()) ? 670 : 668) + slotIndex,
                tileBuffer
        ), detailView
        );
        // Releases the tile fetched at the start of the method, after its buffer is no longer
        // needed.
        GameHelper.releaseTile(tile);
    }

    // the funds a city starts on, as the panel names them for its selected level (every city: Core.startLevel, the reset)
    public static int startingFunds(int selectedLevel) {
        int money;
        // Levels 0 to 2 map to 10000, 25000 and 50000, and any other value, including -1, gives 0.
        switch (selectedLevel) {
            case 0:
                money = 10000;
                break;
            case 1:
                money = 25000;
                break;
            case 2:
                money = 50000;
                break;
            default:
                money = 0;
        }
        return money;
    }
}
