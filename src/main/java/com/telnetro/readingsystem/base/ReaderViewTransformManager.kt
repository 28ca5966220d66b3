package com.telnetro.readingsystem.base

/**
 * Manages the pan and zoom transforms of a [ReaderView] (configured through
 * ReaderViewOptions.transformManagerOptions; the active transform is reported through
 * OnActiveTransformChangedListener).
 */
interface ReaderViewTransformManager
