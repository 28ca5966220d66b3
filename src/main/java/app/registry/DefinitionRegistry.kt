/*
 * Maps mapping strings to Koin instance factories; register rejects a key already present unless
 * override is passed.
 */
package app.registry

import java.util.HashMap
import java.util.HashSet

import org.koin.core.instance.InstanceFactory

class DefinitionRegistry(val isOverrideAllowed: Boolean) {
    val names = HashSet<String>()
    val factories = HashMap<String, InstanceFactory<*>>()
    val aliases = HashSet<String>()

    fun register(mapping: String, factory: InstanceFactory<*>, override: Boolean = false) {
        // throwAlreadyDefined always throws, so the store below runs only for new keys or
        // overrides, and an override replaces the old factory.
        if (!override && factories.containsKey(mapping)) {
            DuplicateDefinitionError.throwAlreadyDefined(factory, mapping)
        }
        factories[mapping] = factory
    }
}
