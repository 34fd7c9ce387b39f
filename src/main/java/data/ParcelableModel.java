/*
 * Routes Parcelable writing to a single-argument writeToParcel that subclasses implement, so they
 * never see the flags.
 */
package data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable base of the models that travel between screens (CostCentre, ProjectCode). Each
 * subclass writes its own fields in writeToParcel(Parcel).
 */
public abstract class ParcelableModel implements Parcelable {

    public abstract void writeToParcel(Parcel dest);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcel(dest);
    }

    @Override
    public int describeContents() {
        // 0 declares no special contents such as file descriptors.
        return 0;
    }
}
