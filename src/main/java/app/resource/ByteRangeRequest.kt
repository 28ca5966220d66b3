package app.resource

/**
 * Представляет диапазон запроса ресурса.
 *
 * @property start индекс первого байта запрашиваемого диапазона.
 * @property end индекс последнего байта запрашиваемого диапазона.
 */
data class ByteRangeRequest(val start: Long, val end: Long?) {
    /**
     * Empty companion object, so extension functions can be attached to the type itself.
     */
    companion object
}
