/*
 * Supplies ViewModels to ViewModelProvider from a fixed set of class-to-initializer entries. When
 * an initializer returns something that is not a ViewModel, that result counts as null, and a null
 * final result ends in IllegalArgumentException.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelFactory(private vararg val initializers: InitializerEntry) :
    ViewModelProvider.Factory {
    // Every matching initializer runs; the result of the last one is used.
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T {
        // Matching uses class equality, so an entry for a superclass never serves a subclass
        // request. With no match, the list is empty, lastOrNull gives null, and the call throws.
        return initializers.filter { it.viewModelClass == modelClass }.map {
            when (val result = it.initializer.invoke(extras)) {
                is ViewModel -> {
                    result
                }
                else -> null
            }
        }.lastOrNull() as T? ?: throw IllegalArgumentException(
            "No initializer set for given class ${modelClass.name}"
        )
    }
}
