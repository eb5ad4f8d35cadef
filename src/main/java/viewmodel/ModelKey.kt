/*
 * A singleton key; the private constructor leaves INSTANCE as the only instance.
 */
package viewmodel

/** The extras key under which a view model's store key is passed to its factory. */
class ModelKey private constructor() {
    companion object {
        @JvmField
        val INSTANCE = ModelKey()
    }
}
