/**
 * Per-run state: position, speed, target, shake, angle and timer fields, with scale starting at
 * 65536. It also creates the player, settings, audio and map objects it holds, and profile starts
 * as the same object as account. The constructor installs a fresh Session through setSession.
 * setSession gives the session any options or settings it lacks from this context, then adopts the
 * session's objects so both share them. It also points the account campaign's completion array at
 * the session's level progress array, so a level marked done through either is seen by both. The
 * session's levelProgress must be non-null.
 */
public final class Context {
    public int mode;
    public boolean followsCursor;
    public int elapsed;
    public int speedX;
    public int speedY;
    public int posX;
    public int posY;
    public int startX;
    public int startY;
    public int targetX;
    public int targetY;
    public boolean shaking;
    public int shakeTime;
    public int shakeDuration;
    public int shakeAmplitude;
    public int offsetX;
    public int offsetY;
    public int velocityX;
    public int velocityY;
    public int angle;
    public int spin;
    public int scale = 65536;
    public int timer;
    public int frame;
    public int counter;
    public int delay;
    public int flags;
    public Unit source;
    public Session session;
    public Session currentSession;
    public PlayerInfo account = new PlayerInfo();
    public PlayerInfo profile = this.account;
    public Widget hudPanel = new Panel();
    public Settings options = new Settings();
    public Settings launcher = new Settings();
    public Settings settings = new Settings();
    public LevelProgress progress;
    public AudioManager sounds = new AudioManager(5);
    public WorldMap map = new WorldMap();
    public Settings preferences = new Settings();
    public Settings vibration = new Settings();
    public TextLabel dayLabel;

    public Context() {
        this.setSession(new Session());
    }

    // the session's options, settings and progress are the ones this context names
    public void setSession(Session session) {
        this.session = session;
        this.currentSession = session;
        if (session.options == null) {
            session.options = this.options;
        }
        if (session.settings == null) {
            session.settings = this.settings;
        }
        this.options = session.options;
        this.settings = session.settings;
        this.progress = session.levelProgress;
        this.account.campaign.completed = session.levelProgress.completed;
    }
}
