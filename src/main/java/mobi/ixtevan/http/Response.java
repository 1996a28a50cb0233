package mobi.ixtevan.http;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Plain holder with public fields. It is Serializable because TalabImpl, a Serializable Talab,
 * keeps one as a field.
 */
@SuppressWarnings("hiding")
public class Response<T extends Serializable> implements Serializable {

	// Status code (200, 404, ...)
	public int code;
	// Headers of the response
	public HashMap<String, String> headers;
	// Response body
	public T response;
}
