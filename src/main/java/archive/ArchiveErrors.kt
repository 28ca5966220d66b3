package archive

/**
 * Failures of reading resources out of an archive.
 */
sealed class ArchiveErrors(message: String, cause: Throwable? = null) : Exception(message, cause) {
    /**
     * The archive holds no resource at the requested path.
     */
    class ResourceError(message: String) : ArchiveErrors(message)

    /**
     * Reading the archive's bytes from its data source failed.
     */
    class RequestError(message: String, cause: Throwable? = null) : ArchiveErrors(message, cause)
}
