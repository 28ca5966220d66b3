package app.registry

import exception.b_2

import mk.c_2

object DuplicateDefinitionError {
    /**
     * This always throws b_2, although its declared return type is Unit.
     */
    fun throwAlreadyDefined(factory: c_2, mapping: String): Unit =
        throw b_2("Already existing definition for ${factory.c()} at $mapping")
}
