/*
 * Checks that apply passes its key and value to the FunctionInvoker given to MultiHandler and
 * returns the invoker's result.
 */
package processing

import app.taxi.support.MultiHandler
import functions.FunctionInvoker
import org.junit.Assert.assertEquals
import org.junit.Test

class NodeProcessorTest {
    @Test
    fun applyHandsKeyAndValueToInvoker() {
        val key = ProcessorKey()
        val mh = MultiHandler(1, FunctionInvoker { k, v -> listOf(k, v) }, null, true)
        assertEquals(listOf(key, 7), mh.apply(key, 7))
    }
}
