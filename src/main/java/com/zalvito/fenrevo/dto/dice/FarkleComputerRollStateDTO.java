/*
 * Holds a six-die snapshot for a computer turn: a value and a hold flag for each die, plus the
 * round score. Values and flags start at 0 and false. The copy constructor carries over only the
 * held dice, so every other die in the copy is cleared for the caller to fill.
 */
package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;

public class FarkleComputerRollStateDTO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private boolean holdDice1 = false;
	private boolean holdDice2 = false;
	private boolean holdDice3 = false;
	private boolean holdDice4 = false;
	private boolean holdDice5 = false;
	private boolean holdDice6 = false;
	/**
	 * The default 0 is also what the copy constructor leaves for unheld dice. The setters accept
	 * any int, with no check against a die's faces.
	 */
	private int dice1 = 0;
	private int dice2 = 0;
	private int dice3 = 0;
	private int dice4 = 0;
	private int dice5 = 0;
	private int dice6 = 0;
	/**
	 * The copy constructor does not touch this, so a copy always starts with roundScore 0.
	 */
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

	public int getDice6() {
		return dice6;
	}

	public long getRoundScore() {
		return roundScore;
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

	public boolean isHoldDice6() {
		return holdDice6;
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

	public void setDice6(int dice6) {
		this.dice6 = dice6;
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

	public void setHoldDice6(boolean holdDice6) {
		this.holdDice6 = holdDice6;
	}

	public void setRoundScore(long roundScore) {
		this.roundScore = roundScore;
	}


	public FarkleComputerRollStateDTO()
	{
	}

	/**
	 * Checks each of the six hold flags on its own. A held die has its value copied and its flag
	 * set; an unheld die keeps value 0 and flag false. For example, if the source holds die 2
	 * showing 5 but not die 4 showing 3, the copy has dice2 = 5 held and dice4 = 0 unheld. A null
	 * source throws NullPointerException.
	 */
	public FarkleComputerRollStateDTO(FarkleComputerRollStateDTO in)  //Copies only the held dice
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
		if (in.isHoldDice6())
		{
			this.dice6 = in.getDice6();
			this.holdDice6 = true;
		}

	}


}
