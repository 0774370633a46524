/*
 * Callback pair for string requests: one success body or one error message.
 */
package org.lanvalio.chaaps.util.volley;

public interface ServiceResponseAsStringListener {

	
	void setSuccessResult(String response);
	void setErrorResult(String errorMessage);
	
}
