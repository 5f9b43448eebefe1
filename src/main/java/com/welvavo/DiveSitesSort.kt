package com.welvavo

/**
 * List ordering; DiveSitesUiState defaults to MOST_RECENT.
 */
enum class DiveSitesSort {
    /** A→Z por nombre. */
    AZ,
    /** Proximidad a un punto de referencia. */
    NEAREST,
    /** Más reciente primero. */
    MOST_RECENT,
    /** Ubicación. */
    LOCATION,
}
