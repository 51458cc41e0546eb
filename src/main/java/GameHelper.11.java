import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameHelper {
    public Resource resource;
    public Font font;
    public Container container;

    public static byte lowestAllowed(byte kind, byte listIndex, RuleSet rules) {
        IntList list = rules.lists[listIndex + 0];
        byte lowest = 127;
        for (int i = 0; i < sizeOf(list); i++) {
            byte value;
            if ((value = (byte) list.values[i]) < lowest && Engine.isAllowed(value, kind, rules)) {
                lowest = value;
            }
        }
        return lowest;
    }

    private static void applyVolume(Sound sound) {
        Engine.enterSection();
        try {
            VolumeControl control;
            if (sound.channel != null
                    && (control = (VolumeControl) ((Controllable) sound.channel.player).getControl("VolumeControl")) != null) {
                Engine.applySettings();
                control.setLevel(100 * sound.gain * Engine.state.settings.volume >> 16);
            }
        } catch (Exception e) {}
        int[] depths = Engine.sectionDepth;
        int index;
        int depth = depths[index = threadIndex(Thread.currentThread())] - 1;
        depths[index] = depth;
    }

    public static boolean isAnyLoaded(AssetGroup group) {
        Label label;
        int labelLoaded;
        if ((label = group.label).primary != null && isLoaded(label.primary) && label.secondary != null && isLoaded(label.secondary)) {
            labelLoaded = 1;
        } else {
            labelLoaded = 0;
        }
        if (labelLoaded == 0) {
            GameHelper helper;
            int helperLoaded;
            if ((helper = group.helper).resource != null && isLoaded(helper.resource)) {
                helperLoaded = 1;
            } else {
                helperLoaded = 0;
            }
            if (helperLoaded == 0) {
                return false;
            }
        }
        return true;
    }

    public static void setEnabled(boolean enabled, Node node) {
        node.enabled = enabled;
        Node selected;
        if (Engine.isActive(selected = ((Panel) Engine.state.screen).scene.level.selectedNode) && enabled) {
            selected.linked.flags |= 2;
        }
    }

    public static void updateControllers(int count, Unit[] units, boolean flag, int value, Context context) {
        for (int i = 0; i < count; i++) {
            Controller controller;
            int hasTarget;
            if ((controller = units[i].controller).state.target != null) {
                hasTarget = 1;
            } else {
                hasTarget = 0;
            }
            if (hasTarget == 0) {
                controller.bind(context.source);
                controller.reset();
            }
            controller.update(flag, value);
        }
    }

    public static void disposeEntity(Entity entity) {
        if (entity.listNode != null) {
            removeNode(entity.listNode, Engine.state.screen.registry);
        }
        entity.leftLink.target = null;
        entity.rightLink.target = null;
        if (entity.holder != null) {
            entity.holder.setContainer((Container) null);
            entity.holder = null;
        }
        if (entity.animation != null) {
            release(entity.animationData);
            entity.animationData = null;
            entity.animation = null;
        }
    }

    public static Resource resourceAt(int index) {
        return Engine.lookupResource(index, ((Panel) Engine.state.screen).scene.layer.table, 0, ((Panel) Engine.state.screen).scene.layer);
    }

    public static void setToggle(boolean active, boolean keepProgress, Toggle toggle) {
        if (toggle.button.active != active && !keepProgress) {
            toggle.progress = 150 - toggle.progress;
        }
        Engine.setActive(active, toggle.button);
        refreshPanel(toggle.panel);
        if (!active) {
            Engine.setVisible(false, toggle.panel.anchor);
        }
    }

    public static IntList listFor(byte type, boolean alternate, ListTable table) {
        IntList[] source;
        if (alternate) {
            source = table.alternateLists;
        } else {
            source = table.lists;
        }
        IntList[] lists = source;
        int index;
        if (type == 0) {
            index = 0;
        } else if (type == 11) {
            index = 1;
        } else if (type == 12) {
            index = 2;
        } else if (type == 13) {
            index = 3;
        } else if (type == 8) {
            index = 4;
        } else {
            index = 5;
        }
        return lists[index];
    }

    // Replaces the store with the given data when writing, otherwise reads back its last record.
    public static byte[] storeRecord(TextBuffer name, byte[] data, int length, boolean write) {
        String storeName = Engine.toStoreName(name);
        RecordStore store = null;
        if (write) {
            try {
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception e) {}
        }
        try {
            store = RecordStore.openRecordStore(storeName, write);
            if (write) {
                if (length == -1) {
                    length = data.length;
                }
                store.addRecord(data, 0, length);
            } else {
                data = store.getRecord(store.getNextRecordID() - 1);
            }
        } catch (Exception e) {
            if (write) {
                data = null;
            }
        }
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {}
        return data;
    }

    private static void clearArea(int x, int y, int size, Board board) {
        for (int dx = 0; dx < size; dx++) {
            for (int dy = 0; dy < size; dy++) {
                int cellX = x - dx;
                int cellY = y - dy;
                MapObject object;
                if ((object = Engine.objectAt(cellX, cellY, board.map)) != null && object.isBuilding()) {
                    Building building = (Building) object;
                    if (!Engine.isCovered(cellX, cellY, false, true, board.overlay)) {
                        removeStructure(building, true, board.map);
                    }
                }
            }
        }
    }

    public static boolean canExecute(Command command) {
        if (command.type != 3) {
            return false;
        }
        boolean allowed;
        if (!Engine.isBusy(((Panel) Engine.state.screen).scene.level)) {
            allowed = true;
        } else {
            allowed = false;
        }
        return allowed;
    }

    public static void removeItem(Item item, boolean update, Entity entity) {
        ItemList items = entity.items;
        for (int i = 0; i < items.count; i++) {
            if (item == items.entries[i]) {
                items.count--;
                items.entries[i] = items.entries[items.count];
                items.entries[items.count] = null;
            }
        }
        if (update) {
            updateEntity(entity);
        }
    }

    public static void clearRules(GameState state) {
        if (state.rules != null) {
            RuleSet rules = state.rules;
            for (int i = 0; i < rules.entries.length; i++) {
                rules.entries[i] = null;
            }
            if (rules.data != null) {
                release(rules.data);
                rules.data = null;
            }
            for (int i = 0; i < 12; i++) {
                rules.lists[i] = null;
            }
            rules.primaryTable = null;
            rules.secondaryTable = null;
            state.rules = null;
        }
    }

    // Copies the chunk into the image bytes at offset 41, with its length and tag in front, then decodes the image.
    public static void createImageWithChunk(byte[] image, byte[] chunk, ImageInfo info) {
        if (chunk != null) {
            int length = chunk.length - 4;
            image[33] = 0;
            image[34] = 0;
            image[35] = (byte) (length >>> 8);
            image[36] = (byte) length;
            Engine.writeTag("\u504c\u5445", image, 37);
            System.arraycopy(chunk, 0, image, 41, chunk.length);
        }
        Image created = Image.createImage(image, 0, image.length);
        info.width = (short) created.getWidth();
        info.height = (short) created.getHeight();
        info.image = created;
    }

    // Insertion sort over the linked list.
    public static void sortList(Ordering ordering, NodeList list) {
        if (list.count > 1) {
            ListNode next;
            for (ListNode node = list.head.next; node != null; node = next) {
                next = node.next;
                for (ListNode previous = node.previous; previous != null && ordering.compare(previous.value, node.value) >= 0; previous = node.previous) {
                    detachNode(node, list);
                    Engine.insertBefore(previous, node, list);
                }
            }
        }
    }

    public static boolean contains(int x, int y, Zone zone) {
        boolean inside;
        if (x > zone.right - zone.width && x <= zone.right && y > zone.bottom - zone.height && y <= zone.bottom) {
            inside = true;
        } else {
            inside = false;
        }
        return inside;
    }

    public static boolean isOrderAvailable(Order order) {
        int special;
        if (5 == order.unit.kind) {
            special = 1;
        } else {
            special = 0;
        }
        boolean available;
        if (special == 0 && (!Engine.needsTarget(order.unit) || !isTargetReady(Engine.session().player.target)) && (!Engine.needsSupply(order.unit) || !hasSupply())) {
            available = false;
        } else {
            available = true;
        }
        return available;
    }

    public static int countActiveBuildings(Board board) {
        int count = 0;
        ObjectQuery query = new ObjectQuery(board.map.objects);
        while (hasNext(query.cursor)) {
            MapObject object;
            Building building;
            if ((object = (MapObject) Engine.next(query.cursor)).isBuilding() && !isMarked(building = (Building) object) && !building.isRemoved()) {
                count++;
            }
        }
        return count;
    }

    public static void resize(short width, short height, Tile tile) {
        resizeWidget(width, height, (Widget) tile);
        short iconWidth = (short) (width - 14);
        resizeWidget(iconWidth, (short) 21, tile.icon);
        resizeWidget(width, height, (Widget) tile.content);
        short captionWidth = (short) (iconWidth - 6);
        int compact;
        if (tile.style == 7) {
            compact = 1;
        } else {
            compact = 0;
        }
        if (compact != 0) {
            captionWidth -= 16;
        }
        resizeWidget(captionWidth, (short) 15, tile.caption);
    }

    public static void setFieldValues(byte first, byte second, Dialog dialog) {
        Group group;
        ((Field) childById(186, group = dialog.body.group)).value = (short) first;
        ((Field) childById(187, group)).value = (short) second;
    }

    private static Zone firstZone(byte sector) {
        Cursor cursor;
        (cursor = ((Panel) Engine.state.screen).scene.level.map.sectors.cursors[sector]).current = null;
        cursor.pending = cursor.list.head;
        if (hasNext(cursor)) {
            return (Zone) Engine.next(cursor);
        }
        return null;
    }

    public static int indexOfRecord(short key, LookupTable table) {
        int low = 0;
        int high = (table.records.length >> 3) - 1;
        int target = key & 0xffff;
        while (low <= high) {
            int mid = low + high >> 1;
            int value = table.records[(mid << 3) + 7] & 0xffff;
            if (target == value) {
                return mid;
            }
            if (target < value) {
                high = mid - 1;
                continue;
            }
            low = mid + 1;
        }
        return 65535;
    }

    public static Cell cellAt(int x, int y, Grid grid) {
        return grid.cells[cellIndex((x - grid.originX) / grid.cellSize, (y - grid.originY) / grid.cellSize, grid)];
    }

    public static void runAll(Schedule schedule) {
        Vector tasks = schedule.tasks;
        for (int i = 0; i < tasks.size(); i++) {
            if ((Task) tasks.elementAt(i) != null) {
                runTask((Task) tasks.elementAt(i), schedule);
            }
        }
    }

    public static void alignTitle(Dialog dialog) {
        Widget title;
        offsetWidget((title = (Container) childById(2, dialog.frame.group)).anchor, (short) (dialog.panel.top - title.top), title);
    }

    public static int indexOfChild(Panel panel, int id) {
        int count = panel.childCount;
        for (int i = 0; i < count; i++) {
            if (childAt(i, panel).id == id) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfEntry(short high, short low, LookupTable table) {
        int key = low & 0xffff | high << 16 & ~0xffff;
        int first = 0;
        int last = table.count - 1;
        while (first <= last) {
            int mid = first + last >> 1;
            int value = table.entries[mid][0];
            if (key == value) {
                return mid;
            }
            if (key < value) {
                last = mid - 1;
                continue;
            }
            first = mid + 1;
        }
        return -1;
    }

    public static int projectOffset(int x, int y) {
        return Engine.transform(334 * (y * 14 - x * 7)) >> 16;
    }

    public static void placeMarker(int x, int y, boolean flag, Marker marker) {
        int special;
        if (y != 42 && x != 84) {
            special = 0;
        } else {
            special = 1;
        }
        int style;
        if (special != 0) {
            style = 13568;
        } else {
            style = 29952;
        }
        Engine.placeMarker((short) style, x, y, flag, marker);
    }

    public static int indexInLabel(byte value, Label label) {
        for (int i = 0; i < sizeOf(label.indices); i++) {
            if (label.indices.values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    // Returns the neighbouring cell in the given direction, packed as x << 16 | y.
    public static int packStep(byte direction, int x, int y) {
        switch (direction) {
            case 0:
                return x << 16 | y + 1 & 0xffff;
            case 1:
                return x + 1 << 16 | y & 0xffff;
            case 2:
                return x << 16 | y - 1 & 0xffff;
            case 3:
                return x - 1 << 16 | y & 0xffff;
            default:
                return 0;
        }
    }

    public static void resetEntity(boolean first, boolean second, Entity entity) {
        ((Panel) Engine.state.screen).scene.level.options.dirty = false;
        Engine.configure(second, first, entity.config);
        Engine.rebuild(entity);
    }

    public static void ensureCapacity(int capacity, IntList list) {
        int current;
        if ((current = sizeOf(list)) >= capacity) {
            return;
        }
        if (capacity - current < list.growBy) {
            capacity = current + list.growBy;
        }
        int[] values = new int[capacity];
        for (int i = 0; i < list.count; i++) {
            values[i] = list.values[i];
        }
        list.values = values;
    }

    public static short drawGlyph(Font font, RenderTarget target, int glyph, short x, short y, boolean applyOffset, short style) {
        short[] glyphs = font.glyphData;
        int base = glyph << 3;
        short advance = glyphs[base + 6];
        short offset = glyphs[base + 4];
        if (applyOffset) {
            x -= offset;
        }
        Engine.drawGlyphImage(glyph, target, x, y, advance, glyphs[base + 7], style, false, false, font);
        return (short) (x + advance + offset);
    }

    public static boolean hasSelection() {
        Selection selection;
        boolean selected;
        if ((selection = lookupSelection(((Panel) Engine.state.screen).scene.selection)).valid && positionOf(selection) != -1) {
            selected = true;
        } else {
            selected = false;
        }
        return selected;
    }

    public static void drawBuildingLabel(RenderTarget target, Building building, int x, int y, boolean flag, Label label) {
        label.text.set(Engine.nameOf(building), 0);
        int width = textWidth(label.text);
        Font font = label.font;
        int mode;
        if (flag) {
            mode = 1;
        } else {
            mode = 0;
        }
        Engine.drawText(target, font, width, x, y, (byte) mode, label);
    }

    public static void updateTarget(Target target) {
        target.object = Engine.objectAtCell(target.column, target.row);
        int found;
        if (target.object != null) {
            found = 1;
        } else {
            found = 0;
        }
        int removed;
        if (found != 0 && target.object.isRemoved()) {
            removed = 1;
        } else {
            removed = 0;
        }
        if (removed != 0) {
            target.object = null;
        }
    }

    public static void updateSlot(byte key, int index, SlotBar bar) {
        int previous = bar.slots[index].value;
        int resolved = Engine.resolve(key, Engine.currentMode());
        Slot slot = bar.slots[index];
        boolean enabled;
        if (resolved != -1) {
            enabled = true;
        } else {
            enabled = false;
        }
        Engine.setSlotEnabled(enabled, slot);
        if (resolved != previous && resolved != -1) {
            Engine.setSlotValue(resolved, bar.slots[index]);
        }
    }

    public static boolean isInProgress(Sequence sequence) {
        int position = sequence.schedule.position;
        boolean running;
        if (containsNode(sequence.node, Engine.state.screen.registry) && position > 0 && position < sequence.length) {
            running = true;
        } else {
            running = false;
        }
        return running;
    }

    public static Definition findDefinition(short id, Catalog catalog) {
        for (int i = 0; i < catalog.entries.count; i++) {
            Definition definition = (Definition) elementAt(i, catalog.entries);
            int matches;
            if (id == definition.id) {
                matches = 1;
            } else {
                matches = 0;
            }
            if (matches != 0) {
                return definition;
            }
        }
        return null;
    }

    public static void removeObject(MapObject object, ObjectSet set) {
        Cursor cursor;
        (cursor = set.cursor).current = null;
        cursor.pending = cursor.list.head;
        while (hasNext(set.cursor)) {
            if (object == Engine.next(set.cursor)) {
                Cursor found = set.cursor;
                removeNode(found.current, found.list);
                break;
            }
        }
    }

    private static void bindDialog(Dialog dialog) {
        Engine.initDialog(dialog);
        Group group;
        dialog.panel = (Panel) childById(1, group = dialog.frame.group);
        dialog.content = (Container) childById(6, group);
        dialog.scroller.source = dialog.model;
        dialog.scroller.view = dialog.content;
    }

    private static void startTutorial(Entity entity) {
        Tutorial tutorial;
        if ((tutorial = ((Panel) Engine.state.screen).scene.level.progress.tutorial).stage == 0) {
            tutorial.stage = 1;
            Engine.showHint((byte) 1, entity.info.hint);
        }
    }

    public static void moveBetween(Widget from, Widget to, int steps) {
        if (from == to) {
            return;
        }
        int remaining = steps;
        Widget shown = null;
        if (steps <= 0) {
            Engine.setVisible(false, from);
            from = from.parent;
            remaining = steps + 1;
            if (from == to) {
                Engine.setVisible(true, to);
            }
        }
        if (steps >= 0) {
            shown = to;
            to = to.parent;
            remaining--;
        }
        moveBetween(from, to, remaining);
        if (shown != null) {
            Engine.setVisible(true, shown);
        }
    }

    public static void ensureLength(int length, TextBuffer text) {
        if (length + 1 > text.chars.length) {
            short[] old = text.chars;
            text.chars = new short[(length + 1 >> 4) + 1 << 4];
            short[] grown = text.chars;
            int i = 0;
            // copies up to and including the terminating zero
            while (true) {
                short c;
                grown[i] = c = old[i];
                if (c == 0) {
                    return;
                }
                i++;
            }
        }
    }

    public static Zone createZone(byte kind, byte subKind, int x, int y, int width, int height, ZoneFactory factory) {
        Zone zone;
        if ((zone = factory.create(describeZone(kind, subKind, x, y, width, height, factory), false)) != null) {
            attachZone(null, zone);
        }
        return zone;
    }

    public static boolean isRelevant(Mission mission) {
        int open;
        if (mission.status != 9) {
            open = 1;
        } else {
            open = 0;
        }
        boolean relevant;
        if (open == 0 && !isComplete(mission)) {
            relevant = false;
        } else {
            relevant = true;
        }
        return relevant;
    }

    private static boolean isOccupied() {
        boolean occupied;
        if (!Engine.isBusy(((Panel) Engine.state.screen).scene.level) && !isRelevant(currentMission())) {
            occupied = false;
        } else {
            occupied = true;
        }
        return occupied;
    }

    public static Widget topVisibleChild(Panel panel) {
        Widget[] children = panel.children;
        for (int i = panel.childCount - 1; i >= 0; i--) {
            if (children[i].isVisible() && Engine.isWithin(children[i].parent, panel.frame)) {
                return children[i];
            }
        }
        return panel.children[panel.childCount - 1];
    }

    private static void updateTargetState(GameState state) {
        Target target;
        if (Engine.isEnemyTarget(target = state.menu.target)) {
            target.state = 3;
            return;
        }
        if (Engine.isAllyTarget(target)) {
            target.state = 5;
            return;
        }
        target.state = 4;
    }

    public static void removeChild(Widget child, Container container) {
        Widget next = child.nextSibling;
        Widget previous = null;
        for (Widget node = container.firstChild; node != null && child != node; node = node.nextSibling) {
            previous = node;
        }
        Widget before = previous;
        if (next == null) {
            container.lastChild = previous;
        }
        if (before != null) {
            before.nextSibling = next;
        } else {
            container.firstChild = next;
        }
        child.nextSibling = null;
        release(child);
    }

    public static void restart(int position, Sequence sequence) {
        Schedule schedule;
        (schedule = sequence.schedule).position = 0;
        schedule.running = true;
        if (position != -1) {
            schedule.position = position;
        }
        removeNode(sequence.node, Engine.state.screen.registry);
    }

    public static int scoreAt(int x, int y, Board board) {
        Evaluator evaluator = board.evaluator;
        Zone zone;
        int category;
        int heading;
        if ((zone = zoneAt(x, y, evaluator.zones)) != null) {
            int owned;
            if (zone.faction == 0) {
                owned = 0;
            } else {
                owned = 1;
            }
            category = owned;
            heading = Engine.headingOf(zone);
        } else {
            category = 2;
            heading = 180;
        }
        return evaluator.score((byte) category, x, y, heading, zone);
    }

    private static void clearLink(Node node) {
        ((Panel) Engine.state.screen).scene.level.linking = false;
        if (node.linked != null) {
            Node linked;
            (linked = node.linked).backLink = null;
            if (linked.effect != null) {
                release(linked.effect);
                linked.effect = null;
            }
            node.linked = null;
        }
    }

    public static boolean isSpecialEnabled(Entity entity) {
        if (entity.type == 7) {
            return ((Panel) Engine.state.screen).scene.level.options.autoMode;
        }
        return false;
    }

    public static void drawRect(short x, short y, short width, short height, RenderTarget target) {
        drawRectAt((short) (x + target.offsetX), (short) (y + target.offsetY), width, height, target);
    }

    public static void setAlpha(short alpha, Layer layer) {
        if (alpha > 255) {
            alpha = 255;
        }
        if (alpha < 0) {
            alpha = 0;
        }
        layer.alpha = alpha;
        layer.targetAlpha = layer.alpha;
        for (int i = 0; i <= 0; i++) {
            invalidate(layer.parts[0].handle);
        }
    }

    public static boolean textEquals(TextBuffer first, TextBuffer second) {
        int length = lengthOf(second.chars);
        if (lengthOf(first.chars) != length) {
            return false;
        }
        short[] chars = first.chars;
        for (int i = 0; i < length; i++) {
            if (second.chars[i] != chars[i]) {
                return false;
            }
        }
        return true;
    }

    public static void commitSelection(Menu menu) {
        int index;
        int value = menu.items[index = menu.cursor.index].value;
        menu.selections[index] = value;
    }

    public static int priceOf(Building building) {
        return Engine.evaluate(building.kind, 17, false, false, ((Panel) Engine.state.screen).scene.level.economy);
    }

    // Linear congruential generator on the shared seed; the short form yields 15 bits.
    public static int nextRandom(boolean shortRange) {
        int seed = Engine.state.seed;
        int result;
        if (!shortRange) {
            GameState state = Engine.state;
            long next = seed * 214013L + 2531011L;
            result = (int) (next >> 32) & 0x7fffffff;
            state.seed = (int) next;
        } else {
            GameState state = Engine.state;
            int next = seed * 214013 + 2531011;
            result = next >> 16 & 0x7fff;
            state.seed = next;
        }
        return result;
    }

    public static int heightOf(Button button) {
        switch (button.style) {
            case 1:
                return button.customHeight;
            case 2:
                return 74;
            case 6:
                return 80;
            default:
                return 66;
        }
    }

    public static void closeToggle(Entity entity) {
        Toggle toggle;
        if ((toggle = entity.toggle).button.indicator.isVisible()) {
            Engine.setActive(false, toggle.button.indicator);
            refreshPanel(toggle.panel);
        }
    }

    public static void submit(Entity entity, Handler handler) {
        if (!handler.locked) {
            if (!Engine.isDeferred(handler)) {
                dispatch(entity, handler.mode, handler);
                return;
            }
            handler.pending = entity;
        }
    }
}
