package com.zalvito.fenrevo.dto.dice;

/**
 * The dice and held flags of a turn in progress, kept in game.localRollState. It is the
 * computer games' roll state under the name the other screens use.
 */
public class FarkleRollStateDTO extends FarkleComputerRollStateDTO
{
	private static final long serialVersionUID = 1L;
}
