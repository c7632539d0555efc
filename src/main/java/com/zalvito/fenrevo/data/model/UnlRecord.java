/*
 * Keeps one renewal date string in a class that code shrinking leaves in place and does not
 * rename.
 */
package com.zalvito.fenrevo.data.model;

import androidx.annotation.Keep;

@Keep
public class UnlRecord {
	public String renewDate;

	public UnlRecord(String renewDate) {
		this.renewDate = renewDate;
	}
}
