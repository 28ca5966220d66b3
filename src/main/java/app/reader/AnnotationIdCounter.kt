package app.reader

/**
 * The next view annotation id: one counter for every layer, so an id names one annotation in a
 * process.
 */
internal object AnnotationIdCounter {
    /**
     * Starts at 0 and changes only through set. This object never advances it by itself.
     */
    private var value: Int = 0

    fun get(): Int = value

    fun set(value: Int) {
        this.value = value
    }
}
