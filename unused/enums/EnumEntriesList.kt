/*
 * Wraps an enum's constant array as a read-only list whose contains and indexOf look up each
 * constant by its ordinal, so they take constant time instead of scanning.
 */
package enums

import java.io.Serializable
import kotlin.collections.AbstractList
import kotlin.enums.EnumEntries

@Suppress("RedundantVisibilityModifier")
public class EnumEntriesList<E : Enum<E>>(@JvmField val entries: Array<E>) : AbstractList<E>(),
    EnumEntries<E>, Serializable {

    override val size: Int get() = entries.size

    override fun contains(element: E): Boolean {
        // True only when the slot at the element's ordinal holds that same constant; an ordinal
        // past the end gives null and therefore false.
        return entries.getOrNull(element.ordinal) == element
    }

    override fun get(index: Int): E {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("Index $index out of bounds for size ${entries.size}")
        }
        return entries[index]
    }

    override fun indexOf(element: E): Int {
        val ordinal = element.ordinal
        return if (entries.getOrNull(ordinal) == element) ordinal else -1
    }

    override fun lastIndexOf(element: E): Int = indexOf(element)
}
