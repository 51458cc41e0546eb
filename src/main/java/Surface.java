/**
 * Pairs a bit mask with a clipped node and has no behavior.
 */
public final class Surface {
    public BitArray mask;
    public ClippedNode clip;
}
