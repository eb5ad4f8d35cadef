// Stand-in for androidx.lifecycle.viewmodel.CreationExtras: the values handed to a factory.
package androidx.lifecycle.viewmodel

open class CreationExtras {
    @JvmField
    val a: MutableMap<Any, Any?> = LinkedHashMap()
}
