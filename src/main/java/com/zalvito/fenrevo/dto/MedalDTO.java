package com.zalvito.fenrevo.dto;

import java.io.Serializable;

/**
 * A medal as shown in the medal lists: its key, which is also its drawable name, and the text
 * shown under it.
 */
public class MedalDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String desc;

	public MedalDTO() {}

	public String getDesc() {
		return desc;
	}

	public String getName() {
		return name;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setName(String name) {
		this.name = name;
	}
}
