package app.core

/**
 * Marker type joining Node with Sized; it declares no members itself.
 */
interface Node : Sized
