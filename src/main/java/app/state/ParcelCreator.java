/*
 * Rebuilds saved view and layout states from a Parcel, with kind choosing the type: 0 scroll, 1
 * pager, 2 span and 3 layout-manager state, while any other value is handed to ParcelImpl's
 * creator. Each case reads its fields in a fixed order, so the parcel must have been written with
 * the same fields in that same order. newArray allocates an array of the type matching the same
 * kind.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

import layout.LayoutManagerState;
import layout.PagerState;
import layout.SpanState;

public final class ParcelCreator implements Parcelable.Creator {
    // Selects which saved-state type this creator reads and allocates.
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        switch (this.kind) {
            case 0:
                ScrollSavedState scrollSavedState = new ScrollSavedState(source);
                // ScrollSavedState's constructor has already consumed the base state, so the next
                // int is the position written after it.
                scrollSavedState.scrollPosition = source.readInt();
                return scrollSavedState;

            case 1:
                PagerState pagerState = new PagerState();
                pagerState.currentPage = source.readInt();
                pagerState.pageCount = source.readInt();
                // Booleans travel as ints: only 1 gives true, and any other value gives false.
                pagerState.scrollEnabled = source.readInt() == 1;
                return pagerState;

            case 2:
                SpanState spanState = new SpanState();
                spanState.spanCount = source.readInt();
                spanState.orientation = source.readInt();
                spanState.reverseLayout = source.readInt() == 1;
                int sizeCount = source.readInt();
                // A count of 0 or below reads no array and leaves spanSizes unset, so the writer
                // must skip the array in that case; Parcel.readIntArray reads its own length
                // prefix and throws if it differs from sizeCount.
                if (sizeCount > 0) {
                    int[] sizes = new int[sizeCount];
                    source.readIntArray(sizes);
                    spanState.spanSizes = sizes;
                }
                return spanState;

            case 3:
                LayoutManagerState layoutManagerState = new LayoutManagerState();
                layoutManagerState.orientation = source.readInt();
                layoutManagerState.spanCount = source.readInt();
                int anchorCount = source.readInt();
                // anchorCount is stored even when it is 0 or negative, while the array is then
                // left unset.
                layoutManagerState.anchorCount = anchorCount;
                if (anchorCount > 0) {
                    int[] anchorPositions = new int[anchorCount];
                    source.readIntArray(anchorPositions);
                    layoutManagerState.anchorPositions = anchorPositions;
                }
                int offsetCount = source.readInt();
                layoutManagerState.offsetCount = offsetCount;
                if (offsetCount > 0) {
                    int[] offsets = new int[offsetCount];
                    source.readIntArray(offsets);
                    layoutManagerState.offsets = offsets;
                }
                layoutManagerState.reverseLayout = source.readInt() == 1;
                layoutManagerState.stackFromEnd = source.readInt() == 1;
                layoutManagerState.anchorValid = source.readInt() == 1;
                // Parcelable elements of the item list are loaded through the class loader that
                // loaded SpanState.
                layoutManagerState.items = source.readArrayList(SpanState.class.getClassLoader());
                return layoutManagerState;

            default:
                return ParcelImpl.CREATOR.createFromParcel(source);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.kind) {
            case 0:
                return new ScrollSavedState[size];
            case 1:
                return new PagerState[size];
            case 2:
                return new SpanState[size];
            case 3:
                return new LayoutManagerState[size];
            default:
                return new ParcelImpl[size];
        }
    }
}
