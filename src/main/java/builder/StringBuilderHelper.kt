package builder

object StringBuilderHelper {
    fun builderOf(s: String) = StringBuilder(s)
}
