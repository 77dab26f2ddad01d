package app.collections

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.PersistentList

abstract class AbstractImmutableList<out E> :
    AbstractList<E>(), PersistentList<E> {
    /**
     * c is added through one builder, so a single list is built for the whole collection.
     */
    override fun addAll(c: Collection<@UnsafeVariance E>): PersistentList<E> =
        builder().run {
            addAll(c)
            build()
        }

    override fun contains(element: @UnsafeVariance E): Boolean = indexOf(element) != -1

    override fun containsAll(c: Collection<@UnsafeVariance E>): Boolean = c.all(::contains)

    override fun iterator(): Iterator<E> = listIterator()

    override fun listIterator(): ListIterator<E> = listIterator(0)

    /**
     * Removes only the first occurrence. If the element is absent, this same instance is returned.
     */
    override fun remove(element: @UnsafeVariance E): PersistentList<E> =
        indexOf(element).let { if (it != -1) removeAt(it) else this }

    /**
     * Every element equal to one in c is dropped, not just the first match.
     */
    override fun removeAll(c: Collection<@UnsafeVariance E>): PersistentList<E> =
        removeAll { c.contains(it) }

    override fun subList(fromIndex: Int, toIndex: Int): ImmutableList<E> =
        super<PersistentList>.subList(fromIndex, toIndex)
}
