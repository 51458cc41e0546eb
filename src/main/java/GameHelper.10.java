import java.io.IOException;
import java.io.InputStream;
import javax.microedition.midlet.MIDlet;

public final class GameHelper {
    public FrameData frames;
    public TileMap tileMap;
    public ClippedNode node;

    // highlights one of the three slots depending on the sampled level
    public static void updateRating(RatingDisplay display) {
        Environment env = CityEngine.getEnvironment();
        int level = sampleLevel(display.row, display.column, env);
        Buffer buffer = display.owner.buffer;
        TileMap active = (TileMap)readValue(43, buffer);
        TileMap inactive = (TileMap)readValue(44, buffer);
        int selected;
        if(level < 85) {
            selected = 2;
        } else if(level < 170) {
            selected = 0;
        } else {
            selected = 1;
        }
        for(int x = 0;x < 3;x++) {
            TileSlot slot = display.slots[x];
            slot.tileMap = (x == selected) ? active : inactive;
            CityEngine.appendToList(slot.list, slot);
        }
    }

    // reads len bytes into dest at off, moving on to the next chunk when the current one is used up
    public static int readFully(byte[] dest, int off, int len, DataFile file) {
        int remaining = len;
        int end = off + len;
        int count;
        do {
            int available;
            if((available = file.length - file.position) <= 0) {
                CityEngine.closeChunk(file);
                file.chunk++;
                CityEngine.openChunk(file.chunk, file);
                available = file.length;
            }
            count = available;
            if(remaining < available)
                count = remaining;
            try {
                int read = 0;
                while((read += file.input.read(dest, end - remaining + read, count - read)) != count) {
                    if(read < 0)
                        throw new IOException();
                }
            } catch(Exception e) {
            }
            file.position += count;
        } while((remaining -= count) > 0);
        return len;
    }

    private static void bindScreen(StateView view, Grid grid) {
        StateView current;
        if((current = grid.layer.holder.screen) != null) {
            if(current.type == 10)
                CityEngine.dismiss(grid.layer.holder);
        }
        bindLayer(view, grid.layer);
        bindTarget(view, grid.target);
    }

    public static void unlink(ChainNode node, LinkChain chain) {
        if(node == chain.head) {
            ChainNode next = node.next;
            chain.head = next;
            if(next != null)
                next.prev = null;
            else
                chain.tail = chain.head;
        } else if(node == chain.tail) {
            chain.tail = node.prev;
            chain.tail.next = null;
        } else {
            node.prev.next = node.next;
            node.next.prev = node.prev;
        }
        node.next = null;
        node.prev = null;
        chain.size--;
    }

    public static byte rollStat(byte kind) {
        int rating;
        int tier;
        if((rating = getRating(kind, CityEngine.getMapView())) < 21) {
            tier = 3;
        } else if(rating < 41) {
            tier = 2;
        } else if(rating < 61) {
            tier = 1;
        } else if(rating < 80) {
            tier = -1;
        } else {
            tier = 0;
        }
        if(tier == -1)
            return -1;
        int base;
        if(tier == 0) {
            base = 35;
        } else if(tier == 1) {
            base = 50;
        } else if(tier == 2) {
            base = 70;
        } else {
            base = 84;
        }
        int step = kind - 5;
        if(kind != 13 && kind != 14) {
            if(kind == 10)
                step++;
        } else {
            step -= 4;
        }
        return (byte)(base + (step * 2 + CityEngine.randomInt(0, 1)));
    }

    public static void swapLayout(int lay,StateView stateView) {
        if(lay==1) {
            stateView.content.parent = stateView.altContainer;
            stateView.altContainer.setChild(stateView.content);
            stateView.container.setChild((ClippedNode)null);
            GameHelper.setVisible(stateView.content, false, 0, 0);
        } else {
            stateView.content.parent = stateView.container;
            stateView.container.setChild(stateView.content);
            stateView.altContainer.setChild((ClippedNode)null);
            setVisible(stateView.content, true, 7, 7);
        }
    }

    public static void resetState(Effect eff) {
        Grid grid = ((Board)CityEngine.display.screen).world.grid;
        CityEngine.resetGrid(grid);
        CityEngine.refreshGrid(grid);
        grid.cursor.target = null;
        Icon icon = ((Board)CityEngine.display.screen).world.selectionIcon;
        if(icon.selected!=-1) {
            icon.clearSelection();
        }
        applyState(eff.view, 4);
    }

    public static void loadCharMap(byte mapIndex) {
        int valid = 0;
        for(int x = 1;x < mapIndex;x++) {
            if((CityEngine.languageMask & 1 << x)!=0)
                valid++;
        }
        if(CityEngine.charMap==null)
            CityEngine.charMap = new short[128];
        try {
            InputStream dis = System.out.getClass().getResourceAsStream("/charmap");
            CityEngine.readBytes(dis,128*2*valid);
            for(int x = 0;x<128;x++) {
                CityEngine.scratch[0] = (byte)dis.read();
                CityEngine.scratch[1] = (byte)dis.read();
                CityEngine.charMap[x] = buildPalette(CityEngine.scratch,0);
            }
            dis.close();
        } catch(IOException ioe) {
        }
    }

    public static void setLevel(int slot,byte amount,Icon icon) {
        Trigger[] triggers = icon.triggers;
        if(slot>=5)
            slot -= 3;
        Trigger trigger = triggers[slot];
        trigger.gauge.level = amount<<16;
        CityEngine.updateState(-1, trigger);
    }

    public static void toLowerCase(TextBuffer l) {
        int max = getEntryLength(l.chars);
        for(int x = 0;x < max;x++) {
            short t = l.chars[x];
            if((t>=65)&&(t<=90)) {
                l.chars[x] = (short)(t-65+'a');
            } else if((t>=192)&&(t<=214)) {
                l.chars[x] = (short)(t-192+224);
            } else if((t>=216)&&(t<=222)) {
                l.chars[x] = (short)(t-216+248);
            }
        }
    }

    public static void setupTextFields(StateView pnl2) {
        Widget k = (Widget)readValue(1, pnl2.resources);
        TextField title = pnl2.titleField;
        title.widget = k;
        CityEngine.refresh(false, title);
        k = (Widget)readValue(2, pnl2.resources);
        TextField body = pnl2.bodyField;
        body.widget = k;
        CityEngine.refresh(false, body);

        pnl2.root.setChild(pnl2.textArea);
    }

    public static int computeDamage(Cache sight) {
        int max = getDamageFactor((byte)0, CityEngine.getMapView().difficulty);
        int freeze = 0;
        if((CityEngine.isActive(((Board)CityEngine.display.screen).world.panel)))
            if(((Board)CityEngine.display.screen).world.schedule.clock.phase==5)
                freeze = 5;
        return ((15-freeze)*max*sight.range)/10000;
    }

    public static void loadImageSlot(Buffer game,int file,int file2,MapActor posSpr) {
        TileMap l = (TileMap)readValue(file, game);
        TileSlot td = posSpr.cell;
        td.tileMap = l;
        CityEngine.appendToList(td.list, td);

        if(file2!=-1) { // optional animation samples
            short[] anim = (short[])readValue(file2, game);
            posSpr.layer = new RenderLayer();
            posSpr.layer.samples = anim;
            GameHelper.setSamples(posSpr.cell, 7, posSpr.layer);
        }
    }

    public static void fillTiles(Block loc,Cell td) {
        int minX = loc.x-loc.width+1,maxX = loc.x;
        int minY = loc.y-loc.height+1,maxY = loc.y;
        int p = (byte)loc.owner*3+loc.type;
        for(int x = minX;x<=maxX;x++)
            for(int y = minY;y<=maxY;y++)
                if((getTileEntry(x, y, td))==null)
                    createTileAt(p, x, y, td.grid);
    }

    public static void resetBlocks(LevelScreen screen) {
        boolean hasQW = getSettings().profile.progress.level==3;
        if(hasQW) {
            int next = 13;
            showMessage((byte)next, screen.messageView);
        } else {
            ((Board)CityEngine.display.screen).world.panel.view.model.timer.reset();
            startRound(false, 0, screen);
        }
    }

    public static void resetSession(StateView pnl2) {
        Panel pnl3 = ((Board)CityEngine.display.screen).world.panel;
        resetAndUpdate(true, false, pnl2.owner);
        updateFlags(pnl2);
        pnl2.menu.list.setEnabled(false);
        pnl3.status.dirty = true;
        updateTurnState(pnl2);
        pnl3.dialog.page.index = 0;
        if(pnl2.linked==null)
            CityEngine.updateLinked(pnl2);
    }

    public static void readRgb(Buffer l, short[] c) {
        c[0] = (short)(readByte(l.stream)&255);
        c[1] = (short)(readByte(l.stream)&255);
        c[2] = (short)(readByte(l.stream)&255);
    }

    public static void trimText(Animation img) {
        TextBuffer l = img.text;
        int capacity = img.length;
        do {
            if((l==null)||(img.font==null)) {
                if(l==null)
                    img.length = 0;
                break;
            }

            while((capacity > 0) && (l.chars[capacity - 1] == ' ')) {
                capacity--;
            }

            img.length = capacity;

            img.widths = new short[1];
            img.widths[0] = (short)CityEngine.substring(l, capacity, true, img.font);
        } while(false);
    }

    public static void setPaused(boolean paused,MenuScreen frame) {
        Buffer game = frame.panel.buffer;
        Board d = (Board)readValue(5,game);
        if(d.isEnabled()!=paused) { // update other pieces
            CityEngine.setEnabled(paused, d);
            CityEngine.setEnabled(paused, frame.header);
            CityEngine.setEnabled(paused, frame.footer);
            CityEngine.setEnabled(paused, (Animation)readValue(10, game));
        }

        Drawable j = createEntity(0, d);
        j.invalidate();
        setSpeedState(0, true, d);
        CityEngine.attach(j, frame.header);
    }

    private static void checkClockAlert() {
        Clock c = ((Board)CityEngine.display.screen).world.schedule.clock;
        if((c.phase==7)&&(!CityEngine.isFinished(c))) {
            CityEngine.postEvent((byte)2, null, ((Board)CityEngine.display.screen).world.panel.view.hud);
        }
    }

    private static void setPlaying(boolean loops, Sound actor) {
        if(actor.state!=3) {
            CityEngine.acquireMediaLock();
            actor.looping = loops;
            if((actor.clip!=null)&&(actor.clip.player!=null)) {
                try {
                    actor.clip.player.setLoopCount(loops?-1:1);
                } catch(Exception e) {

                }
            }
            CityEngine.lockCounts[getIndex(Thread.currentThread())]--;
        } else
            setPlaying(loops,actor.next);
    }

    public static int setPhase(int param,Effect effect) {
        int next = effect.phase;
        effect.phase = param;
        Board d = (Board)CityEngine.display.screen;
        if(param==3) {
            d = (Board)CityEngine.display.screen;
            setSlotState(13, 0, d);
            setSlotState(14, 0, d);
        } else {
            setSlotState(13, 5, d);
            setSlotState(14, 6, d);
        }
        return next;
    }

    public static void setActive(boolean val,Widget widget) {
        if(val!=widget.active) {
            if(!val) {
                if(widget.pressed) {
                    widget.pressed = false;
                    CityEngine.sendMessage(widget, -125, 3, widget);
                }
                CityEngine.setSize(false, false, true, widget);
            }
            widget.active = val;
            CityEngine.sendMessage(widget, -126, val?1:0, widget);
            if((!widget.active)&&(CityEngine.contains(CityEngine.display.screen.widgets, widget))) {
                widget.invalidate();
            }
        }
    }

    public static void loadIcons(Animator anim) {
        anim.normalLayers[0] = (RenderLayer)readValue(0,anim.source.buffer);
        anim.normalLayers[1] = (RenderLayer)readValue(1,anim.source.buffer);
        anim.selectedLayers[0] = (RenderLayer)readValue(2,anim.source.buffer);
        anim.selectedLayers[1] = (RenderLayer)readValue(3,anim.source.buffer);
    }

    private static StateView createEntity2(int param,Grid pnl4) {
        StateView frame2 = null;
        if(param==-30) {
            frame2 = new DialogScreen(20,11);
        } else if((param==-35)||(param==-36)) {
            frame2 = new StateView(24,(param==-36)?-38:-37,-73,24);
        } else if(param==-32) {
            frame2 = new MenuScreen();
        } else if(param==-27) {
            TextBuffer f = ((Board)CityEngine.display.screen).world.menuState.title;
            setupSlots(loadResourceFile("mnu"),f);
            frame2 = createEntity2(-32,pnl4);

        }
        return frame2;
    }

    public static int countTiles(byte side,byte type,Cell td) {
        LinkChain list;
        if(side==0) {
            list = td.lists[0];
        } else if(side==1) {
            list = td.lists[1];
        } else {
            list = td.lists[2];
        }
        int total = 0;
        ListIterator itr = new ListIterator(list);
        while(hasNext(itr.cursor)) {
            Block c = (Block)CityEngine.getNext(itr.cursor);
            if(c.type==type) {
                total+=c.value;
            }
        }
        return total;
    }

    public static long crc32(byte[] b, int x) {
        long[] table = new long[256];
        for(int i = 0;i<256;i++) {
            long rem = i;
            for(int j = 0;j<8;j++) {
                if((rem&1)!=0)
                    rem = (rem>>1)^0xEDB88320L; // magic (crc32 poly reversed)
                else
                    rem >>= 1;
            }
            table[i] = rem;
        }
        long rem = 0xFFFFFFFFL; // CRC-32 starting checksum (all bits on)
        for(int z = 4;z<(x+4);z++) {
            rem = table[(int)(rem^b[z])&255]^(rem>>8);
        }
        return rem^0xFFFFFFFFL; // CRC-32 ending checksum (not)
    }

    public static Drawable getTileIndex(Unit pos) {
        switch(pos.kind) {
            case 1:
            case 8: {
                if((pos.kind==8)||(pos.state==0)||(pos.state==2))
                    return pos.icon;
                return pos.label;
            }
            case 5: return pos.icon;
        }
        return pos.label;
    }

    public static void setPalette(RenderLayer dest,short[] ss,PaletteSource source) {
        GameHelper.setSamples(dest.cell, 7, dest);
        dest.samples = ss;
        GameHelper.setSamples(source.cell, dest.style, dest);
    }

    public static boolean isValidRequest(Request req) {
        return isValidMove(req)&&CityEngine.isReady(req.target)&&
            isValidIndex(req.source)&&(
                (req.header.data!=null)&&isLoaded(req.header.data)&&(
                    (req.body.data!=null)&&isLoaded(req.body.data)&&
                    isLoaded(req.footer)
                )
            );
    }

    public static void clearSlots(DetailPanel std) {
        std.slotPanel.setChild((ClippedNode)null);
        SlotPanel g = std.slotPanel;
        g.title = null;
        g.subtitle = null;
        g.icon = null;
        g.label = null;
        g.value = null;

        if(g.group!=null) {
            Group g2 = g.group;
            g2.count = 0;
            g2.cleared = true;
            g.group = null;
        }

        if(g.child!=null) {
            g.child.setChild((ClippedNode)null);
            g.child = null;
        }

        for(int x = 0;x<g.slots.length;x++)
            g.slots[x] = null;

        if(g.slot!=null) {
            releaseSlot(g.slot);
            g.slot = null;
        }
    }

    // mode 0 flushes modified data with its checksum; other modes except 2 just close
    private static void finishFile(DataFile file) {
        short mode;
        if((mode = file.mode) != 0) {
            if(mode != 2)
                CityEngine.closeChunk(file);
            return;
        }
        if(file.modified != 0) {
            int checksum = (int)crc32(file.data, file.length - 4);
            file.chunk = 0;
            CityEngine.storeChecksum(checksum, file);
            writeRecord(file.name, file.data, file.length, true);
        }
        file.data = null;
        file.name = null;
    }

    public static Block createBlock(byte kind, byte type, int x, int y, int width, int height, Cell cell) {
        Block block;
        switch(kind) {
            case 0:
                block = new ResidentialBlock(type, x, y, width, height);
                break;
            case 1:
                block = new CommercialBlock(type, x, y, width, height);
                break;
            case 2:
                block = new IndustrialBlock(type, x, y, width, height);
                break;
            default:
                block = null;
                break;
        }
        block.id = cell.nextId++;
        return block;
    }

    public static void applyPending(PhaseSwitch toggle) {
        if(toggle.pending) {
            Effect effect;
            if((effect = ((Board)CityEngine.display.screen).world.effect).phase == 0) {
                toggle.savedPhase = setPhase(toggle.savedPhase, effect);
            }
            toggle.pending = false;
        }
        toggle.timer = 0;
        syncTime(toggle.clock, CityEngine.display.screen.time);
    }

    public static int getGlyphWidth(TileMap font, short ch, boolean plain, boolean first, boolean last, CharTable table) {
        short[] metrics = font.metrics;
        int index;
        int width;
        if((index = lookupGlyph(CityEngine.mapChar(ch), table)) == 65535) { // no glyph
            width = 0;
        } else {
            int base = index << 3;
            if(first && last)
                width = metrics[base + 2];
            else
                width = metrics[base + 6];
            if(!plain)
                width += metrics[base + 4];
        }
        return width;
    }

    // copies one row of the selected frame into dest, entries stored as one or two bytes
    public static void readRow(int frame, int[] dest, int off, short[] data) {
        short header = data[0];
        short bytesPer = data[2];
        short rowLength = data[1];
        int start = 8 + header;
        int pos = CityEngine.getFrameIndex(frame, data) * bytesPer * rowLength;
        if(bytesPer > 1)
            pos = (pos >> 1) + start;
        for(int x = 0;x < rowLength;x++) {
            short value;
            if(bytesPer == 2)
                value = data[pos];
            else
                value = (byte)(data[start + (pos >> 1)] >> ((~pos & 1) << 3));
            pos++;
            dest[x + off] = value;
        }
    }

    public static boolean isUpgrade(byte current, byte candidate, Inventory inventory, Equipment equipment) {
        boolean better = false;
        if(candidate != -1 && candidate != current && findSlot(candidate, inventory) == -1 && !isEquipped(candidate, equipment)) {
            if(current == -1) {
                better = true;
            } else {
                byte currentTier = CityEngine.getTier(current);
                byte candidateTier;
                if((candidateTier = CityEngine.getTier(candidate)) == currentTier) {
                    CityEngine.addItem(candidate, inventory);
                } else if(candidateTier > currentTier) {
                    better = true;
                    inventory.selection = 0;
                }
            }
        }
        return better;
    }

    public static void showOption(int option, StateView view) {
        int first;
        CityEngine.setText((TextBuffer)readValue(first = 5 + 3 * CityEngine.getOptionIndex(option, view), view.resources), view.titleField);
        int second = first + 1;
        if(view.style == 9)
            second = first + 2;
        CityEngine.setText((TextBuffer)readValue(second, view.resources), view.bodyField);
    }

    // sets the flag of every tile in the size x size square ending at (right, bottom)
    public static void markArea(int right, int bottom, int size, boolean set, TileGrid grid) {
        int left = right - size + 1;
        for(int y = bottom - size + 1;y <= bottom;y++)
            for(int x = left;x <= right;x++)
                CityEngine.setFlag(x + y * 252, set, grid.flags);
        grid.dirty = true;
    }

    public static void updateOverlay(byte state, StateView view) {
        if(view.background != null && view.overlay != null) {
            if(state == 0 || state == 3) {
                Group group = view.overlay;
                group.count = 0;
                group.cleared = true;
                releaseGroup(view.overlay);
                return;
            }
            if(CityEngine.isCleared(view.overlay)) {
                CityEngine.setLayer((RenderLayer)readValue(20, view.resources), view.overlay);
                view.overlay.cleared = false;
            }
        }
    }

    public static short[] getBounds(RenderLayer layer) {
        int[] bounds = layer.bounds;
        if(layer.relative != 0)
            return makeRect((short)(bounds[0]+bounds[4]), (short)(bounds[1]+bounds[5]), (short)(bounds[2]+bounds[6]), (short)(bounds[3]+bounds[7]));
        return makeRect((short)bounds[0], (short)bounds[1], (short)bounds[2], (short)bounds[3]);
    }

    // acts only on a tile whose high byte is 0x2A and whose low byte matches the given type
    public static void createTileAt(int type, int x, int y, TileGrid grid) {
        short tile;
        if(((tile = CityEngine.getTile(x, y, grid)) & 0xff00) == 10752 && (tile & 0xff) == type) {
            setOccupied(x, y, false, grid);
            boolean uncovered = !CityEngine.isCovered(x, y, ((Board)CityEngine.display.screen).world.panel.coverage.mask);
            markArea(x, y, 1, uncovered, grid);
            grid.dirty = true;
        }
    }

    public static void copyValues(Clock target) {
        Clock clock = ((Board)CityEngine.display.screen).world.schedule.clock;
        for(int x = 0;x < 10;x++) {
            int key = x + 17;
            if(CityEngine.isAlternate(clock))
                key += 13;
            int value;
            if((value = CityEngine.getSetting(key, clock)) == -127)
                value = 0;
            target.values[x] = value;
        }
    }

    public static TextBuffer getAppProperty(TextBuffer key) {
        TextHolder holder = new PropertyText();
        String name = CityEngine.toJavaString(key);
        TextBuffer text = holder.text;
        String value = null;
        try {
            value = ((MIDlet)CityEngine.midlet).getAppProperty(name);
        } catch(Exception e) {
        }
        if(value == null)
            value = "NULL";
        setupSlots(loadResourceFile(value), text);
        return holder.text;
    }

    public static boolean snapToObject(Cursor cursor) {
        MapView view = CityEngine.getMapView();
        MapObject target = null;
        if(CityEngine.hasObjectAt(cursor.x, cursor.y, view) && (target = (MapObject)CityEngine.getObjectAt(cursor.x, cursor.y, view)).isHidden())
            target = null;
        if(target != null && !isLocked(target)) {
            int half = target.getSize() / 2;
            cursor.x = target.x - half;
            cursor.y = target.y - half;
            updateCursor(cursor);
            return true;
        }
        return false;
    }

    public static boolean matchesCategory(byte category, Item item) {
        if(item.category == category)
            return true;
        switch(category) {
            case 16:
                return item.category >= 0 && item.category <= 8;
            case 17:
                return 9 <= item.category && item.category <= 13;
            case 18:
                return 12 <= item.category && item.category <= 13;
            default:
                return false;
        }
    }
}
