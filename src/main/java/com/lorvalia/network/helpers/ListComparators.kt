package com.lorvalia.network.helpers

import com.lorvalia.network.model.dish.Extra
import com.lorvalia.network.model.dish.OptionGroup

class ListComparators {

    companion object {

        /**
         * Compares the content of two lists of [Extra]. This method assumes that the [Extra.equals]
         * method is properly overridden.
         *
         * @param extra1 the first list of extras to compare
         * @param extra2 the second list of extras to compare
         * @return True if they are equal, false otherwise
         */
        @JvmStatic
        fun sameExtras(extra1: List<Extra>?, extra2: List<Extra>?) : Boolean {
            // Two null lists count as equal, while one null and one non-null list do not.
            return if (extra1 != null && extra2 != null) {
                // Different sizes fail fast.
                if (extra1.size != extra2.size) {
                    false
                }
                else {
                    // Order is ignored and repeats are counted, so [a, a, b] and [a, b, b] differ.
                    extra1.groupingBy { it }.eachCount() == extra2.groupingBy { it }.eachCount()
                }
            } else {
                extra1 == null && extra2 == null
            }
        }

        /**
         * Compares the content of two lists of [OptionGroup]. This method assumes that the
         * [OptionGroup.equals] method is properly overridden.
         *
         * @param og1 the first list of option groups to compare
         * @param og2 the second list of option groups to compare
         * @return True if they are equal, false otherwise
         */
        @JvmStatic
        fun sameOptionGroups(og1: List<OptionGroup>?, og2: List<OptionGroup>?) : Boolean {
            // Same rules as sameExtras: both null is equal, one null is not, order is ignored.
            return if (og1 != null && og2 != null) {
                if (og1.size != og2.size) {
                    false
                }
                else {
                    var sameElements = true
                    for (group in og1) {
                        try {
                            // A missing match throws and ends the loop. Each lookup scans og2, so
                            // the cost grows with the product of the sizes.
                            og2.first { group2 -> group2 == group }
                        }
                        catch (e: NoSuchElementException) {
                            sameElements = false
                            break
                        }
                    }
                    sameElements
                }
            } else {
                og1 == null && og2 == null
            }
        }

    }

}
