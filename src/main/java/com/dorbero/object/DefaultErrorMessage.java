/*
 * Error record made of a numeric code, a title and a description; the two-argument constructor
 * sets the code to 0.
 */
package com.dorbero.object;

public class DefaultErrorMessage {

	private int errorCode;
	private String title;
	private String description;
	
	public DefaultErrorMessage(String aTitle, String aDescription) {
		this(0,aTitle, aDescription);
	}
	
	public DefaultErrorMessage(int aErrorCode, String aTitle, String aDescription) {
		errorCode = aErrorCode;
		title = aTitle;
		description = aDescription;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
	
	
	
}
