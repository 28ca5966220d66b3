package app.viewmodel

abstract class CreationExtras {
    abstract fun get(key: Key): Any?

    val values = mutableMapOf<Key, Any?>()

    /**
     * Always returns null from get, whatever values holds.
     */
    object EmptyExtras : CreationExtras() {
        override fun get(key: Key): Any? {
            return null
        }
    }

    /**
     * Used as a map key, so the implementation's equals and hashCode decide lookups.
     */
    interface Key
}
