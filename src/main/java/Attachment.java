/**
 * Twelve deck slots, a card deck, an item, a handler and a canvas, plus a mark made of column, row
 * and flag. mark sets all three at once, and column and row start at -1.
 */
public final class Attachment {
    public Deck[] decks = new Deck[12];
    public Item data;
    public Handler handler;
    public Canvas2 canvas;
    public Deck cards = new Deck();
    public byte markColumn = -1;
    public int markRow = -1;
    public byte markFlag;

    public void mark(byte column, int row, byte flag) {
        this.markColumn = column;
        this.markRow = row;
        this.markFlag = flag;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
