/*
 * Writes three ints in a fixed order for ParcelCreator kind 1, the kind its CREATOR is built with,
 * to read back. scrollEnabled goes as 1 or 0, since only ints are written.
 */
package layout;

import android.os.Parcel;
import android.os.Parcelable;

import app.state.ParcelCreator;

/**
 * Saves a pager's current page, its page count and whether it may be scrolled.
 */
public final class PagerState implements Parcelable {

    public static final Parcelable.Creator<PagerState> CREATOR = new ParcelCreator(1);
    public int currentPage;
    public int pageCount;
    public boolean scrollEnabled;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Same order as ParcelCreator case 1 reads.
        parcel.writeInt(this.currentPage);
        parcel.writeInt(this.pageCount);
        parcel.writeInt(this.scrollEnabled ? 1 : 0);
    }
}
