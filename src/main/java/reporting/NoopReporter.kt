package reporting

/**
 * A [Reporter] that drops every report.
 */
class NoopReporter : Reporter
