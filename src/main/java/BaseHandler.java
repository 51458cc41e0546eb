/**
 * Controller storing a phase; processTasks always advances time as active and ignores appStateId.
 */
public class BaseHandler extends Controller {
    public int phase;

    public void updateState(int state) {
        this.phase = state;
    }

    public void processTasks(int deltaTime, int appStateId) {
        this.update(true, deltaTime);
    }
}
