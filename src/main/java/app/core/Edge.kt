package app.core

/**
 * Edge adds nothing beyond Element; LabeledEdge nests here as an Element.
 */
interface Edge : Element {
    interface LabeledEdge : Element
}
