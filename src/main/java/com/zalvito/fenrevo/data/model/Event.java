package com.zalvito.fenrevo.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvito.fenrevo.dto.EventDTO;

/**
 * An event shown on the game list. writeToParcel and the private Parcel constructor keep the
 * same order: type, value.
 */
public final class Event implements Parcelable {
	public	String	type;
	public	String	value;

	public int describeContents () {
		return (0);
	}

	public void writeToParcel (Parcel parcel, int flag) {
		parcel.writeString (this.type);
		parcel.writeString (this.value);
	}

	public static final Creator<Event> CREATOR = new Creator<Event> () {
		public Event createFromParcel (Parcel parcel) {
			return (new Event (parcel));
		}

		public Event[] newArray (int size) {
			return (new Event[size]);
		}
	};

	public Event (EventDTO eventDTO) {
		this.type = eventDTO.getType ();
		this.value = eventDTO.getValue ();
	}

	private Event (Parcel parcel) {
		this.type = parcel.readString ();
		this.value = parcel.readString ();
	}
}
