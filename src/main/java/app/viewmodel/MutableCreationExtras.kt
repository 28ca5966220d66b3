package app.viewmodel

class MutableCreationExtras(initialExtras: CreationExtras = CreationExtras.EmptyExtras) :
    CreationExtras() {
    /**
     * Copies the entries once. Later changes to initialExtras are not seen.
     */
    init {
        values.putAll(initialExtras.values)
    }

    override fun get(key: CreationExtras.Key): Any? {
        return this.values.get(key)
    }

    /**
     * A null value is stored as a mapping, and get returns null for it.
     */
    fun set(key: CreationExtras.Key, value: Any?) {
        this.values.put(key, value)
    }
}
