/**
 * Declares no fields or methods, so its instances carry no state.
 */
public final class TaskOwner {
}
