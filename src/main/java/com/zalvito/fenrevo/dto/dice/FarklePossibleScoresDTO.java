/*
 * Pairs six per-die boolean flags with an int score and an int scoreType, all starting at false
 * and 0.
 */
package com.zalvito.fenrevo.dto.dice;

public class FarklePossibleScoresDTO
{
	/**
	 * Each flag is independent of the others. The class does not require any particular number of
	 * them to be set alongside a score.
	 */
	private boolean dice1;
	private boolean dice2;
	private boolean dice3;
	private boolean dice4;
	private boolean dice5;
	private boolean dice6;
	private int score;
	/**
	 * Stored as a plain int with no checks, so the code that reads it decides which values are
	 * meaningful.
	 */
	private int scoreType;


	public int getScore()
	{
		return score;
	}

	public int getScoreType()
	{
		return scoreType;
	}

	public boolean isDice1() {
		return dice1;
	}

	public boolean isDice2() {
		return dice2;
	}

	public boolean isDice3() {
		return dice3;
	}

	public boolean isDice4() {
		return dice4;
	}

	public boolean isDice5() {
		return dice5;
	}

	public boolean isDice6() {
		return dice6;
	}

	public void setDice1(boolean dice1) {
		this.dice1 = dice1;
	}

	public void setDice2(boolean dice2) {
		this.dice2 = dice2;
	}

	public void setDice3(boolean dice3) {
		this.dice3 = dice3;
	}

	public void setDice4(boolean dice4) {
		this.dice4 = dice4;
	}

	public void setDice5(boolean dice5) {
		this.dice5 = dice5;
	}

	public void setDice6(boolean dice6) {
		this.dice6 = dice6;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setScoreType(int scoreType) {
		this.scoreType = scoreType;
	}





}
