package app.registry

import org.koin.core.error.DefinitionOverrideException
import org.koin.core.instance.InstanceFactory

object DuplicateDefinitionError {
    /**
     * This always throws DefinitionOverrideException, although its declared return type is Unit.
     */
    fun throwAlreadyDefined(factory: InstanceFactory<*>, mapping: String): Unit =
        throw DefinitionOverrideException("Already existing definition for ${factory.beanDefinition} at $mapping")
}
