package stringutil

object StringUtils {
    fun sameText(a: String?, b: String?, ignoreCase: Boolean) = a.equals(b, ignoreCase)
}
