package app.collections

/**
 * A mutable box whose value, possibly null, can be replaced in place.
 */
internal class ValueHolder(
    @Suppress("CanBePrimaryConstructorProperty")
    var value: Any?
)
