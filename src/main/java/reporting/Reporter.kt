package reporting

/**
 * Receives reports from a throwable suppressor.
 */
interface Reporter
