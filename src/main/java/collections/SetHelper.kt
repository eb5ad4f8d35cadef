package collections

object SetHelper {
    fun <T> setOf(items: Array<T>): Set<T> = items.toCollection(LinkedHashSet())
}

object ListHelper {
    fun <T> last(list: List<T>): T = list.last()
}
