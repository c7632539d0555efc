package com.zalvito.fenrevo.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model class for Chats
 */
public final class Chats implements Parcelable {

    public String chatText;
    public String createDate;
    public long userID;

    /**
     * Overridden method for this Parcelable class
     */
    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    /**
     * Overridden method for this Parcelable class
     *
     * @param dest  Parcel passed to method
     * @param flags flag passed to method
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly: two strings, then a
        // long.
        dest.writeString(chatText);
        dest.writeString(createDate);
        dest.writeLong(userID);
    }

    /**
     * default constructor
     */
    public Chats() {
    }

    /**
     * Parcel constructor
     *
     * @param in Parcel passed in
     */
    private Chats(Parcel in) {
        // Reads must follow writeToParcel's order, or the values shift into the wrong fields.
        chatText = in.readString();
        createDate = in.readString();
        userID = in.readLong();
    }


    /**
     * Creator class passed to Parcelable class
     */
    public static final Parcelable.Creator<Chats> CREATOR = new Parcelable.Creator<Chats>() {
        public Chats createFromParcel(Parcel in) {
            return new Chats(in);
        }

        public Chats[] newArray(int size) {
            return new Chats[size];
        }
    };
}
