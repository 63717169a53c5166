/*
 * Turns a JSON response string into an instance of the given class with Gson, and holds socket and
 * connection constants with only the timeout made public.
 */
package com.common;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class HttpUtils {

	public static final int DEFAULT_SOCKET_TIMEOUT = 20 * 1000;
	private static final int DEFAULT_MAX_CONNECTIONS = 30;
	private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
	private static final int DEFAULT_HOST_CONNECTIONS = 10;

	/**
	 * A new Gson is built on every call; malformed input throws JsonSyntaxException to the caller.
	 */
	public static <T> T fromResponse(String response, Class<T> clazz) throws JsonSyntaxException {
		Gson gson = new Gson();
		return gson.fromJson(response, clazz);
	}
}
