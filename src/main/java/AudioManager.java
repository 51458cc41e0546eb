public final class AudioManager {
    public AudioManager shared = this;
    public Sink[] players;
    public int[] lastUsed;
    public int useCounter;
    public Channel[] channels = new Channel[5];
    public boolean muted;
    public int[] loops = new int[32];

    public AudioManager() {
        this(4);
    }

    public AudioManager(int slots) {
        this.players = new Sink[slots];
        this.lastUsed = new int[slots];
        for (int i = 0; i < this.channels.length; i++) {
            this.channels[i] = new Channel();
            this.channels[i].source = new Sound();
        }
        if (CityEngine.audioManager == null) {
            CityEngine.audioManager = this;
        }
    }

    // sound <id> is the classpath resource "/snd/<id>" (MIDI), loaded into the players pool and played on channel id % channels
    public void play(int id) {
        if (this.muted) {
            return;
        }
        Sink sink = new Sink();
        sink.target = sink;
        sink.name = "snd/" + id;
        sink.mimeType = "audio/midi";
        sink.state = 200;
        Channel channel = this.channels[(id & 0x7fffffff) % this.channels.length];
        channel.source.sink = sink;
        // the player is made first, so that the sound choice's volume reaches it before processLoad starts it
        CityEngine.createPlayer(sink);
        channel.player = sink.player;
        channel.source.clip = channel.source.channel = channel;
        GameHelper.setPlaying(this.loops[id & 31] != 0, channel.source);
        GameHelper.applyVolume(channel.source);
        GameHelper.processLoad(sink);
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
