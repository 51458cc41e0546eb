/**
 * Map block linked through ChainNode, with position, size, tile bytes and counters. The
 * five-argument constructor sets columns and rows to the width and height and allocates one tile
 * per cell, so a 3 by 2 block gets 6 tiles and count 6; the six-argument form also sets kind and
 * owner. getValue scales value by level plus one, so value 10 at level 2 gives 30. apply counts
 * consecutive blocked areas in strikes, resets it on a clear area, and always clears the area's
 * flag.
 */
public class Block extends ChainNode {
    public int id;
    public byte kind;
    public byte type;
    public byte owner;
    public short x;
    public short y;
    public int width;
    public int height;
    public int level;
    public int supply;
    public int strikes;
    public int count;
    public int value;
    public boolean active;
    public Area area;
    public Map map;
    public int columns;
    public int rows;
    public byte[] tiles;
    public int storedValue;
    public int seed;
    public Chance chance = new Chance();
    public Game game;
    public Funds counter;
    public boolean cleared;
    public int lastX = -1;
    public int lastY = -1;
    public int nextX = -1;
    public int nextY = -1;

    public Block() {
    }

    public Block(byte type, int x, int y, int width, int height) {
        this.type = type;
        this.x = (short) x;
        this.y = (short) y;
        this.width = width;
        this.height = height;
        this.columns = width;
        this.rows = height;
        this.tiles = new byte[width * height];
        this.count = width * height;
    }

    public Block(int kind, byte owner, int x, int y, int width, int height) {
        this((byte) 0, x, y, width, height);
        this.kind = (byte) kind;
        this.owner = owner;
    }

    public int getValue() {
        return this.value * (this.level + 1);
    }

    public void apply(Area area) {
        this.strikes = area.blocked ? this.strikes + 1 : 0;
        area.blocked = false;
    }
}
