import java.io.InputStream;
import javax.microedition.rms.RecordStore;

/**
 * Byte buffer with read cursors, filled in one of three ways: an empty buffer of a given size, a
 * stored record for a save slot, or a bundled resource read whole through the class. setData
 * installs a byte array and resets both cursors. Status 2 marks a successful load, and status 1 a
 * failed or unverified one.
 */
public final class Stream {
    public byte mode;
    public byte type;
    public short status;
    public boolean active;
    public boolean dirty;
    public boolean loaded;
    public byte[] buffer;
    public byte[] data;
    public int position;
    public int index;
    public int length;
    public int limit;
    public int size;
    public int consumed;
    public int slot;
    public InputStream input;
    public RecordStore record;
    public Bar2 bar;

    public Stream(int size) {
        this.setData(new byte[size], size);
        this.mode = 1;
    }

    // a record (syncRecords): written, its first 4 bytes are kept for the checksum finishFile puts there;
    // read, it is taken only with the checksum it was stored with
    public Stream(int slot, byte mode, int size) {
        this.slot = slot;
        this.mode = this.type = mode;
        // Length and limit equal the requested size when mode is 0 and start at zero otherwise;
        // the array always has 4 extra bytes.
        this.setData(new byte[size + 4], mode == 0 ? size : 0);
        // setData has just reset both cursors to 0, so they are moved past the reserved first four
        // bytes here.
        this.position = this.index = 4;
        if (mode != 0) {
            this.active = true;
            return;
        }
        this.status = 1;
        // A null result, or one shorter than 4 bytes, leaves status 1 and keeps the blank buffer
        // installed above.
        byte[] stored = GameHelper.storeRecord(new TextBuffer(CityEngine.storeName(slot)), null, -1, false);
        if (stored != null && stored.length >= 4) {
            this.setData(stored, stored.length);
            // setData has just reset position to 0, so readInt starts at the record's first bytes;
            // a mismatch with GameHelper.crc32 leaves active and loaded false and status 1.
            this.active = this.loaded = GameHelper.readInt(this) == (int) GameHelper.crc32(stored, stored.length - 4);
            this.status = (short) (this.active ? 2 : 1);
        }
    }

    public Stream(String name) {
        this.mode = 1;
        this.type = 0;
        try {
            // A leading slash is added because Class.getResourceAsStream resolves names without
            // one relative to the class's package.
            this.input = this.getClass().getResourceAsStream(name.startsWith("/") ? name : "/" + name);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            // Reads in 1024-byte pieces until read returns 0 or -1, gathering everything into one
            // array.
            for (int n; (n = this.input.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
            this.input.close();
            this.input = null;
            byte[] all = out.toByteArray();
            this.setData(all, all.length);
            this.loaded = this.active = true;
            this.status = 2;
        } catch (Exception e) {
            this.setData(new byte[0], 0);
            this.status = 1;
        }
    }

    public void setData(byte[] bytes, int length) {
        // Buffer and data name the same array, and size is the array's full length while length
        // and limit mark the usable bytes; a record slot built with size 100 has size 104 and
        // length 100.
        this.buffer = this.data = bytes;
        this.size = bytes.length;
        this.length = this.limit = length;
        this.position = this.index = 0;
    }
}
