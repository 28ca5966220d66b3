package app.reader

/**
 * The licence options an app set through TelnetroReaderFramework.setLicenseOptions. They are sent
 * to the engine, whose licence server decides on each reading session.
 */
internal object LicenseConfig {
    var apiKey: String? = null
    var apiSecret: String? = null

    val apiKeyValidator = ApiKeyValidator

    /**
     * Checks only the form of a key: letters, digits, '-' and '_'. Whether the key entitles to
     * anything is the licence server's answer.
     */
    object ApiKeyValidator {
        /**
         * An empty key passes, since all() is true when there are no characters. isLetterOrDigit
         * accepts any Unicode letter or digit, not only ASCII ones.
         */
        fun isValid(key: String): Boolean = key.all { it.isLetterOrDigit() || it == '-' || it == '_' }
    }
}
