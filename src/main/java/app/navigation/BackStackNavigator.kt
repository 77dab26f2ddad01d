package app.navigation

import android.os.Bundle
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import stream.mutableValueStream
import stream.readOnly

abstract class BackStackNavigator {

    /**
     * Fair lock: waiting threads acquire it in arrival order. Only back stack writes take it;
     * visible-entry updates do not.
     */
    private val stateLock = ReentrantLock(true)

    var isTransitionInProgress: Boolean = false

    private val mutableBackStack = mutableValueStream(emptyList<NavBackStackEntry>())
    private val mutableVisibleEntries = mutableValueStream(emptySet<NavBackStackEntry>())

    val backStack = readOnly(mutableBackStack)

    val visibleEntries =
        readOnly(mutableVisibleEntries)

    open fun addVisible(entry: NavBackStackEntry) {
        mutableVisibleEntries.value += entry
    }

    abstract fun createEntry(
        destination: NavDestination,
        args: Bundle?
    ): NavBackStackEntry

    open fun replaceEntry(backStackEntry: NavBackStackEntry) {
        stateLock.withLock {
            val newList = backStack.value.toMutableList()

            // If several entries share the id, the last one is replaced. If none matches, the
            // index is -1 and the assignment throws.
            newList[newList.indexOfLast {
                it.id == backStackEntry.id
            }] = backStackEntry
            mutableBackStack.value = newList
        }
    }

    open fun replaceVisibleEntry(backStackEntry: NavBackStackEntry) {
        // last throws NoSuchElementException when no back stack entry has this id.
        val replaceValue = backStack.value.last {
            it.id == backStackEntry.id
        }

        mutableVisibleEntries.value = mutableVisibleEntries.value + replaceValue + backStackEntry

       replaceEntry(backStackEntry)
    }

    open fun popBackStackUntil(popUpTo: NavBackStackEntry, inclusive: Boolean) {
        stateLock.withLock {
            // Keeps only the entries before the first one equal to popUpTo. If popUpTo is absent,
            // nothing is removed.
            mutableBackStack.value = mutableBackStack.value.takeWhile { it != popUpTo }
        }
    }

    open fun popVisible(popUpTo: NavBackStackEntry, inclusive: Boolean) {
        if (
            mutableVisibleEntries.value.any { it === popUpTo } &&
            backStack.value.none { it === popUpTo }
        ) return

        mutableVisibleEntries.value += popUpTo

        // Also marks the entry just below popUpTo as visible. For example, with stack [a, b, c],
        // popping c adds b.
        backStack.value.lastOrNull {
            it != popUpTo && backStack.value.lastIndexOf(it) <
                    backStack.value.lastIndexOf(popUpTo)
        }?.let { mutableVisibleEntries.value += it }

        popBackStackUntil(popUpTo, inclusive)
    }

    open fun removeVisible(entry: NavBackStackEntry) {
        mutableVisibleEntries.value -= entry
    }

    open fun addToBackStack(backStackEntry: NavBackStackEntry) {
        stateLock.withLock {
            mutableBackStack.value += backStackEntry
        }
    }

    /**
     * Repeat pushes of an entry that is already visible and on the back stack do nothing.
     */
    open fun pushEntry(backStackEntry: NavBackStackEntry) {
        if (
            mutableVisibleEntries.value.any { it === backStackEntry } &&
            backStack.value.any { it === backStackEntry }
        ) return

        // The old top is added first, so both the old and new tops are visible during the change.
        backStack.value.lastOrNull()?.let { mutableVisibleEntries.value += it }
        mutableVisibleEntries.value += backStackEntry

        addToBackStack(backStackEntry)
    }

}
