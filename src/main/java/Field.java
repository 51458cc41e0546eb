/**
 * A clipped node that carries one short value.
 */
public final class Field extends ClippedNode {
    public short value;
}
