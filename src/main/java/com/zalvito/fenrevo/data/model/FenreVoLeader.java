/*
 * Parcelable holder for a cursor string and a list of LeaderList entries. writeToParcel writes the
 * cursor and then the list, and the private Parcel constructor reads them back in that same order
 * through CREATOR.
 */
package com.zalvito.fenrevo.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class FenreVoLeader implements Parcelable {

    public String cursor;
    public ArrayList<LeaderList> leaders;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cursor);
        dest.writeList(leaders);
    }

    public FenreVoLeader() {
    }

    private FenreVoLeader(Parcel in) {
        cursor = in.readString();
        // The list must exist before readList, which appends into it rather than creating one;
        // LeaderList's class loader lets the parcel rebuild each element.
        leaders = new ArrayList();
        in.readList(leaders, LeaderList.class.getClassLoader()); // reading back the List object
    }

    public static final Parcelable.Creator<FenreVoLeader> CREATOR = new Parcelable.Creator<FenreVoLeader>() {
        public FenreVoLeader createFromParcel(Parcel in) {
            return new FenreVoLeader(in);
        }

        public FenreVoLeader[] newArray(int size) {
            return new FenreVoLeader[size];
        }
    };


}
