public final class LevelProgress {
    public boolean[] completed = new boolean[16];
    public int currentLevel;
    public int level;
}
