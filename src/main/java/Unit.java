/**
 * A delegating view whose behavior depends on type, which each constructor sets. The kind
 * constructors build a box or unit from fixed layout values, and the offset constructor makes type
 * 1. dispatchKey routes events by type. Type 8 tries its board first, and type 5 consumes event
 * -127 with arg 1 by opening the owner's overlay. Types 0, 2, 6 and 7 use the superclass dispatch,
 * and the rest go to CityEngine.dispatchEvent.
 */
public final class Unit extends DelegatingView {

    public Mode mode;
    public int offset;
    public int mask;
    public int tileCount;
    public int offset2;
    public int limitValue;
    public Cell3 cell;
    public ClippedNode linkedNode;
    public int slotIndex;
    public Cell3 viewA;
    public Cell3 viewB;
    public Cell3 viewC;
    public Chunk parentRef;
    public short type;
    public short level;
    public Chunk pending;
    public Chunk anchor;
    public int[] sizes;
    public Chunk health;
    public Board owner;
    public ClippedNode childTarget;
    public Animation animA;
    public ClippedNode target;
    public Bar path;
    public ViewModel modelA;
    public Board board;
    public ViewModel modelB;
    public Chunk assets;
    public byte variant;
    public ClippedNode frame;
    public ClippedNode overlay;
    public Chunk sharedAssets;
    public Transition motion = new Transition();
    public Animator animator;
    public Renderable holder;
    public ClippedNode icon;
    public Board labelBoard;
    public Animation idleAnim;
    public Animation moveAnim;
    public Animation actionAnim;
    public Bar bar;
    public ViewModel model;
    public Stats stats;
    public Sprite sprite;
    public int spriteId;
    public Badge badge = new Badge();
    public TextField input;
    public Handler handler;
    public ViewModel view;
    public short state;
    public Viewport position = new Viewport();
    public Viewport labelPosition = new Viewport();
    public int titleId;
    public Chunk titleAssets;
    public TextLabel titleLabel;
    public int textId;
    public Chunk textAssets;
    public int suffixId = -1;
    public TextLabel textLabel;
    public Request handle;
    public ClippedNode label;
    public Controller controller;
    public Panel3 panel;

    public final boolean handleEventBase(Drawable sender, int code, int arg) {
        // Calls the superclass dispatch directly; calling dispatchKey here would loop back into
        // the type switch.
        return super.dispatchKey(sender, code, arg);
    }

    public final void handleEventNone(int type, int arg) {
    }

    public Unit(int kind, byte type) {
        this.type = (short) kind;
        // Kind 8 only records the mask and kind 4 builds a box. Kind 7 and all others set up a
        // unit with different ids, and only the last branch creates a Mode.
        if (kind == 8) {
            this.mask = 1245222;
        } else if (kind == 4) {
            CityEngine.initBox(1245222, 0, 1245222, 0, this);
        } else if (kind == 7) {
            CityEngine.initUnit(1802295, this);
        } else {
            CityEngine.initUnit(1769526, this);
            this.mode = new Mode((byte) 1);
        }
    }

    /**
     * Type 1 with a box, the given offset and slotIndex 0.
     */
    public Unit(int offset) {
        this.type = 1;
        CityEngine.initBox(1245222, 0, 1245222, 0, this);
        this.offset = offset;
        this.slotIndex = 0;
    }

    public Unit(int titleId, int titleOffset, int textId, int textOffset, int kind) {
        this.type = (short) kind;
        // Every kind builds the same box, and only kind 5 also allocates three sizes.
        if (kind == 9) {
            CityEngine.initBox(titleId, titleOffset, textId, textOffset, this);
        } else if (kind == 5) {
            CityEngine.initBox(titleId, titleOffset, textId, textOffset, this);
            this.sizes = new int[3];
        } else {
            CityEngine.initBox(titleId, titleOffset, textId, textOffset, this);
        }
    }

    public final boolean dispatchKey(Drawable sender, int code, int arg) {
        switch (this.type) {
            case 8: {
                // With a null board, or a board that does not handle the key, the base dispatch
                // runs.
                if (this.board != null && this.board.handleKey(sender, code, arg)) {
                    return true;
                }
                return handleEventBase(sender, code, arg);
            }
            case 5: {
                boolean handled = false;
                // Only -127 with arg 1 is consumed here, which needs owner to be set. Anything
                // else is dispatched through CityEngine.
                if (code == -127 && arg == 1) {
                    CityEngine.showOverlay(this.owner.overlay, this);
                    handled = true;
                }
                if (!handled) {
                    return CityEngine.dispatchEvent(sender, code, arg, this);
                }
                return true;
            }
            case 7:
            case 2:
            case 0:
            case 6: {
                return handleEventBase(sender, code, arg);
            }
            default: {
                return CityEngine.dispatchEvent(sender, code, arg, this);
            }
        }
    }

    public final void release() {
        // Releases the handler that GameHelper returns for this unit.
        GameHelper.handlerFor(this).release();
    }
}
