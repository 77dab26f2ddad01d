package app.core

/**
 * A Leaf is a Node, and through Node it is also Sized.
 */
interface Leaf : Node
