/*
 * Wraps a name in a NamedQualifier; @JvmStatic lets Java callers skip the instance.
 */
package app.qualifier

object Qualifiers {
    @JvmStatic
    fun qualifierOf(name: String): NamedQualifier {
        return NamedQualifier(name)
    }
}
