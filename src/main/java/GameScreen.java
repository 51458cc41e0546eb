/**
 * A Controller with its own dashboard HUD and Panel3 layout, both created with it.
 */
public class GameScreen extends Controller {
    public Dashboard hud = new Dashboard();
    public Panel3 layout = new Panel3();
}
