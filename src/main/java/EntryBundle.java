public final class EntryBundle {

    public int flags;
    public Icon handle;
    public Stream[] items = null;
    public TextBuffer pos;
    public int index;
    public Stream[] entries;
    public int count;
    public int saveSlot;
    public int version;

    public EntryBundle() {
    }

    /**
     * pos is a new TextBuffer built from buf. items and entries are the same array, and count is
     * its length.
     */
    public EntryBundle(TextBuffer buf, Stream[] items) {
        this.pos = new TextBuffer(buf);
        this.flags = 3;
        this.items = items;
        this.entries = items;
        this.count = items.length;
    }

    // the city save (slot 0): funds and date, the tiles of the city's 84 x 84 land, and each lot's building
    // (there or not, its type, state, turns and counter) or supply building (its type, end of lifetime and supply)
    public static EntryBundle city() {
        // Stream sizes: 16 bytes of state hold four ints. The land stream holds one short per tile
        // (84 * 84 * 2 = 14112 bytes), and the lots stream holds one 8-byte record per lot (56448
        // bytes).
        return new EntryBundle(new TextBuffer("city"), new Stream[] {new Stream(16), new Stream(84 * 84 * 2), new Stream(84 * 84 * 8)});
    }

    // the sound choice (slot 1), apart from the city so that a new city keeps it
    public static EntryBundle options() {
        EntryBundle options = new EntryBundle(new TextBuffer("options"), new Stream[] {new Stream(1)});
        options.saveSlot = 1;
        return options;
    }

    public static boolean saveSound(BaseSettings settings) {
        EntryBundle options = EntryBundle.options();
        // One byte: 1 for sound on, 0 for off.
        options.entries[0].buffer[0] = (byte) (settings.enabled ? 1 : 0);
        CityEngine.setDirty(true, options.entries[0]);
        return GameHelper.syncRecords(1, options);
    }

    public static void loadSound(BaseSettings settings) {
        EntryBundle options = EntryBundle.options();
        GameHelper.syncRecords(0, options);
        // A missing or refused record leaves the setting unchanged.
        if (options.entries[0].active) {
            settings.enabled = options.entries[0].buffer[0] != 0;
        }
    }

    public boolean save(AppCore city) {
        Stream state = this.entries[0];
        Stream land = this.entries[1];
        Stream lots = this.entries[2];
        CityEngine.writeInt(city.game.funds.amount, state);
        CityEngine.writeInt(city.clock.day, state);
        CityEngine.writeInt(city.clock.hour, state);
        CityEngine.writeInt(city.clock.elapsed, state);
        for (int i = 0; i < 84 * 84; i++) {
            // Tile i is x = 84 + i / 84, y = 42 + i % 84 on a map 252 wide. For example, i = 85
            // gives x 85, y 43 and index 85 + 43 * 252 = 10921.
            GameHelper.writeShort(city.camera.map.game.tiles[(84 + i / 84) + (42 + i % 84) * 252], land);
        }
        for (ChainNode node = city.camera.map.regions.head; node != null; node = node.next) {
            if (((Region) node).isPlayer()) {
                Player2 building = (Player2) node;
                // Lot offset is ((x - 84) * 84 + y - 42) * 8, so tile (85, 43) starts at 680. A
                // building record is kind, type, state and turns, then an int counter: 8 bytes.
                lots.position = ((building.tileX - 84) * 84 + building.tileY - 42) * 8;
                GameHelper.writeByte((byte) 1, lots);
                GameHelper.writeByte(building.typeId, lots);
                GameHelper.writeByte(building.state, lots);
                GameHelper.writeByte(building.turns, lots);
                CityEngine.writeInt(building.counter, lots);
            }
        }
        // a supply building: its type, the day its lifetime ends and its supply
        for (ChainNode node = city.camera.cells.lists[0].head; node != null; node = node.next) {
            Unit2 plant = (Unit2) node;
            // A supply record is kind 2, type, a short end day and an int supply: also 8 bytes.
            // The end day is narrowed to short here and read back as a short.
            lots.position = ((plant.x - 84) * 84 + plant.y - 42) * 8;
            GameHelper.writeByte((byte) 2, lots);
            GameHelper.writeByte(plant.type, lots);
            GameHelper.writeShort((short) plant.threshold, lots);
            CityEngine.writeInt(plant.supply, lots);
        }
        // All three streams are marked dirty before the write sync.
        CityEngine.setDirty(true, state);
        CityEngine.setDirty(true, land);
        CityEngine.setDirty(true, lots);
        return GameHelper.syncRecords(1, this);
    }

    // a save that is missing or refused (no magic, a wrong checksum) leaves the city as it is
    public boolean load(AppCore city) {
        // Sync mode 0 reads; state.active tells whether a record was accepted.
        GameHelper.syncRecords(0, this);
        Stream state = this.entries[0];
        Stream land = this.entries[1];
        Stream lots = this.entries[2];
        if (!state.active) {
            return false;
        }
        city.game.funds.amount = GameHelper.readInt(state);
        city.clock.day = GameHelper.readInt(state);
        city.clock.hour = GameHelper.readInt(state);
        city.clock.elapsed = GameHelper.readInt(state);
        city.clock.dirty = true;
        for (int i = 0; i < 84 * 84; i++) {
            // a lot's building comes back as the object placeTool makes, as it was
            byte kind = GameHelper.readByte(lots);
            if (kind != 0) {
                Engine.placeTool(GameHelper.readByte(lots), 84 + i / 84, 42 + i % 84, false, city);
            }
            if (kind == 1) {
                // The object just placed is taken as the tail of its list, so placeTool must add
                // it there.
                Player2 building = (Player2) city.camera.map.regions.tail;
                building.state = GameHelper.readByte(lots);
                building.turns = GameHelper.readByte(lots);
                building.counter = GameHelper.readInt(lots);
            } else if (kind == 2) {
                Unit2 plant = (Unit2) city.camera.cells.lists[0].tail;
                plant.threshold = CityEngine.readShort(lots);
                plant.supply = GameHelper.readInt(lots);
            }
            // Jumps to the next 8-byte record whatever the kind consumed; an empty lot reads only
            // its kind byte.
            lots.position = (i + 1) * 8;
            // Land is read in the same tile order in which save writes it.
            city.camera.map.game.tiles[(84 + i / 84) + (42 + i % 84) * 252] = CityEngine.readShort(land);
        }
        city.camera.map.game.dirty = true;
        return true;
    }
}
