package concat

object TextBuilder {
    fun concat(a: String, b: String): StringBuilder = StringBuilder(a).append(b)
}
