/*
 * Threes-specific game state that declares nothing beyond what it inherits.
 */
package com.zalvito.fenrevo.dto.dice;

public class ThreesGameStateDTO extends BaseGameStateDTO {
	
	public ThreesGameStateDTO() {
		super();
	}
	
}
