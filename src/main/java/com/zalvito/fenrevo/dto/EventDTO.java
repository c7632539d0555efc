package com.zalvito.fenrevo.dto;

import java.io.Serializable;

/**
 * An event the game list brings along (birthday, tournament win, welcome back): its type and
 * the value its message shows.
 */
public class EventDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;

	private String value;

	public EventDTO() {}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
