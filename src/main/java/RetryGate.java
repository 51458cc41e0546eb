public final class RetryGate {
    
    public TextBuffer bufA;
    public TextBuffer bufB;
    public TextBuffer bufC;
    public TextBuffer context = new TextBuffer('\u0000');

    public int mode = 0;
    public boolean flag;
    public boolean enabled;
     {
        this.bufC = new TextBuffer('\u0000');
        this.bufB = new TextBuffer('\u0000');
        this.bufA = new TextBuffer('\u0000');
    }
    
    public final int validate() {
        if (this.mode != 0) {
            if (Engine.canRetry(this) && this.enabled) {
                Util.resetRetry();
                return -35;
            }
            if (this.mode != 2) return -30;
            return 0;
        }
        return 0;
    }
}
