public final class ListItem extends Panel {
    public int value;
}
