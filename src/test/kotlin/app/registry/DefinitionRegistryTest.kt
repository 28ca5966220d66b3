/*
 * Checks that the registry refuses a second factory under a key it already holds unless override
 * is set. On refusal it keeps the first factory and throws a message naming the new definition's
 * kind and type and the key.
 */
package app.registry

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.error.DefinitionOverrideException
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.qualifier.named
import kotlin.reflect.KClass

class DefinitionRegistryTest {
    /**
     * Wraps a Koin factory definition of the given type. Only its kind and type show in the error
     * message.
     */
    private fun factory(type: KClass<*>) =
        FactoryInstanceFactory(BeanDefinition(named("_root_"), type, null, { Any() }, Kind.Factory, emptyList()))

    @Test
    fun refusesDuplicateUnlessOverridden() {
        val registry = DefinitionRegistry(false)
        val first = factory(String::class)
        registry.register("reader", first)

        val e = assertThrows(DefinitionOverrideException::class.java) { registry.register("reader", factory(StringBuilder::class)) }
        assertEquals("Already existing definition for [Factory:'java.lang.StringBuilder'] at reader", e.message)
        // The failed register left the first factory in place.
        assertSame(first, registry.factories["reader"])

        val second = factory(StringBuilder::class)
        registry.register("reader", second, override = true)
        assertSame(second, registry.factories["reader"])
    }
}
