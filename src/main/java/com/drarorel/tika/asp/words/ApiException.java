/*
 * Runtime exception carrying a numeric code alongside its message; getMessage reports only the
 * message stored by the constructors that set that field, and getCode reports the stored code,
 * which stays 0 when no constructor sets it.
 */
package com.drarorel.tika.asp.words;

 final class ApiException extends RuntimeException {

	
	private String message;
	private int code;

	public ApiException() {
		super();
	}

	public ApiException(String message) {
		super(message);
	}

	public ApiException(int code, final String[] args) {
		this.code = 1005;
	}
	
	public ApiException(int code, final String[] args, String message, Throwable inner) {
		super(message, inner);
		this.message = message;
		this.code = 1006;
	}

	public ApiException(int code, String message) {
		super(message);
		this.message = message;
		this.code = code;
	}


	@Override
	 public final String getMessage(){
		return this.message ;
	}
	
	public final int getCode(){
		return this.code ;
	}
}
