/*
 * Exception with a fixed message saying the license API key was already set.
 */
package com.telnetro.readingsystem.exception

class ConfigAlreadyInitializedException : Exception("Telnetro License API key was already set!")
