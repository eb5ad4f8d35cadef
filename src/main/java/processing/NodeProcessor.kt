/*
 * Declares a processor that maps a key and a value to a result.
 */
package processing

interface NodeProcessor {
    fun apply(key: ProcessorKey, value: Any?): Any?
}

class ProcessorKey
