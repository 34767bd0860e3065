// Stand-in for the AWS Lambda Java runtime, which can't be had here: it does the host's part only.
// Run with the built jar on the class path:
//   java -cp target/<jar> stubs/LambdaRuntime.java <handler class> < event.json
// It creates the handler, reads the event JSON into a HashMap, calls handleRequest(event, null)
// (no code here reads the Context) and prints what it returns as JSON (a map, or null on failure).
import com.amazonaws.services.lambda.runtime.RequestHandler;

import groovy.json.JsonBuilder;
import groovy.json.JsonSlurper;

import java.util.HashMap;
import java.util.Map;

public class LambdaRuntime {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void main(String[] args) throws Exception {
		RequestHandler handler = (RequestHandler) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		HashMap<String, Object> event = new HashMap<>((Map<String, Object>) new JsonSlurper().parse(System.in));
		Object output = handler.handleRequest(event, null);
		System.out.println(new JsonBuilder(output).toString());
	}
}
