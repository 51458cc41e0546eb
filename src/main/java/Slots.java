public final class Slots {
    public Effect effect = new Effect();
    public Animator owner;
    public int count;
    public int since = -1;
}
