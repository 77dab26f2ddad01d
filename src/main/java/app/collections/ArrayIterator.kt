package app.collections

/**
 * An iterator over the elements of an array.
 *
 * @property array the array to iterate over.
 */
 class ArrayIterator<out T>(
    private val array: Array<out T>,
    index: Int,
    size: Int
) : ListIteratorBase<T>(index, size) {
    override fun next(): T {
        if (!hasNext()) throw NoSuchElementException()
        // index moves past the returned element, so a following previous() returns it again.
        return array[index++]
    }

    override fun previous(): T {
        if (!hasPrevious()) throw NoSuchElementException()
        return array[--index]
    }
}
