package app.qualifier

/**
 * A qualifier known by its name; two with the same name are equal.
 */
data class NamedQualifier(val name: String)
