/*
 * Plain record mapped to and from Firebase Realtime Database. The no-argument constructor lets the
 * database build it, keys in stored data with no matching field are ignored, and @Keep stops code
 * shrinking from removing or renaming it.
 */
package com.zalvito.fenrevo.data.model;

import androidx.annotation.Keep;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
@Keep
public class LeaderRecord {
	public String	player1Id;
	public String	player1Name;
	public int		count;
	public int score;
	public int bonusScore;
	public String country;

	public 	LeaderRecord() {}

	public LeaderRecord(String player1Id, String player1Name, int count, int score, int bonusScore, String country) {
		this.player1Id = player1Id;
		this.player1Name = player1Name;
		this.count = count;
		this.score = score;
		this.bonusScore = bonusScore;
		this.country = country;
	}
}
