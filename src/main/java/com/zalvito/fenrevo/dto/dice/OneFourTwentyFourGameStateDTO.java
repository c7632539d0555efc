/*
 * Declares a game-state type for this game that adds no members to BaseGameStateDTO.
 */
package com.zalvito.fenrevo.dto.dice;

public class OneFourTwentyFourGameStateDTO extends BaseGameStateDTO
{
}
