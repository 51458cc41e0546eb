/**
 * State view created with fixed constructor arguments, carrying a menu panel plus header and
 * footer containers.
 */
public final class MenuScreen extends StateView {
    public MenuPanel panel;
    public Container header;
    public Container footer;

    public MenuScreen() {
        super(13, 1048608, 7, (byte) 0);
    }
}
