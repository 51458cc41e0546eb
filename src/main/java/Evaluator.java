/**
 * Scores a heading by its category weight, scaled by how close the heading is to 0 degrees. For
 * example, category 1 with heading 270 gives a turn of 90 and a score of 100*270/360 = 75.
 */
public final class Evaluator {
    public Zone[] zones = new Zone[0];
    public int[] weights = {40, 100, 10};

    public int score(byte category, int x, int y, int heading, Zone zone) {
        int base = this.weights[category];
        int turn = heading % 360;
        if (turn > 180) {
            turn = 360 - turn;
        }
        return base * (360 - turn) / 360;
    }
}
