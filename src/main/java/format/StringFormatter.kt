package format

// Log lines.
object StringFormatter {
    fun formatCount(count: Int, label: String) = "$label $count"
    fun formatPairs(name1: String, value1: Any?, name2: String, value2: Any?) = "$name1 $value1 $name2 $value2"
}
