/*
 * Checked exception carrying an optional detail message, built directly on Exception.
 */
package com.Cytatra.LadyLayton.exceptions;

public class LadyLaytonException extends Exception {

	public LadyLaytonException() {
		super();
	}

	public LadyLaytonException(String detailMessage) {
		super(detailMessage);
	}
}
