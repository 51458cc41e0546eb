/**
 * TextHolder subclass that adds nothing of its own.
 */
public final class PropertyText extends TextHolder {
}
