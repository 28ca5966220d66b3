/*
 * Checks that a factory built from per-class initializers creates a model by passing it the
 * creation extras, and that it rejects a class with no initializer.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ViewModelFactoryTest {
    class NameModel(val name: String?) : ViewModel()
    class OtherModel : ViewModel()

    /**
     * A key of its own lets the initializer read "shelf" from the extras.
     */
    private val nameKey = object : CreationExtras.Key<String> {}

    @Test
    fun createsThroughInitializerAndRefusesUnknownClass() {
        val factory = ViewModelFactoryBuilder().apply {
            addInitializer(NameModel::class) { NameModel(it[nameKey]) }
        }.build()
        val extras = MutableCreationExtras().apply { set(nameKey, "shelf") }

        assertEquals("shelf", factory.create(NameModel::class.java, extras).name)
        // OtherModel has no initializer, so create throws IllegalArgumentException naming the
        // class.
        val e = assertThrows(IllegalArgumentException::class.java) {
            factory.create(OtherModel::class.java, extras)
        }
        assertEquals("No initializer set for given class ${OtherModel::class.java.name}", e.message)
    }
}
