/*
 * Puts every entry of initial's map a into this instance's map a once, at construction.
 */
package extras

import androidx.lifecycle.viewmodel.CreationExtras

/** Extras that start as a copy of [initial] and can be added to. */
class MutableExtras(initial: CreationExtras) : CreationExtras() {
    init {
        a.putAll(initial.a)
    }
}
