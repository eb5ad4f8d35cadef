// Stand-in for androidx.lifecycle ViewModel, its store and factories (obfuscated names kept).
package androidx.lifecycle

import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

abstract class ViewModel {
    protected open fun onCleared() {}

    /**
     * This only calls onCleared. The library's clear also closes the model's attached closeables
     * first.
     */
    fun `clear$lifecycle_viewmodel_release`() = onCleared()
}

class ViewModelStore {
    val map = LinkedHashMap<String, ViewModel>()
}

/** A factory told when an existing model is handed out again. */
interface A0_2 {
    fun a(viewModel: ViewModel)
}

class ViewModelProvider {
    interface Factory {
        fun create(modelClass: Class<*>): ViewModel =
            throw UnsupportedOperationException("Factory.create(Class) is not implemented")

        fun create(modelClass: Class<*>, extras: CreationExtras): ViewModel = create(modelClass)

        fun create(modelClass: KClass<*>, extras: CreationExtras): ViewModel =
            create(modelClass.java, extras)
    }
}
