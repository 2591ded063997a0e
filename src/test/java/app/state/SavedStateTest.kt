/*
 * Round-trips each saved-state class through a real Parcel and its CREATOR. It checks every field,
 * and that the reader consumed exactly what the writer wrote. ParcelCreator kinds 1, 2 and 3 are
 * covered through PagerState, SpanState and LayoutManagerState, and kind 4 stands for the other
 * kinds, which read a ParcelImpl.
 */
package app.state

import android.os.Parcel
import android.os.Parcelable
import android.view.AbsSavedState
import androidx.versionedparcelable.ParcelImpl
import layout.LayoutManagerState
import layout.PagerState
import layout.SpanState
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SavedStateTest {
    // Writes the state, then reads it back through the creator and checks the whole parcel was read.
    private fun <T> roundTrip(state: Parcelable, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        state.writeToParcel(parcel, 0)
        // Rewinds to the start, since writing left the position at the end.
        parcel.setDataPosition(0)
        val read = creator.createFromParcel(parcel)
        // The position equals the size only when the reader consumed every written byte, so a
        // count or field that the reader skips fails here.
        assertEquals(parcel.dataSize(), parcel.dataPosition())
        parcel.recycle()
        return read
    }

    private fun span(sizes: IntArray?) = SpanState().apply { spanCount = 2; orientation = 1; reverseLayout = true; spanSizes = sizes }

    @Test fun scrollAndPagerStatesRoundTrip() {
        val scroll = roundTrip(ScrollSavedState(AbsSavedState.EMPTY_STATE).apply { scrollPosition = 120 }, ScrollSavedState.CREATOR)
        // assertSame: the creator hands back the EMPTY_STATE object itself, not an equal copy.
        assertSame(AbsSavedState.EMPTY_STATE, scroll.superState)
        assertEquals(120, scroll.scrollPosition)
        val pager = roundTrip(PagerState().apply { currentPage = 3; pageCount = 7; scrollEnabled = true }, PagerState.CREATOR)
        assertEquals(listOf(3, 7, true), listOf(pager.currentPage, pager.pageCount, pager.scrollEnabled))
    }

    @Test fun spanStateWritesSizesOnlyWhenThereAreAny() {
        val withSizes = roundTrip(span(intArrayOf(4, 5)), SpanState.CREATOR)
        assertEquals(listOf(2, 1, true), listOf(withSizes.spanCount, withSizes.orientation, withSizes.reverseLayout))
        assertArrayEquals(intArrayOf(4, 5), withSizes.spanSizes)
        // Null sizes write a count of 0 and come back as null, not as an empty array.
        assertNull(roundTrip(span(null), SpanState.CREATOR).spanSizes)
    }

    @Test fun layoutManagerStateRoundTripsArraysFlagsAndSpans() {
        val state = LayoutManagerState().apply {
            orientation = 1; spanCount = 3; anchorCount = 2; anchorPositions = intArrayOf(10, 20)
            // reverseLayout is left false, so the three flags come back as false, true, true in
            // the check below.
            offsetCount = 1; offsets = intArrayOf(-8); stackFromEnd = true; anchorValid = true
            items = arrayListOf(span(intArrayOf(1)), span(null))
        }
        val read = roundTrip(state, LayoutManagerState.CREATOR)
        assertEquals(listOf(1, 3, 2, 1, false, true, true), listOf(read.orientation, read.spanCount, read.anchorCount, read.offsetCount, read.reverseLayout, read.stackFromEnd, read.anchorValid))
        assertArrayEquals(intArrayOf(10, 20), read.anchorPositions)
        assertArrayEquals(intArrayOf(-8), read.offsets)
        // Items come back through the nested SpanState writer and reader, and the first keeps its
        // one size.
        assertArrayEquals(intArrayOf(1), (read.items[0] as SpanState).spanSizes)
        assertEquals(2, read.items.size)

        val empty = roundTrip(LayoutManagerState().apply { items = arrayListOf() }, LayoutManagerState.CREATOR)
        // Counts of 0 write no arrays, so both arrays come back null.
        assertEquals(listOf(0, 0, null, null), listOf(empty.anchorCount, empty.offsetCount, empty.anchorPositions, empty.offsets))
        assertTrue(empty.items.isEmpty())
    }

    @Test fun otherKindsReadAParcelImpl() {
        // Only the type of the value read back is checked, not its contents.
        val written = ParcelImpl(null)
        assertTrue(roundTrip(written, ParcelCreator(4)) is ParcelImpl)
    }
}
