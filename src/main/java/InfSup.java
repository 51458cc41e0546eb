public final class InfSup {
}
