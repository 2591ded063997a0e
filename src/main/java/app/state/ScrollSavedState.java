/*
 * Holds a view's saved scroll position on top of the base saved state; writeToParcel writes the
 * base state and then the position, and ParcelCreator kind 0 reads them back in that order.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class ScrollSavedState extends View.BaseSavedState {

    public static final Parcelable.Creator<ScrollSavedState> CREATOR = new ParcelCreator(0);
    public int scrollPosition;

    @Override
    public final String toString() {
        return "HorizontalScrollView.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " scrollPosition=" + this.scrollPosition + "}";
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.scrollPosition);
    }

    /**
     * Reads only the base state; the creator sets scrollPosition afterwards.
     */
    public ScrollSavedState(Parcel parcel) {
        super(parcel);
    }

    public ScrollSavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
