/**
 * Static helpers for game screens. They format numbers, scales and '%' arguments into TextBuffers,
 * attach content to views, set ranges on boards, and answer questions about scenarios, progress,
 * caches and cell stocks. getMap and getWorld read through the static activeScreen, which must be
 * set first.
 */
public class Metrics extends GameScreen {

    public static simcitydeluxe activeScreen;

    public Metrics link;
    public int mode;
    public boolean[] unlocked = new boolean[9];

    /**
     * The size is taken through a long so Integer.MIN_VALUE negates without overflow. A comma goes
     * before each group of three digits counted from the right, so -1234567 as money gives
     * "-$1,234,567".
     */
    public static TextBuffer formatNumber(int value, boolean money) {
        String digits = Long.toString(value < 0 ? -(long) value : value);
        StringBuffer sb = new StringBuffer(value < 0 ? "-" : "");
        if (money) {
            sb.append('$');
        }
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                sb.append(',');
            }
            sb.append(digits.charAt(i));
        }
        return new TextBuffer(sb.toString());
    }

    /**
     * Only exact millions get M; other values of 1000 or more are cut down to thousands. 2000000
     * gives "2M", 2500000 gives "2500K" and 999 gives "999".
     */
    public static TextBuffer formatScale(int value) {
        if (value >= 1000000 && value % 1000000 == 0) {
            return new TextBuffer(value / 1000000 + "M");
        }
        return new TextBuffer(value >= 1000 ? value / 1000 + "K" : Integer.toString(value));
    }

    public static TextBuffer fromChar(short c) {
        return new TextBuffer((char) c);
    }

    public static void append(TextBuffer tail, TextBuffer text) {
        text.append(tail);
    }

    // replaces the first '%' (and a following format letter or digit) with the value, or appends it
    public static void setArgument(TextBuffer text, int value) {
        int n = text.length();
        int at = 0;
        while (at < n && text.chars[at] != '%') {
            at++;
        }
        short[] num = new TextBuffer(value).chars;
        int len = new TextBuffer(value).length();
        char c = at + 1 < n ? (char) text.chars[at + 1] : ' ';
        int skip = at < n ? (Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c) ? 2 : 1) : 0;
        short[] out = new short[n - skip + len + 1];
        System.arraycopy(text.chars, 0, out, 0, at);
        System.arraycopy(num, 0, out, at, len);
        System.arraycopy(text.chars, at + skip, out, at + len, n - at - skip);
        text.chars = out;
    }

    public static Drawable getChild(int index, ClippedNode node) {
        return CityEngine.getChild(index, node);
    }

    public static void setVisible(boolean visible, ClippedNode node) {
        node.setHidden(!visible);
    }

    /**
     * The old content is detached only when it differs, so setting the same content again keeps
     * its parent.
     */
    public static void setTarget(ClippedNode content, ViewModel view) {
        if (view.content != null && view.content != content) {
            view.content.setParent(null);
        }
        view.content = content;
        if (content != null) {
            content.setParent(view);
        }
        view.invalidate();
    }

    /**
     * An index outside the new range resets both selected and selectedIndex to min.
     */
    public static void setRange(Board board, int min, int max) {
        board.minValue = min;
        board.maxValue = max;
        if (board.selectedIndex < min || board.selectedIndex > max) {
            board.selected = board.selectedIndex = min;
        }
    }

    public static void attachSpriteLayer(Icon icon, Canvas2 canvas, TileMap tiles) {
        icon.canvas = canvas;
        icon.tiles = tiles;
        icon.invalidate();
    }

    public static Map getMap() {
        return activeScreen.root.map;
    }

    public static Game getWorld() {
        return activeScreen.root.world;
    }

    /**
     * Trial games get one save slot, others three.
     */
    public static int getSaveLimit() {
        return CityEngine.isTrial(GameHelper.currentGame()) ? 1 : 3;
    }

    // result rows 0..4 show population, residential, commercial, industrial and power figures
    public static byte getStatType(int row) {
        switch (row) {
            case 0:
                return 0;
            case 1:
                return 11;
            case 2:
                return 12;
            case 3:
                return 13;
            case 4:
                return 8;
            default:
                return -1;
        }
    }

    public static int getStatusRate(byte kind, Map map) {
        return map.terrain.getValue(kind, 11, false);
    }

    // the count of the cell's blocks of a type, in any of its stacks
    public static int getStock(byte type, Cell cell) {
        int total = 0;
        for (int i = 0; i < cell.stacks.length; i++) {
            Stack stack = cell.stacks[i];
            // Resets each stack's cursor to the start of its list; the walk leaves it used up, so
            // any later walk must reset it.
            stack.current = null;
            stack.next = stack.list.first;
            while (stack.next != null) {
                Block block = (Block) next(stack);
                total += block.type == type ? block.count : 0;
            }
        }
        return total;
    }

    /**
     * stack.next must be non-null. The call records the node, moves next along and returns the
     * node's value.
     */
    public static Object next(Stack stack) {
        ListNode node = stack.next;
        stack.node = node;
        stack.next = node.next;
        stack.current = node.value;
        return stack.current;
    }

    public static int getCount(Cache cache) {
        return cache.total - cache.spent;
    }

    public static boolean isChallenge(Scenario scenario) {
        return scenario.config != null && scenario.config.mode.id == 8;
    }

    public static boolean isLocked(Scenario scenario) {
        // && binds before ||, so a scenario without a config is always locked, and one with a
        // config is locked only when it is flagged and the game is a trial.
        return scenario.config == null || scenario.config.locked && CityEngine.isTrial(scenario.game);
    }

    /**
     * A level counts as complete when its best is positive and its current value is 0.
     */
    public static boolean isComplete(int level, Progress progress) {
        return progress.best[level] > 0 && progress.current[level] == 0;
    }

    /**
     * Only a negative count means unlimited; 0 allows no saves.
     */
    public static boolean isUnlimited(Settings settings) {
        return settings.saveCount < 0;
    }

}
