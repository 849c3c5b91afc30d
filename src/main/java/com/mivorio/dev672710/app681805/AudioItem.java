/*
 * An empty Parcelable: writeToParcel writes no bytes and the creator reads none back, so each
 * unparcelled instance is a fresh object with no state.
 */
package com.mivorio.dev672710.app681805;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {

        @Override
        public final AudioItem createFromParcel(Parcel parcel) {
            // Reading nothing matches the nothing written, which leaves the parcel position where
            // any following values begin.
            return new AudioItem();
        }

        @Override
        public final AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }

    };

    private AudioItem() {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
    }
}
