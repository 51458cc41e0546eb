/**
 * Bundles type, view, target, options, hint, channel, a totals list and a plan; cost and cache
 * start as one shared Cache.
 */
public final class Command {
    public byte type;
    public View view;
    public TaskTarget target;
    public OptionContent options;
    public HintInfo info;
    public ChannelData channel;
    public IntList totals = new IntList(8, 8);
    public Cache cache = new Cache();
    public Cache cost = this.cache;
    public Vehicle vehicle;
    public Schedule plan;
    public Settings settings;
}
