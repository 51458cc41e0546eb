/**
 * A kind-9 panel that draws slot sprites and fills one shared ViewModel with the icon, caption,
 * value and level of a chosen slot. attach keeps the chunk and fetches a second chunk through
 * GameHelper.getTileAt. isReady waits until that chunk is available, init loads the frame, board,
 * four five-entry icon arrays and nine boards from the source buffer, and dispose releases the
 * fetched chunk. Slot sprites are chosen by side, index and the traded flag. refreshSlot takes map
 * slots from map entries in the fetched chunk, and other slots from fixed child ids in a chunk it
 * fetches and releases itself.
 */
public final class Dialog extends Panel {

    private Chunk pendingChild;

    public Dialog(Host host) {
        super(host, 9, 5);
        this.viewModel = new ViewModel(15, 2);
        // The shared state's cells field points at the controller's states array, so both read the
        // same data.
        this.state.cells = this.mapController.states;
    }

    public final void attach(Chunk chunk) {
        super.attach(chunk);
        this.source = chunk;
        // The fetched chunk is kept until dispose, and isReady stays false until it is available.
        this.pendingChild = GameHelper.getTileAt(-2144534468);
    }

    public final boolean isReady() {
        if (super.isReady() && this.pendingChild != null && GameHelper.isAvailable(this.pendingChild)) {
            return true;
        }
        return false;
    }

    /**
     * Reads every child from source.buffer, so attach must have run before this.
     */
    public final void init() {
        super.init();
        Buffer buf = this.source.buffer;
        this.frame = (ClippedNode) GameHelper.loadChild(33, buf);
        // columns and board hold the same loaded child.
        this.columns = this.board = (Board) GameHelper.loadChild(34, buf);
        // Ids 40-44, 45-49, 50-54 and 55-59 fill the four arrays index by index. Entry 4 of each
        // array is the hover sprite.
        for (int k = 0; k < 5; k++) {
            this.iconsA[k] = (Icon) GameHelper.loadChild(40 + k, buf);
            this.iconsB[k] = (Icon) GameHelper.loadChild(45 + k, buf);
            this.iconsC[k] = (TileMap) GameHelper.loadChild(50 + k, buf);
            this.iconsD[k] = (TileMap) GameHelper.loadChild(55 + k, buf);
        }
        // The nine boards come from ids 63 to 71.
        for (int k = 0; k < 9; k++) {
            this.boards[k] = (Board) GameHelper.loadChild(63 + k, buf);
        }
        GameHelper.prepareModel(this.viewModel);
    }

    public final void dispose() {
        super.dispose();
        // The null check lets dispose run a second time, or without an earlier attach fetch.
        if (this.pendingChild != null) {
            GameHelper.releaseChunk(this.pendingChild);
            this.pendingChild = null;
        }
    }

    public final int kind() {
        return 9;
    }

    /**
     * traded picks the B/D pair and the default picks A/C, both at entry 4.
     */
    public final void drawHover(Icon slot, boolean traded) {
        if (traded) {
            CityEngine.attachSpriteLayer(slot, this.iconsB[4], this.iconsD[4]);
        } else {
            CityEngine.attachSpriteLayer(slot, this.iconsA[4], this.iconsC[4]);
        }
    }

    public final void drawSlot(int side, int index, Icon slot, boolean traded) {
        // Compute sprite type
        int spriteType = 0;
        // On side 0, index 0-2 gives sprite 1, 3-5 gives 2 and 6 or more gives 3; side 0 with
        // index 4 gives 2. Every other side uses sprite 0.
        if (side == 0) {
            if (index < 3) {
                spriteType = 1;
            } else if (index < 6) {
                spriteType = 2;
            } else {
                spriteType = 3;
            }
        }
        if (traded) {
            CityEngine.attachSpriteLayer(slot, this.iconsB[spriteType], this.iconsD[spriteType]);
        } else {
            CityEngine.attachSpriteLayer(slot, this.iconsA[spriteType], this.iconsC[spriteType]);
        }
        // The slot text is CityEngine.textFor of the controller state at this side and index.
        GameHelper.updateSlot(slot, CityEngine.textFor(this.mapController.stateOf(side, index), traded), traded, false, this);
    }

    public final void refreshSlot(int side, int index) {
        byte kind = (byte) side;
        // Map slots read their texts from the fetched chunk's map entries. Other kinds drop to the
        // fixed-id layout further down.
        if (CityEngine.isMapSlot(kind, index)) {
            // The view id is kind + 3, so kind 1 gives 4. For kind 2, the index is reduced by one
            // before the map id is resolved.
            int mapViewId = kind - 1 + 4;
            Canvas2 canvas = GameHelper.currentCanvas();
            int containerSide;
            if (kind == 2) {
                containerSide = index - 1;
            } else {
                containerSide = index;
            }
            byte mapId = CityEngine.resolveMapId(mapViewId, containerSide, canvas);
            ViewModel vm = this.viewModel;
            // Map entry 0 feeds the icon. Entry 2 is the caption when the slot is in state 1, and
            // entry 1 is the caption otherwise.
            GameHelper.setIcon(GameHelper.loadEntry(this.pendingChild, mapId, 0), vm);
            TextBuffer text;
            // In state 1, an active event that unlocks the slot shows child 38 of the dialog's own
            // buffer. Otherwise a trial game shows child 622 and any other game shows map entry 2.
            // The value label and badge are hidden in all three cases.
            if (this.mapController.stateOf(kind, index) == 1) {
                Game game = GameHelper.currentGame();
                if (CityEngine.isEventActive(game) && GameHelper.isUnlocked((byte) 0, kind, index, game.progress)) {
                    text = (TextBuffer) GameHelper.loadChild(38, this.source.buffer);
                } else {
                    Chunk source = this.pendingChild;
                    if (CityEngine.isTrial(GameHelper.currentGame())) {
                        text = (TextBuffer) GameHelper.loadChild(622, source.buffer);
                    } else {
                        text = GameHelper.loadEntry(source, mapId, 2);
                    }
                }
                CityEngine.setVisible(false, vm.valueLabel);
                CityEngine.setVisible(false, vm.badge);
            } else {
                text = GameHelper.loadEntry(this.pendingChild, mapId, 1);
                // Other states show attribute 2 as the value and attribute 3 as the level, then
                // apply resource 12 to the model.
                int grade = CityEngine.getAttribute(mapId, 2, false, false, canvas);
                vm.valueLabel.setText(CityEngine.textFor(grade, true));
                CityEngine.setVisible(true, vm.valueLabel);
                GameHelper.setLevel(CityEngine.getAttribute(mapId, 3, false, false, canvas), vm);
                GameHelper.applyResource(canvas, mapId, (byte) 12, vm);
            }
            // Both branches end with the same sequence of caption, refresh and commit.
            CityEngine.setCaption(text, vm);
            CityEngine.refreshModel(vm);
            GameHelper.commitModel(vm);
            return;
        }
        // A separate handle to the same tile id is fetched for this path and released at the end.
        Chunk fc = GameHelper.getTileAt(-2144534468);
        Buffer container = fc.buffer;
        int level = 0;
        int amount;
        int type;
        // Kind 8 uses amount 5 with type 537, and kind 2 uses amount 10, level 1 and type 540. Any
        // other kind uses type 543, with the amount cycling 10, 20, 40 by index mod 3, so index 4
        // gives 20.
        if (kind == 8) {
            amount = 5;
            type = 537;
        } else if (kind == 2) {
            amount = 10;
            level = 1;
            type = 540;
        } else {
            int remainder = index % 3;
            if (remainder == 0) {
                amount = 10;
            } else if (remainder == 1) {
                amount = 20;
            } else {
                amount = 40;
            }
            type = 543;
        }
        ViewModel vm = this.viewModel;
        // Each index owns three consecutive ids: base for the icon, base+1 for the open caption
        // and base+2 for the state-1 caption. Kind 8 with index 2 uses 543, 544 and 545.
        int base = type + index * 3;
        GameHelper.setIcon((TextBuffer) GameHelper.loadChild(base, container), vm);
        TextBuffer displayText;
        if (this.mapController.stateOf(kind, index) == 1) {
            Game game = GameHelper.currentGame();
            if (CityEngine.isEventActive(game) && GameHelper.isUnlocked((byte) 0, kind, index, game.progress)) {
                displayText = (TextBuffer) GameHelper.loadChild(39, this.source.buffer);
            } else {
                int childId = base + 1 + 1;
                if (CityEngine.isTrial(GameHelper.currentGame())) {
                    // Trial games replace the state-1 caption with child 622 of the fetched chunk.
                    childId = 622;
                }
                displayText = (TextBuffer) GameHelper.loadChild(childId, container);
            }
            CityEngine.setVisible(false, vm.valueLabel);
            CityEngine.setVisible(false, vm.badge);
        } else {
            displayText = (TextBuffer) GameHelper.loadChild(base + 1, container);
            vm.valueLabel.setText(CityEngine.textFor(amount, true));
            CityEngine.setVisible(true, vm.valueLabel);
            // Only kind 2 shows a level. Other kinds hide the badge.
            if (kind == 2) {
                GameHelper.setLevel(level, vm);
            } else {
                CityEngine.setVisible(false, vm.badge);
            }
        }
        CityEngine.setCaption(displayText, vm);
        CityEngine.refreshModel(vm);
        GameHelper.commitModel(vm);
        GameHelper.releaseChunk(fc);
    }

    public ViewModel detail() {
        return this.viewModel;
    }

    public Chunk source;
    public ViewModel viewModel;
    // the player's map slots: what is not bought or unlocked is locked (state 1)
    public MapController mapController = Ui.getGameData().controller;
    public ClippedNode body;
    public Board board;
    /**
     * Four parallel five-entry sprite arrays: A and C are used for untraded slots, B and D for
     * traded ones.
     */
    public Icon[] iconsA = new Icon[5];
    public Icon[] iconsB = new Icon[5];
    public TileMap[] iconsC = new TileMap[5];
    public TileMap[] iconsD = new TileMap[5];
    public Panel panel;
    public Container content;
    public ScrollView scroller;
}
