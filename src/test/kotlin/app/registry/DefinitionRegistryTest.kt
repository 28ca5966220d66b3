package app.registry

import exception.b_2
import mk.c_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class DefinitionRegistryTest {
    @Test
    fun refusesDuplicateUnlessOverridden() {
        val registry = DefinitionRegistry(false)
        val first = c_2("Reader")
        registry.register("reader", first)

        val e = assertThrows(b_2::class.java) { registry.register("reader", c_2("Other")) }
        assertEquals("Already existing definition for Other at reader", e.message)
        assertSame(first, registry.factories["reader"])

        val second = c_2("Other")
        registry.register("reader", second, override = true)
        assertSame(second, registry.factories["reader"])
    }
}
