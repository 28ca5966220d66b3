package app.viewmodel

class MutableCreationExtras(initialExtras: CreationExtras = CreationExtras.EmptyExtras) :
    CreationExtras() {
    /**
     * Copies the entries once. Later changes to initialExtras are not seen.
     */
    init {
        values.putAll(initialExtras.values)
    }

    override fun get2(key: CreationExtras.Key): Any? {
        return this.values.get(key)
    }

    /**
     * A null value is stored as a mapping, and get2 returns null for it.
     */
    fun put2(key: CreationExtras.Key, value: Any?) {
        this.values.put(key, value)
    }
}
