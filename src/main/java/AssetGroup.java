/**
 * Pairs a Label with a GameHelper reference and has no behaviour of its own.
 */
public final class AssetGroup {
    public Label label;
    public GameHelper helper;
}
