/**
 * Binds a controller and its panel both ways, since panel.controller points back here.
 */
public final class PanelBinder extends Controller {
    
    public Panel panel;

    public PanelBinder(Panel panel) {
        this.panel = panel;
        this.panel.controller = this;
    }
}
