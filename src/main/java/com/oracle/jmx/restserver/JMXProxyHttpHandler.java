/*
 * Serves each REST bridge request on one HTTP exchange. handle reads the body into a
 * JsonInputHandler and the raw query into a decoded map, then passes both to the subclass's
 * executeOperation and writes the string it returns as an application/json body. An
 * AmpServiceServerException from reading or from the operation becomes a FAILED ResponseDTO with
 * status 500. The thread's JMX connector is closed whether the operation returns or throws, after
 * the answer is built and before it is sent, so a subclass that connects through JMXClient needs
 * no cleanup of its own.
 */
package com.oracle.jmx.restserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.jmx.restserver.dtos.ResponseDTO;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the REST bridge handlers: reads the request's JSON body and its query parameters,
 * hands them to executeOperation and writes its answer as JSON.
 */
public abstract class JMXProxyHttpHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange httpExchange) throws IOException {
		String response;
		int responseCode = HttpURLConnection.HTTP_OK;
		try {
			// The body is read first; a body that isn't a JSON object fails here as
			// AmpServiceServerException, so the caller gets a FAILED answer rather than an
			// exception from handle.
			response = executeOperation(readRequest(httpExchange), getParams(httpExchange.getRequestURI().getRawQuery()));
		} catch (AmpServiceServerException e) {
			ResponseDTO responseDTO = new ResponseDTO();
			responseDTO.setResult("FAILED");
			responseDTO.setResultData(e.getMessage());
			response = new ObjectMapper().writeValueAsString(responseDTO);
			responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
		} finally {
			// Runs even when an exception of another type escapes, so no connector stays bound to
			// this thread after the request ends.
			JMXClient.closeConnection();
		}
		byte[] responseBytes = response.getBytes(StandardCharsets.UTF_8);
		httpExchange.getResponseHeaders().set("Content-Type", "application/json");
		// The length is the byte count of the UTF-8 text, not its character count; for "é" they
		// differ (1 character, 2 bytes).
		httpExchange.sendResponseHeaders(responseCode, responseBytes.length);
		try (OutputStream out = httpExchange.getResponseBody()) {
			out.write(responseBytes);
		}
	}

	/**
	 * Runs the requested operation.
	 * 
	 * @param jsonInputHandler the request body
	 * @param params the query parameters of the request
	 * @return the answer, as JSON
	 */
	public abstract String executeOperation(JsonInputHandler jsonInputHandler, Map<String, String> params) throws AmpServiceServerException;

	private JsonInputHandler readRequest(HttpExchange httpExchange) throws IOException, AmpServiceServerException {
		try (InputStream in = httpExchange.getRequestBody()) {
			// JsonInputHandler reports a bad body with IllegalArgumentException, and that is
			// mapped to the bridge's own exception so handle answers with status 500.
			return new JsonInputHandler(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IllegalArgumentException e) {
			throw new AmpServiceServerException(e.getMessage());
		}
	}

	private Map<String, String> getParams(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if(query == null) {
			return params;
		}
		for(String param : query.split("&")) {
			// A limit of 2 keeps any "=" inside the value: "a=b=c" gives name "a" and value "b=c".
			// A parameter without "=" maps to an empty string, and a repeated name keeps its last
			// value.
			String[] nameValue = param.split("=", 2);
			params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
					nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
		}
		return params;
	}
}
