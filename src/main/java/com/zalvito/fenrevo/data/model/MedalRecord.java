/*
 * Firebase record holding a date as a nullable Double; the empty constructor lets the database
 * build it.
 */
package com.zalvito.fenrevo.data.model;

import androidx.annotation.Keep;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
@Keep
public class MedalRecord {
	public Double date;

	public 	MedalRecord() {}

	public MedalRecord(Double date) {
		this.date = date;
	}
}
