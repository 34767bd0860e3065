package org.telnevio.callback.rest;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Base class of the REST API calls to Bonita.
 * 
 * It shares the HTTP context (and so the session cookies) of the HttpClientFactory between requests.
 */
public abstract class HttpRequest<T> {

    private static String API_TOKEN_COOKIE = "X-Bonita-API-Token";

    private final HttpClientFactory httpClientFactory;

    /**
     * Instantiate a new HttpRequest.
     * 
     * @param httpClientFactory the instance of the HttpClientFactory in use.
     */
    public HttpRequest(HttpClientFactory httpClientFactory) {
        this.httpClientFactory = httpClientFactory;
    }

    /**
     * Execute the request against a Bonita server.
     * 
     * @param baseUrl the base URL of the Bonita server
     * @return the result of the request
     */
    public T execute(String baseUrl) throws IOException, HttpException {
        return doExecute(httpClientFactory.createHttpClient(), baseUrl);
    }

    protected abstract T doExecute(HttpClient httpClient, String baseUrl) throws IOException, HttpException;

    /**
     * Get the HTTP context holding the session cookies.
     * 
     * @return
     */
    protected HttpContext getContext() {
        return httpClientFactory.getContext();
    }

    /**
     * Read the content of the response as a String.
     * 
     * @param response
     * @return
     */
    protected String contentAsString(HttpResponse response) throws IOException {
        return EntityUtils.toString(response.getEntity());
    }

    /**
     * Get the API token that the login left in the cookie store.
     * 
     * @return the token, or null when there is none
     */
    protected String getAPITokenFromCookie() {
        for (Cookie cookie : httpClientFactory.getCookieStore().getCookies()) {
            if (API_TOKEN_COOKIE.equals(cookie.getName())) {
                return cookie.getValue();
            }
        }
        return null;
    }
}
