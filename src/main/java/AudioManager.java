public final class AudioManager {
    public AudioManager shared = this;
    public Sink[] players;
    public int[] lastUsed;
    public int useCounter;
    public Channel[] channels = new Channel[5];
    public boolean muted;
    public int[] tracks = new int[32];
    public int[] loops = new int[32];

    public AudioManager() {
        this(4);
    }

    public AudioManager(int slots) {
        this.players = new Sink[slots];
        this.lastUsed = new int[slots];
        for (int i = 0; i < this.channels.length; i++) {
            this.channels[i] = new Channel();
        }
    }

    // sound <id> is the classpath resource "/snd/<id>" (MIDI), played on channel id % channels
    public void play(int id) {
        if (this.muted) {
            return;
        }
        Channel channel = this.channels[(id & 0x7fffffff) % this.channels.length];
        try {
            java.io.InputStream in = AudioManager.class.getResourceAsStream("/snd/" + id);
            if (in == null) {
                return;
            }
            if (channel.player != null) {
                channel.player.close();
            }
            channel.player = javax.microedition.media.Manager.createPlayer(in, "audio/midi");
            channel.player.start();
        } catch (Exception e) {
            channel.player = null;
        }
    }

    public void stopAll() {
        for (int i = 0; i < this.players.length; i++) {
            Sink sink = this.players[i];
            if (sink != null && sink.player != null) {
                try {
                    sink.player.stop();
                } catch (Exception e) {
                    sink.retries++;
                }
            }
        }
    }
}
