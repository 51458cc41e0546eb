/**
 * Static helpers that the rest of the game calls for map and tile lookups, loading text from
 * resource chunks, cleaning up archives and draw contexts, random ranges, and simple setters on
 * widgets, bars and streams. Shared static state lives here: the game instance, a cached resource
 * chunk and an archive in storage that is created on first use. Chunk readers load a chunk through
 * GameHelper, read from it, and release it before returning. Many methods only forward to
 * CityEngine, GameHelper or Core.
 */
public final class GameEngine {

    public static simcitydeluxe instance;


    public static Chunk resource;
    public static short[] tileCodes = {0x1001, 0x2001, 0x3001, 0x1002, 0x2002, 0x3002};

    /**
     * A point outside the block counts as blocked. Inside it, the index counts back from the
     * block's corner: block.y - y rows of block.width, plus block.x - x columns. So (block.x,
     * block.y) is tiles[0], and width 4 with one row and two columns back gives index 6. A missing
     * array or an index past its end counts as free, and only a nonzero tile blocks.
     */
    public static boolean isBlocked(int x, int y, Block block) {
        if (!CityEngine.isInside(x, y, block)) {
            return true;
        }
        int i = (block.y - y) * block.width + (block.x - x);
        return block.tiles != null && i < block.tiles.length && block.tiles[i] != 0;
    }

    /**
     * Reads entry id & 0xffff, the low 16 bits, and releases the chunk before looking at the
     * entry. A TextBuffer entry is returned shared unless copy is true. Bytes are decoded as
     * UTF-8, or with the platform default encoding if UTF-8 is unsupported. Any other entry gives
     * an empty buffer.
     */
    public static TextBuffer loadText(int id, boolean copy) {
        Chunk chunk = GameHelper.loadChunk(id);
        Object entry = GameHelper.readValue(id & 0xffff, chunk.buffer);
        GameHelper.releaseChunk(chunk);
        if (entry instanceof TextBuffer) {
            return copy ? new TextBuffer((TextBuffer) entry) : (TextBuffer) entry;
        }
        if (entry instanceof byte[]) {
            try {
                return new TextBuffer(new String((byte[]) entry, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                return new TextBuffer(new String((byte[]) entry));
            }
        }
        return new TextBuffer("");
    }

    /**
     * A zero or negative speed counts as 1, so base 10 at speed 3 gives 30 and at speed 0 gives
     * 10.
     */
    public static int offsetFor(int base, Clock clock) {
        return base * (clock.speed > 0 ? clock.speed : 1);
    }

    public static Archive storage;

    /**
     * Each chunk is released once and its field is nulled, so a second call releases nothing
     * again; ready is cleared in every case.
     */
    public static void closeContext(DrawContext context) {
        if (context.source != null) {
            GameHelper.releaseChunk(context.source);
            context.source = null;
        }
        if (context.resources != null) {
            GameHelper.releaseChunk(context.resources);
            context.resources = null;
        }
        context.ready = false;
    }

    /**
     * targetX is used only when there is no target.
     */
    public static short getColumn(BaseTask task) {
        return task.target != null ? task.target.column : task.targetX;
    }

    /**
     * Created on the first call and returned unchanged after that.
     */
    public static Archive getStorage() {
        if (storage == null) {
            storage = new Archive();
        }
        return storage;
    }

    /**
     * Gives from + r % (to - from), which lies in [from, to) for a non-negative random r. From 5
     * to 8 gives 5, 6 or 7. An empty or reversed range returns from.
     */
    public static int random(int from, int to) {
        if (to <= from) {
            return from;
        }
        return from + GameHelper.nextRandom(false) % (to - from);
    }


    public static void displayAmount(int amount, Popup popup) {
        popup.amount = amount;
        popup.invalidate();
    }


    public static boolean isActive(Stream stream) {
        return stream != null && stream.active;
    }

    /**
     * Finishes the header file if there is one, then drops the first streamCount stream references
     * and resets the count and header, leaving the archive empty for reuse.
     */
    public static void dispose(Archive archive) {
        if (archive.header != null) {
            GameHelper.finishFile(archive.header);
        }
        for (int i = 0; i < archive.streamCount; i++) {
            archive.streams[i] = null;
        }
        archive.streamCount = 0;
        archive.header = null;
    }

    public static void moveTo(int x, int y, Entity entity) {
        entity.x = x;
        entity.y = y;
    }

    /**
     * Returns the first Region in the chain whose square covers the point, with r.x and r.y as the
     * largest included coordinates. With r.x 10 and size 3, x can be 8, 9 or 10. Nodes that are
     * not Regions are skipped, and null means no match.
     */
    public static Region regionAt(int x, int y, Map map) {
        for (ChainNode n = map.regions.head; n != null; n = n.next) {
            if (n instanceof Region) {
                Region r = (Region) n;
                int size = r.size();
                if (x <= r.x && x > r.x - size && y <= r.y && y > r.y - size) {
                    return r;
                }
            }
        }
        return null;
    }


    /**
     * A negative amount makes the bar flash; the bar is always shown and repainted.
     */
    public static void showAmount(int amount, Bar bar) {
        bar.value = amount;
        bar.flashing = amount < 0;
        bar.visible = true;
        Core.invalidate(bar);
    }


    /**
     * Draws the whole image at x and y shifted by state.capacity and state.rectWidth; MIDP anchor
     * 0 means top-left. Nothing is drawn without both an image and graphics.
     */
    public static void drawFrame(byte transform, RenderState state, short x, short y, short alpha, Frame frame) {
        if (frame.image != null && frame.image.image != null && state.graphics != null) {
            javax.microedition.lcdui.Image img = frame.image.image;
            state.graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x + state.capacity, y + state.rectWidth, 0);
        }
    }

    /**
     * Valid cells run from 0 to 251 on each axis, the same 252 by 252 size as MapView.cells.
     */
    public static boolean isOnMap(int x, int y) {
        return x >= 0 && y >= 0 && x < 252 && y < 252;
    }

    /**
     * The header must be non-null; the flag is stored as 1 or 0.
     */
    public static void setModified(boolean modified, Archive archive) {
        archive.header.modified = modified ? 1 : 0;
    }

    public static int tileFlags(Tile tile) {
        return tile.flags;
    }

    // posts an input event of this type into the MIDlet's queue
    public static void changeState(short type, simcitydeluxe game) {
        GameHelper.recordInput(type, (short) 0, (short) 0, game);
    }

    /**
     * Turns corner coordinates into width and height, so left 4 and right 10 draw a width of 6.
     */
    public static void drawRect(short left, short top, short right, short bottom, RenderState state) {
        if (state.graphics != null) {
            state.graphics.drawRect(left, top, right - left, bottom - top);
        }
    }

    public static boolean isExtended(Clock clock) {
        return CityEngine.isAlternate(clock);
    }

    public static boolean isOpen(Overlay overlay) {
        return overlay != null && overlay.visible && !overlay.cleared;
    }

    /**
     * Only bit 0 of kind picks the attribute, so kinds 2 and 3 read the same as 0 and 1. A null
     * player scores 0.
     */
    public static int scoreFor(byte kind, Player2 player) {
        return player == null ? 0 : player.attributes[kind & 1];
    }

    public static void setActive(boolean active, Stream stream) {
        if (stream != null) {
            stream.active = active;
        }
    }

    public static short tileAt(int x, int y, Game game) {
        return CityEngine.tileAt(x, y, game);
    }

    public static int power(int base, int exponent) {
        return CityEngine.power(base, exponent);
    }

    /**
     * Rewrites characters in place through CityEngine.charMap, up to the first 0 or the end of the
     * array. A character outside the map, or one that maps to 0, is kept as it is.
     */
    public static void applyFont(TextFont font, TextBuffer text) {
        short[] map = CityEngine.charMap;
        if (font == null || map == null) {
            return;
        }
        for (int i = 0; i < text.chars.length && text.chars[i] != 0; i++) {
            if (text.chars[i] >= 0 && text.chars[i] < map.length && map[text.chars[i]] != 0) {
                text.chars[i] = map[text.chars[i]];
            }
        }
    }

    /**
     * The shared resource field is cleared only when it holds this same chunk.
     */
    public static void releaseResource(Chunk chunk) {
        if (chunk != null) {
            GameHelper.releaseChunk(chunk);
        }
        if (GameEngine.resource == chunk) {
            GameEngine.resource = null;
        }
    }

    public static boolean hasStructure(int code) {
        return code != 0;
    }


    // road tiles are the 0x1xxx family of tile codes (see tileCodes)
    public static boolean isRoadTile(short tile) {
        return CityEngine.isPavedKind(tile);
    }

    /**
     * Treats a month as 30 days and wraps every 12, so day 400 gives 13 % 12 = 1.
     */
    public static int monthOf(int days) {
        return days / 30 % 12;
    }

    public static void setVisible(boolean visible, Widget widget) {
        CityEngine.setVisible(visible, widget);
    }

    public static void setVisible(boolean visible, Backdrop backdrop) {
        if (backdrop.panel != null) {
            CityEngine.setVisible(visible, backdrop.panel);
        }
    }

    public static void setVisible(boolean visible, TextView view) {
        view.shown = visible;
    }

    /**
     * Hiding drops the text; showing does not bring it back.
     */
    public static void setVisible(boolean visible, Label label) {
        if (!visible) {
            label.text = null;
        }
    }

    public static int costOf(Player2 player) {
        return GameHelper.priceOf(player.typeId, player.canvas);
    }

    /**
     * Counts Player2 nodes in the city's region chain. Mode 2 matches on category, any other mode
     * on typeId, and finishedOnly and owned each add a filter.
     */
    public static int countBuildings(byte type, int mode, boolean finishedOnly, boolean owned, Stats stats) {
        int count = 0;
        for (ChainNode node = GameEngine.getCity().map.regions.head; node != null; node = node.next) {
            if (node instanceof Player2) {
                Player2 p = (Player2) node;
                boolean match = mode == 2 ? p.category == type : p.typeId == type;
                if (match && (!finishedOnly || p.isFinished()) && (!owned || p.isOwned())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Cuts each int down to a short and stops at whichever array ends first.
     */
    public static void fillRange(int slot, int start, int[] coords, short[] target) {
        for (int i = 0; i < coords.length && start + i < target.length; i++) {
            target[start + i] = (short) coords[i];
        }
    }

    public static Camera getCity() {
        return Engine.getWorld();
    }

    /**
     * Needs instance and its screen to be set.
     */
    public static boolean isChannelMode() {
        return GameEngine.instance.screen.world.settings.mode == 1;
    }

    public static boolean isRunning(Clock clock) {
        return clock.running;
    }
}
