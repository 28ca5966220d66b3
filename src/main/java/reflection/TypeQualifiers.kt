package reflection

import kotlin.reflect.KClass

/**
 * Helpers for turning Kotlin class references into Java ones.
 */
object TypeQualifiers {
    /**
     * The Java class behind a Kotlin class.
     */
    fun toJavaClass(clazz: KClass<*>): Class<*> = clazz.java
}
