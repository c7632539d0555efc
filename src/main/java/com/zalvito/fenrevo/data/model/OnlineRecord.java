/*
 * Firebase record with a single status string; keys in stored data that have no matching field are
 * ignored on reading.
 */
package com.zalvito.fenrevo.data.model;

import androidx.annotation.Keep;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
@Keep
public class OnlineRecord {
	public String status;

	public 	OnlineRecord() {}

	public OnlineRecord(String status) {
		this.status = status;
	}
}
