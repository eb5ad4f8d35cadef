/*
 * Appends elements into an array that doubles when full, never below 16 slots, so an empty array
 * grows to 16 and a full 16 to 32.
 */
package collection

// A growable array; content keeps the element type of the array it was made from.
class MutableNodeVector(content: Array<out Any?>) {
    var content = content
        private set
    var size = 0

    fun add(element: Any?) {
        if (size == content.size) content = content.copyOf(maxOf(16, size * 2))
        @Suppress("UNCHECKED_CAST")
        (content as Array<Any?>)[size++] = element
    }
}
