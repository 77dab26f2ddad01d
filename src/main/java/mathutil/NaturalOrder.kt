package mathutil

import java.util.Comparator

object NaturalOrder : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return a.compareTo(b)
    }

    /**
     * Reversing returns the shared ReverseOrder object instead of wrapping this comparator.
     */
    override fun reversed() = ReverseOrder
}
