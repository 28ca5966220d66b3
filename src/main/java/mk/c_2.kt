package mk

/**
 * A factory registered in a definition registry. c returns the definition it creates from, whose
 * toString describes it in error messages.
 */
class c_2(private val definition: Any) {
    fun c(): Any = definition
}
