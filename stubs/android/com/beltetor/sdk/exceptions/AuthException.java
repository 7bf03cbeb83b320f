/* Stand-in for the store SDK's authentication failure. */
package com.beltetor.sdk.exceptions;

public class AuthException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
