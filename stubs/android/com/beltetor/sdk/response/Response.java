/* Stand-in for the store SDK's responses (see comm.CommContext); they travel in a Bundle. */
package com.beltetor.sdk.response;

import java.io.Serializable;

public abstract class Response implements Serializable {
	private static final long serialVersionUID = 1L;
}
