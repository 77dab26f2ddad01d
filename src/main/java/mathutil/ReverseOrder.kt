package mathutil

import java.util.Comparator

object ReverseOrder : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return b.compareTo(a)
    }

    /**
     * Reversing returns NaturalOrder, so reversing twice gives back the natural comparator.
     */
    override fun reversed() = NaturalOrder
}
