public final class Module {
}
