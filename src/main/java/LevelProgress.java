/**
 * Completion flags for 20 levels, plus current and level indexes.
 */
public final class LevelProgress {
    public boolean[] completed = new boolean[20];
    public int currentLevel;
    public int level;
}
