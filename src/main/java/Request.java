/**
 * Holds a target, a conditional request, a source number, header and body refs, and a footer
 * chunk.
 */
public final class Request {
    public Target target;
    public Request condition;
    public int source;
    public Ref header;
    public Ref body;
    public Chunk footer;
}
