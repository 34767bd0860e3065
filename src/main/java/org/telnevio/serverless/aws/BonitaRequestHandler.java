package org.telnevio.serverless.aws;

import com.amazonaws.services.lambda.runtime.Context;
import com.amazonaws.services.lambda.runtime.RequestHandler;

import groovy.json.JsonBuilder;

import java.util.HashMap;

import org.telnevio.callback.BonitaCallback;

/**
 * Abstract class to specify the structure of a Lambda function executed by Bonita.
 * 
 */
public abstract class BonitaRequestHandler implements RequestHandler<HashMap<String, ?>,HashMap<String, ?>> {

	public abstract HashMap<String, ?> executeRequest(HashMap<String, ?> input, Context context);
	
	/**
	 * To use as the input class for your function handler. for example : 
	 *  public class MyOwnHandler extends BonitaRequestHandler {
	 *
	 *	@Override
	 *	public HashMap<String, ?> executeRequest(HashMap<String, ?> input, Context context) {
	 *		HashMap<String, String> output = new HashMap<String,String>();
	 *		output.put("error", "");
	 *		output.put("clientInfo",input.get("cnom") + " " +input.get("cprenom"));
	 *		return output;
	 *	}
	 * }
	 * @param input
	 * @param context
	 * @return the result of the function
	 */
	@Override
	public HashMap<String, ?> handleRequest(HashMap<String, ?> input, Context context) {
		  HashMap<String, ?> output = null;
		  try {
			System.out.println("Received the request: " +  new JsonBuilder(input).toString()); 
			output = executeRequest(input, context);
			
			// finish handling the request = callback if needed
			BonitaCallback.handleBonitaCallback(input, output);
		  } catch (Exception e) {
			e.printStackTrace(System.out); 
			System.out.println("Something went wrong during the execution of the function, returning null as a result");
			return null;
	        }
			 
        System.out.println("Returning the result of the function regardless of the type of invocation used");
        
        return output;
    }
	
}
