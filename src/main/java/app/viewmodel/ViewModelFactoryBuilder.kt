/*
 * Collects class and initializer pairs in call order and hands them to a ViewModelFactory. Order
 * matters because that factory keeps the result of the last matching entry.
 */
package app.viewmodel

import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass
import reflection.TypeQualifiers
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelFactoryBuilder {
    private val initializers = mutableListOf<InitializerEntry>()

    fun addInitializer(clazz: KClass<*>, initializer: (CreationExtras) -> Any?) {
        this.initializers.add(
            InitializerEntry(
                TypeQualifiers.toJavaClass(clazz), initializer
            )
        )
    }

    fun build(): ViewModelProvider.Factory {
        // toTypedArray copies the list, so a later addInitializer does not change a factory that
        // was already built.
        return ViewModelFactory(*initializers.toTypedArray())
    }
}
