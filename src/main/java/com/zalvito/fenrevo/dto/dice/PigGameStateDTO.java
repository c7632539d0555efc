/*
 * Pig-specific game state that declares nothing beyond what it inherits.
 */
package com.zalvito.fenrevo.dto.dice;

public class PigGameStateDTO extends BaseGameStateDTO {
	
	public PigGameStateDTO() {
		super();
	}
	
}
