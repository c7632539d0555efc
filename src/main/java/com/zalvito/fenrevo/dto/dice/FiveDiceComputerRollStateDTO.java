/*
 * Holds a five-die snapshot for a computer turn: a value and a hold flag per die, plus
 * majorScoringDice, row and roundScore. Everything starts at 0 or false. The copy constructor
 * carries over only the held dice and leaves everything else at its default.
 */
package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;

public class FiveDiceComputerRollStateDTO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private boolean holdDice1 = false;
	private boolean holdDice2 = false;
	private boolean holdDice3 = false;
	private boolean holdDice4 = false;
	private boolean holdDice5 = false;
	/**
	 * The setters take any int, and nothing here limits values to a die's faces.
	 */
	private int dice1 = 0;
	private int dice2 = 0;
	private int dice3 = 0;
	private int dice4 = 0;
	private int dice5 = 0;
	/**
	 * The copy constructor copies neither this field, row nor roundScore, so a copy always starts
	 * with all three at 0.
	 */
	private int majorScoringDice = 0;
	private int row = 0;
	private long roundScore;

	public int getDice1() {
		return dice1;
	}

	public int getDice2() {
		return dice2;
	}

	public int getDice3() {
		return dice3;
	}

	public int getDice4() {
		return dice4;
	}

	public int getDice5() {
		return dice5;
	}

	public long getRoundScore() {
		return roundScore;
	}

	public int getMajorScoringDice() {
		return majorScoringDice;
	}

	public int getRow() {
		return row;
	}

	public boolean isHoldDice1() {
		return holdDice1;
	}

	public boolean isHoldDice2() {
		return holdDice2;
	}

	public boolean isHoldDice3() {
		return holdDice3;
	}

	public boolean isHoldDice4() {
		return holdDice4;
	}

	public boolean isHoldDice5() {
		return holdDice5;
	}

	public void setDice1(int dice1) {
		this.dice1 = dice1;
	}

	public void setDice2(int dice2) {
		this.dice2 = dice2;
	}

	public void setDice3(int dice3) {
		this.dice3 = dice3;
	}

	public void setDice4(int dice4) {
		this.dice4 = dice4;
	}

	public void setDice5(int dice5) {
		this.dice5 = dice5;
	}

	public void setHoldDice1(boolean holdDice1) {
		this.holdDice1 = holdDice1;
	}

	public void setHoldDice2(boolean holdDice2) {
		this.holdDice2 = holdDice2;
	}

	public void setHoldDice3(boolean holdDice3) {
		this.holdDice3 = holdDice3;
	}

	public void setHoldDice4(boolean holdDice4) {
		this.holdDice4 = holdDice4;
	}

	public void setHoldDice5(boolean holdDice5) {
		this.holdDice5 = holdDice5;
	}

	public void setMajorScoringDice(int majorScoringDice) {
		this.majorScoringDice = majorScoringDice;
	}

	public void setRoundScore(long roundScore) {
		this.roundScore = roundScore;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public FiveDiceComputerRollStateDTO()
	{
	}

	/**
	 * Tests each of the five hold flags on its own. A held die keeps its value and flag in the
	 * copy; an unheld die stays at value 0 and flag false. If the source holds dice 1 and 5
	 * showing 6 and 2, the copy has dice1 = 6 and dice5 = 2 held, and dice 2 to 4 at 0 unheld. A
	 * null source throws NullPointerException.
	 */
	public FiveDiceComputerRollStateDTO(FiveDiceComputerRollStateDTO in)  //Copies only the held dice
	{
		if (in.isHoldDice1())
		{
			this.dice1 = in.getDice1();
			this.holdDice1 = true;
		}
		if (in.isHoldDice2())
		{
			this.dice2 = in.getDice2();
			this.holdDice2 = true;
		}
		if (in.isHoldDice3())
		{
			this.dice3 = in.getDice3();
			this.holdDice3 = true;
		}
		if (in.isHoldDice4())
		{
			this.dice4 = in.getDice4();
			this.holdDice4 = true;
		}
		if (in.isHoldDice5())
		{
			this.dice5 = in.getDice5();
			this.holdDice5 = true;
		}

	}


}
