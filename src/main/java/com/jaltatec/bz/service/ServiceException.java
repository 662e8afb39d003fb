/*
 * Service error that carries a numeric code, -1 until set, and a message that can be replaced
 * after construction.
 */
package com.jaltatec.bz.service;

/**
 * An error of a service run, with an error code.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	protected int errorCode = -1;

	protected String errorMessage = null;

	public ServiceException() {
		super();
	}

	public ServiceException(String message) {
		super(message);
		errorMessage = message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getMessage() {
		// The replaced message wins; with the no-argument constructor and no setErrorMessage this
		// falls back to Exception's message.
		return errorMessage != null ? errorMessage : super.getMessage();
	}
}
