package org.telnevio.callback.rest;

import java.util.HashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Factory for REST API call to Bonita.
 * 
 * It allows to generate HTTP requests with an appropriate cookie policy to maintain the session information (key + cookie) between requests.
 *
 */
public class HttpClientFactory {

    private final HttpContext context;

    /**
     * Default constructor.
     */
    public HttpClientFactory() {
    	context = new BasicHttpContext();
		context.setAttribute(ClientContext.COOKIE_STORE, new BasicCookieStore());
    }    
    
	/**
	 * Create a HttpClient with an appropriate cookie policy to maintain session information.
	 * 
	 * @return
	 */
    @SuppressWarnings("deprecation")
	public HttpClient createHttpClient() {
    	DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BEST_MATCH);
		return httpclient;
    }
    
    /**
     * Generate a REST API call to login to Bonita
     * 
     * @param username to login to Bonita
     * @param password to login to Bonita
     * @return
     */
    public HttpRequest<String> loginRequest(String username, String password) {
        return new LoginRequest(username, password, this);
    }

    /**
     * Generate a REST API call to perform the callback request on Bonita.
     * Must have already logged in Bonita.
     * 
     * @param callbackId the ID found in the request object
     * @param inputs the payload being sent to the Bonita process
     * @return
     */
    public HttpRequest<String> callbackRequest(String callbackId, HashMap<String,?> inputs) {
        return new CallbackRequest(callbackId, inputs, this);
    }

    /**
     * Get the HTTP context in use with this factory
     * Contains a cookie storage for the Bonita session information
     * 
     * @return
     */
	public HttpContext getContext() {
		return context;
	}
	
	/**
	 * Get the cookie store from the HTTP context.
	 * 
	 * @return
	 */
	public CookieStore getCookieStore() {
		return (CookieStore) context.getAttribute(ClientContext.COOKIE_STORE);
	}
    
}
