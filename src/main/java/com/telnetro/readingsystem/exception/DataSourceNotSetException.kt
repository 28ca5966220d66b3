/*
 * Exception whose message getter always returns fixed text about an unset data source.
 */
package com.telnetro.readingsystem.exception

class DataSourceNotSetException : Exception() {
    override val message: String
        get() = "Data source was not set"
}
