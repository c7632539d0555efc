/*
 * Keeps one time string in a class that code shrinking leaves in place and does not rename.
 */
package com.zalvito.fenrevo.data.model;

import androidx.annotation.Keep;

@Keep
public class TimeRecord {
	public String time;

	public TimeRecord(String time) {
		this.time = time;
	}
}
