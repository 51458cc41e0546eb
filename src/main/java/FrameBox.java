/**
 * A ClippedNode subtype with no members of its own.
 */
public final class FrameBox extends ClippedNode {
}
