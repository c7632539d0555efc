/*
 * Snapshot of a six-dice roll: six face values, a hold flag for each die, and the round score.
 * Each die has its own pair of fields rather than a slot in an array, so logic that touches every
 * die must name all six. The copy constructor builds the next roll's starting state by carrying
 * over only the held dice.
 */
package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;

public class SixDiceComputerRollStateDTO implements Serializable {
	
	private static final long	serialVersionUID	= 1L;
	/**
	 * The copy constructor does not carry this over, so a copied state always starts at 0.
	 */
	private long					roundScore;
	private boolean				holdDice1			= false;
	private boolean				holdDice2			= false;
	private boolean				holdDice3			= false;
	private boolean				holdDice4			= false;
	private boolean				holdDice5			= false;
	private boolean				holdDice6			= false;
	/**
	 * Faces default to 0 until set, and any die the copy constructor skips stays at 0.
	 */
	private int						dice1				= 0;
	private int						dice2				= 0;
	private int						dice3				= 0;
	private int						dice4				= 0;
	private int						dice5				= 0;
	private int						dice6				= 0;
	
	public int getDice1() {
		return this.dice1;
	}
	
	public int getDice2() {
		return this.dice2;
	}
	
	public int getDice3() {
		return this.dice3;
	}
	
	public int getDice4() {
		return this.dice4;
	}
	
	public int getDice5() {
		return this.dice5;
	}
	
	public int getDice6() {
		return this.dice6;
	}
	
	public long getRoundScore() {
		return this.roundScore;
	}
	
	public boolean isHoldDice1() {
		return this.holdDice1;
	}
	
	public boolean isHoldDice2() {
		return this.holdDice2;
	}
	
	public boolean isHoldDice3() {
		return this.holdDice3;
	}
	
	public boolean isHoldDice4() {
		return this.holdDice4;
	}
	
	public boolean isHoldDice5() {
		return this.holdDice5;
	}
	
	public boolean isHoldDice6() {
		return this.holdDice6;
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
	
	public SixDiceComputerRollStateDTO() {
	}
	
	/**
	 * Copies a die's face and hold flag only when that die is held; unheld dice stay at face 0 and
	 * unheld. Example: the source holds die 2 showing 5 and die 4 showing 3, so the copy has
	 * dice2=5 and dice4=3 with holdDice2 and holdDice4 true, and every other face is 0 and every
	 * other flag false.
	 */
	public SixDiceComputerRollStateDTO(SixDiceComputerRollStateDTO copyItem) {
		if (copyItem.isHoldDice1()) {
			this.dice1 = copyItem.getDice1();
			this.holdDice1 = true;
		}
		if (copyItem.isHoldDice2()) {
			this.dice2 = copyItem.getDice2();
			this.holdDice2 = true;
		}
		if (copyItem.isHoldDice3()) {
			this.dice3 = copyItem.getDice3();
			this.holdDice3 = true;
		}
		if (copyItem.isHoldDice4()) {
			this.dice4 = copyItem.getDice4();
			this.holdDice4 = true;
		}
		if (copyItem.isHoldDice5()) {
			this.dice5 = copyItem.getDice5();
			this.holdDice5 = true;
		}
		if (copyItem.isHoldDice6()) {
			this.dice6 = copyItem.getDice6();
			this.holdDice6 = true;
		}
	}
}
