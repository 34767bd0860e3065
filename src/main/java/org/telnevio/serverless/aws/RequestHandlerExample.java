/*
 * Echoes the input map unchanged as the result, so the callback sends Bonita its own request.
 */
package org.telnevio.serverless.aws;

import com.amazonaws.services.lambda.runtime.Context;

import java.util.HashMap;

public class RequestHandlerExample extends BonitaRequestHandler {


	@Override
	public HashMap<String, ?>  executeRequest(HashMap<String, ?>  input, Context context) {
		return input;
	}
	
}
