/**
 * Builds zones from int descriptors and, when asked, appends them to an array that doubles when
 * full; count is the number stored, and slots past it stay null.
 */
public final class ZoneFactory {
    public Zone[] zones = new Zone[16];
    public int count;

    public Zone create(int[] desc, boolean register) {
        // Returns null without reading the other fields or changing count when width or height is
        // zero or negative; desc[1] is never read.
        if (desc[4] <= 0 || desc[5] <= 0) {
            return null;
        }
        Zone zone = new Zone();
        zone.faction = (byte) desc[0];
        zone.right = desc[2];
        zone.bottom = desc[3];
        zone.width = desc[4];
        zone.height = desc[5];
        if (register) {
            // Doubles only when full, so the 17th registered zone grows the array from 16 to 32.
            if (this.count == this.zones.length) {
                Zone[] grown = new Zone[this.count * 2];
                System.arraycopy(this.zones, 0, grown, 0, this.count);
                this.zones = grown;
            }
            this.zones[this.count++] = zone;
        }
        return zone;
    }
}
