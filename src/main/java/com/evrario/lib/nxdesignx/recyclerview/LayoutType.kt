/*
 * Describes which layout manager NXRecyclerView should build: linear, a grid with a span count, or
 * a staggered grid with a span count and an orientation. The grid variants compare by value
 * through equals and hashCode, so two instances with the same numbers are equal. Their fields can
 * be set only through the public constructors.
 */
package com.evrario.lib.nxdesignx.recyclerview

sealed class LayoutType {

    object LinearLayoutType : LayoutType()

    /**
     * The no-argument constructor is protected, so outside code must pass spanCount, and spanCount
     * cannot change afterwards.
     */
    class GridLayoutType protected constructor() : LayoutType() {
        constructor(spanCount: Int) : this() {
            this.spanCount = spanCount
        }

        var spanCount = 0
            private set

        override fun toString(): String {
            return "GridLayout(spanCount=$spanCount)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is GridLayoutType) return false

            if (spanCount != other.spanCount) return false

            return true
        }

        override fun hashCode(): Int {
            return spanCount
        }
    }

    class StaggeredGridLayoutType protected constructor() : LayoutType() {
        constructor(spanCount: Int, orientation: Int) : this() {
            this.spanCount = spanCount
            this.orientation = orientation
        }

        var spanCount = 0
            private set
        var orientation = 0
            private set

        override fun toString(): String {
            return "StaggeredGridLayout(spanCount=$spanCount, orientation=$orientation)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is StaggeredGridLayoutType) return false

            if (spanCount != other.spanCount) return false
            if (orientation != other.orientation) return false

            return true
        }

        override fun hashCode(): Int {
            var result = spanCount
            // Combines the two fields with a multiplier of 31; span 2 and orientation 1 give 63.
            result = 31 * result + orientation
            return result
        }
    }
}
