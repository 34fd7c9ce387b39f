package androidx.activity.result;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelCreator;

/**
 * The container of the activity result.
 */
public final class ActivityResult implements Parcelable {

    public static final Creator<ActivityResult> CREATOR = new ParcelCreator(11);
    public final int resultCode;
    public final Intent data;

    /**
     * @param data         Optional {@link Intent} with data
     * @param resultCode   Integer result code returned from the activity
     */
    public ActivityResult(Intent data, int resultCode) {
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public String toString() {
        // Only -1 and 0 get names; any other code prints as its number, e.g. 5 prints as "5".
        return "ActivityResult{"
                + "resultCode=" + (resultCode != -1
                        ? resultCode != 0 ? String.valueOf(resultCode) : "RESULT_CANCELED"
                        : "RESULT_OK")
                + ", data=" + data + '}';
    }

    /**
     * Fields are read in the order writeToParcel writes them: the result code, then a presence
     * flag, then the Intent only when the flag is nonzero.
     */
    public ActivityResult(Parcel in) {
        resultCode = in.readInt();
        data = in.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        // A 0 flag stands for null data, so the reader never tries to read an Intent that was not
        // written.
        dest.writeInt(data == null ? 0 : 1);
        if (data != null) {
            data.writeToParcel(dest, flags);
        }
    }
}
