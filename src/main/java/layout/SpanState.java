/*
 * Writes a span layout for ParcelCreator kind 2 to read back. Unlike LayoutManagerState, it takes
 * the array's count from the array itself rather than from a stored field.
 */
package layout;

import android.os.Parcel;
import android.os.Parcelable;

import app.state.ParcelCreator;

/**
 * Saves a grid's span count, orientation, direction and the size of each span.
 */
public final class SpanState implements Parcelable {

    public static final Parcelable.Creator<SpanState> CREATOR = new ParcelCreator(2);
    public int spanCount;
    public int orientation;
    public boolean reverseLayout;
    public int[] spanSizes;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Same order as ParcelCreator case 2 reads; the array follows its count only when it has items.
        parcel.writeInt(this.spanCount);
        parcel.writeInt(this.orientation);
        parcel.writeInt(this.reverseLayout ? 1 : 0);
        // Null and empty arrays both write a count of 0 and no array, so both come back as null.
        // {4, 5} writes 2 and then 2, 4, 5, because writeIntArray repeats the length.
        int count = this.spanSizes == null ? 0 : this.spanSizes.length;
        parcel.writeInt(count);
        if (count > 0) {
            parcel.writeIntArray(this.spanSizes);
        }
    }
}
