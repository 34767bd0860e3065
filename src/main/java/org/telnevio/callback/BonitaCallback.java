package org.telnevio.callback;

import java.util.HashMap;

import org.apache.http.HttpException;
import org.telnevio.callback.rest.HttpClientFactory;
import org.telnevio.callback.rest.HttpRequest;

/**
 * Entry point to handle the execution of callbacks in Bonita.
 *
 */
public class BonitaCallback {

	private static long PERIOD_DEFAULT = 2000l;
	private static int MAX_RETRIES_DEFAULT = 3;
	
	/**
	 * Perform a callback request to Bonita.
	 * 
	 * @param request the request handled by this function. Must contain the callbackUrl and callbackId to send information back to Bonita.
	 * @param result the result of the function that needs to be sent back to Bonita
	 * @throws BonitaCallbackException
	 */
	public static void handleBonitaCallback(HashMap<String, ?> request, HashMap<String, ?> result) throws BonitaCallbackException {
		handleBonitaCallback(request, result, PERIOD_DEFAULT, MAX_RETRIES_DEFAULT);
	}
		
	/**
	 * Perform a callback request to Bonita.
	 * 
	 * @param request the request handled by this function. Must contain the callbackUrl and callbackId to send information back to Bonita.
	 * @param result the result of the function that needs to be sent back to Bonita
	 * @param period the period between two REST API call retry in case of error (in milliseconds)
	 * @param maxRetries the maximum of retries before error (circuit breaker)
	 * @throws BonitaCallbackException
	 */
	public static void handleBonitaCallback(HashMap<String, ?> request, HashMap<String, ?> result, long period, int maxRetries) throws BonitaCallbackException {
		System.out.println("Checking if it needs to finish with a callback, request provides the callback URL '" + request.get("callbackUrl") + "' and callback ID '" + request.get("callbackId") +"'");
		if (!isEmptyOrNull(request.get("callbackUrl")) && !isEmptyOrNull(request.get("callbackId"))) {
			System.out.println("We definitely need to callback Bonita");

			try {
				System.out.println("Creating the HTTP client factory that will be used to perform the REST API calls");
				HttpClientFactory httpClientFactory = new HttpClientFactory();
				
				System.out.println("Extracting the base URL from the request");
				String baseUrl = request.get("callbackUrl").toString();
				// A login is needed to perform this callback
				String username = System.getenv().getOrDefault("BONITA_USERNAME", "lambda");
				System.out.println("Login in as " + username + " user");
				HttpRequest<String> loginRequest = httpClientFactory.loginRequest(username, System.getenv().getOrDefault("BONITA_PASSWORD", "bpm"));
				loginRequest.execute(baseUrl);
				System.out.println("Login is done, session has been created");
				System.out.println("Send callback request");
				int retry = 0;
				do {
					try {
						HttpRequest<String> callbackRequest = httpClientFactory.callbackRequest(request.get("callbackId").toString(), result);
						callbackRequest.execute(baseUrl);
						break;
					} catch (HttpException e) {
						System.out.println("The callback request failed: " + e.getMessage());
						retry++;
						if (retry > maxRetries) {
							throw new BonitaCallbackException("Number of retries has been reached, callback failure");
						} else {
							System.out.println("Retry #" + retry + " will be done in " + period + "ms");
							Thread.currentThread().sleep(period);							
						}
					}
				} while(true);
				
			} catch (Exception e) {
				throw new BonitaCallbackException("An execution error occurred trying to callback Bonita",e);
			}
		} else {
			System.out.println("No need to callback Bonita");
		}

		System.out.println("Callback management is done");
	}

	// checks whether the field is null or empty 
	private static boolean isEmptyOrNull(Object input) { 
		return input == null ||	
	    		input.toString().equals("null") ||
	    		input.toString().isEmpty();
	}
}
