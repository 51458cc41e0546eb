public final class Slots {
    public Effect effect = new Effect();
    public Animator owner = new Animator();
    public int count;
    public int since = -1;

    // the overlay's animator: its front is the overlay effect, with its two layers
    public Slots() {
        this.owner.front = this.effect;
        this.owner.frontLayers[0] = new RenderLayer();
        this.owner.frontLayers[1] = new RenderLayer();
    }
}
