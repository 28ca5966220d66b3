/*
 * Plain exception carrying the fixed message that fetching data failed.
 */
package com.telnetro.readingsystem.exception

class DataFetchFailureException : Exception("failed to fetch data")
