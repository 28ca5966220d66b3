/*
 * Keeps an ordered list of arbitrary values. getFirstOfType returns the earliest value that is an
 * instance of the given class, or null when none is. insert adds a value at a position and returns
 * the same object so calls can be chained.
 */
package app.params

import kotlin.reflect.KClass

open class DefinitionParameters(
    private val _values: MutableList<Any> = ArrayList(),
) {
    open fun getFirstOfType(clazz: KClass<*>): Any? {
        for (value in _values) {
            if (clazz.isInstance(value)) {
                return value
            }
        }

        return null
    }

    fun insert(i: Int, value: Any): DefinitionParameters {
        _values.add(i, value)

        return this
    }

    override fun toString(): String {
        return "DefinitionParameters${_values.toList()}"
    }

    companion object
}
