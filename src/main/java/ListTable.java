/**
 * Two arrays of IntList: a main set and an alternate set.
 */
public final class ListTable {
    public IntList[] lists;
    public IntList[] alternateLists;
}
