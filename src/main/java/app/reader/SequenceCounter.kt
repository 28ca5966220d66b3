package app.reader

/**
 * The next timeline id: one counter for every publication, so ids never repeat in a process.
 */
internal object SequenceCounter {
    /**
     * Starts at 0 in each process; nothing in this object changes it.
     */
    var value: Int = 0
}
