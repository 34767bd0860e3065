package org.telnevio.callback.rest;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Performs a REST API call to the login endpoint of Bonita.
 * 
 * This method performs a "normal" login to have the session established on the server and for Bonita to generate and store the Bonita cookie in the HTTP context.
 */
public class LoginRequest extends HttpRequest<String> {
    
    private static String API_URL = "/loginservice?username=%s&password=%s&redirect=false";
    
    private String username;
    private String password;
    
    /**
     * Instantiate a new LoginRequest.
     * 
     * @param username
     * @param password
     * @param httpClientFactory the instance of the HttpClientFactory in use.
     */
    public LoginRequest(String username, String password, HttpClientFactory httpClientFactory) {
    	super(httpClientFactory);
        this.username = username;
        this.password = password;
    }
    
	@Override
    protected String doExecute(HttpClient httpClient, String baseUrl) throws IOException, HttpException {
        String url = String.format(baseUrl + API_URL, username, password);
        // The password is masked in the log
        System.out.println("Login using URL: " + String.format(baseUrl + API_URL, username, "********"));
        HttpGet loginRequest = new HttpGet(url);
        HttpResponse response = httpClient.execute(loginRequest, getContext());
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode != HttpStatus.SC_OK) {
            throw new HttpException(String.format("Login failed: %s", statusCode));
        }
        return contentAsString(response);
    }
}
