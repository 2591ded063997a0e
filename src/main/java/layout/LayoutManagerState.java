/*
 * Writes a layout manager's state field by field in the order that ParcelCreator kind 3, the kind
 * its CREATOR is built with, reads it back. The stored counts, not the arrays' lengths, decide
 * whether each array is written. So each count must match its array. Nested SpanState items go
 * through writeList, each written by its own writeToParcel.
 */
package layout;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.state.ParcelCreator;

/**
 * Saves a layout manager's orientation, spans, anchors, offsets, flags and the state of its spans.
 */
public final class LayoutManagerState implements Parcelable {

    public static final Parcelable.Creator<LayoutManagerState> CREATOR = new ParcelCreator(3);
    public int orientation;
    public int spanCount;
    public int anchorCount;
    public int[] anchorPositions;
    public int offsetCount;
    public int[] offsets;
    public boolean reverseLayout;
    public boolean stackFromEnd;
    public boolean anchorValid;
    public ArrayList<SpanState> items;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Same order as ParcelCreator case 3 reads; each array follows its count only when the
        // count is positive.
        parcel.writeInt(this.orientation);
        parcel.writeInt(this.spanCount);
        parcel.writeInt(this.anchorCount);
        // writeIntArray writes its own length first, so anchorCount 2 with {10, 20} gives the ints
        // 2, 2, 10, 20. A count of 0 writes nothing after it, and the reader then leaves the array
        // null.
        if (this.anchorCount > 0) {
            parcel.writeIntArray(this.anchorPositions);
        }
        parcel.writeInt(this.offsetCount);
        if (this.offsetCount > 0) {
            parcel.writeIntArray(this.offsets);
        }
        parcel.writeInt(this.reverseLayout ? 1 : 0);
        parcel.writeInt(this.stackFromEnd ? 1 : 0);
        parcel.writeInt(this.anchorValid ? 1 : 0);
        parcel.writeList(this.items);
    }
}
