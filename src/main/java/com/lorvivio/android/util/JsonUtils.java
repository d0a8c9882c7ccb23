/*
 * Parses a JSON stream into a given type, such as Feed<T>, with the Jackson-backed
 * google-http-client parser, which matches fields by their @Key names.
 */
package com.lorvivio.android.util;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ObjectParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

/**
 * JSON工具类
 **/
public class JsonUtils {
	public static final JsonFactory JSON_FACTORY = new JacksonFactory();

	public static final Object parseAs(InputStream inputStream, Type dataType) throws IOException {
		ObjectParser op = new JsonObjectParser(JSON_FACTORY);
		// Uses the platform default charset and closes the stream afterwards, so the caller must
		// not reuse it.
		return op.parseAndClose(inputStream, Charset.defaultCharset(), dataType);
	}
}
