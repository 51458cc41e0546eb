public final class CCell {
}
