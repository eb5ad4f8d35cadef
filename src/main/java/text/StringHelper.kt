package text

object StringHelper {
    fun split(text: String, delimiters: Array<String>): List<String> = text.split(*delimiters)

    fun takeLast(n: Int, text: String): String = text.takeLast(n)
}
