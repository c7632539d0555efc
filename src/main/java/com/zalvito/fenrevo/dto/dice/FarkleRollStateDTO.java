package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;

/**
 * The player's six dice values with their hold flags, saved as JSON in the game's local roll
 * state. A new instance has every die at 0 and nothing held.
 */
public class FarkleRollStateDTO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private boolean holdDice1 = false;
	private boolean holdDice2 = false;
	private boolean holdDice3 = false;
	private boolean holdDice4 = false;
	private boolean holdDice5 = false;
	private boolean holdDice6 = false;
	private int dice1 = 0;
	private int dice2 = 0;
	private int dice3 = 0;
	private int dice4 = 0;
	private int dice5 = 0;
	private int dice6 = 0;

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

	public FarkleRollStateDTO()
	{
	}

}
