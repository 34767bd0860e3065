/*
 * Posts a function result as JSON to Bonita's callback endpoint. It relies on the session that a
 * prior login stored in the factory's shared HTTP context.
 */
package org.telnevio.callback.rest;

import com.google.common.base.Strings;

import groovy.json.JsonBuilder;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Performs a REST API call to the callback endpoint of Bonita.
 *  
 */
public class CallbackRequest extends HttpRequest<String> {

    private static String API_URL = "/API/extension/callback?id=%s";
    private static String API_CONTENT_TYPE = "application/json";

    private String callbackId;
    private HashMap<String,?> inputs;
    
    /**
     * Instantiate a new CallbackRequest
     * 
     * @param callbackId
     * @param inputs
     * @param httpClientFactory
     */
    public CallbackRequest(String callbackId, HashMap<String,?> inputs, HttpClientFactory httpClientFactory) {
    	super(httpClientFactory);
        this.callbackId = callbackId;
        this.inputs = inputs;
    }
    
    @Override
    protected String doExecute(HttpClient httpClient, String baseUrl) throws IOException, HttpException {
        // The callback id fills the single %s, so a base URL ending in /bonita with id 42 yields
        // .../bonita/API/extension/callback?id=42.
        String url = String.format(baseUrl + API_URL, callbackId);
        System.out.println("Execute callback request using URL: " + url);
        HttpPost callbackRequest = new HttpPost(url);
        // Build inputs JSON payload body
        callbackRequest.setEntity(new StringEntity(new JsonBuilder(inputs).toString(), ContentType.create(API_CONTENT_TYPE)));
        // Recover an API token from the cookie
		String apiTokenFromCookie = getAPITokenFromCookie();
		// The token header is added only when the cookie yields a non-empty value; otherwise the
		// POST is sent without it.
		if (!Strings.isNullOrEmpty(apiTokenFromCookie)) {
			callbackRequest.setHeader("X-Bonita-API-Token", apiTokenFromCookie);
		}
        // Passing the factory's context sends the session cookies saved during login.
        HttpResponse response = httpClient.execute(callbackRequest, getContext());
        int status = response.getStatusLine().getStatusCode();
        // Any status other than 200, even another 2xx, raises HttpException, which the caller's
        // retry loop catches.
        if (status != HttpStatus.SC_OK) {
            throw new HttpException(String.format("Callback request failed: %s", response.getStatusLine()));
        }
        // Success yields null, so callers depend only on the absence of an exception.
        return null; // No response content expected
    }
}
