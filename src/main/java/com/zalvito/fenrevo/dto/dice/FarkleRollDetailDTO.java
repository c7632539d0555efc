/*
 * Holds one roll's detail string and its roll number. The implicit no-arg constructor leaves
 * rollDetail null and rollNumber 0.
 */
package com.zalvito.fenrevo.dto.dice;

import java.io.Serializable;

public class FarkleRollDetailDTO implements Serializable
{
	private static final long serialVersionUID = 1L;
    private String rollDetail;
    private int rollNumber;

	public String getRollDetail() {
		return rollDetail;
	}

	public int getRollNumber() {
		return rollNumber;
	}

	public void setRollDetail(String rollDetail) {
		this.rollDetail = rollDetail;
	}

	public void setRollNumber(int rollNumber) {
		this.rollNumber = rollNumber;
	}





}
