package mobi.ixtevan.http;

import a.a.a.a.a.TransferListener;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

import org.apache.http.impl.client.AbstractHttpClient;

/**
 * Interface to declare a Talab. An implementation of this class should be used
 * by the user of the current Api.
 * 
 * @param <T> The response type.
 */

@SuppressWarnings("hiding")
public interface Talab<T extends Serializable> extends Serializable {

    /**
     * Return an object with the response.
     * @return T with the response
     */
    public T getResponse();

    /**
     * Return an exception if there was an error in the request.
     * @return Exception
     */
    public Exception getException();

    /**
     * Return the status code of the response.
     * @return the status code
     */
    public int getResponseCode();

    /**
     * Return the headers of the response.
     * @return the response headers
     */
    public HashMap<String, String> getResponseHeaders();

    /**
     * Add a header to the request.
     * @return itself, to be able to chain calls
     */
    public Talab<T> addHeader(String key, String value);

    /**
     * Method codes for setMethod(int). 0 is reserved for "not set", and TalabImpl.getMethod throws
     * on it. Any other unknown code is rejected when the request is built. GET puts every param in
     * the query string and allows no body and no files.
     */
    public static final int TYPE_GET = 1;
    /**
     * POST without a body sends params as text parts and files as file parts of one multipart
     * entity. With a body, the params move to the query string instead.
     */
    public static final int TYPE_POST = 2;
    /**
     * POST with all params serialized as one JSON object and the Content-Type set to
     * application/json. Files and body are not sent. setMethod(String) never selects this type;
     * only setMethod(int) can.
     */
    public static final int TYPE_POST_JSON = 3;

    /**
     * Add a param. The params will be sent as a POST method or a GET method
     * depending on the TalabTask configuration.
     * @param key The param name
     * @param value The param value
     * @return itself, to be able to chain calls
     */
    public Talab<T> addParam(String key, Object value);

    /**
     * Add body to the request. You can't send file and a body at the same time.
     * You can't send body in a GET method.
     * @param body The body to send with the request. It is the same as posting a file.
     * @return itself, to be able to chain calls
     */
    public Talab<T> setBody(String body);

    /**
     * Add a file to the request. You can't send file and a body at the same time.
     * You can't send files in a GET method.
     * @param key The name of the file param.
     * @param file The file to send.
     * @return itself, to be able to chain calls
     */
    public Talab<T> addFile(String key, File file);

    /**
     * Add a file to the request.
     * You can't send file and a body at the same time.
     * You can't send files in a GET method.
     *
     * @param key The name of the file param.
     * @param file The file to send.
     * @param charset The charset. (Optional)
     * @return itself, to be able to chain calls
     */
    public Talab<T> addFile(String key, File file, String charset);

    /**
     * Add a file to the request.
     * You can't send file and a body at the same time.
     * You can't send files in a GET method.
     *
     * @param key The name of the file param.
     * @param file The file to send.
     * @param charset The charset. (Optional)
     * @param filename File name sent with the request. If it is null the named of the file is used. (Optional)
     * @return itself, to be able to chain calls
     */
    public Talab<T> addFile(String key, File file, String charset, String filename);

    /**
     * Add a file to the request.
     * You can't send file and a body at the same time.
     * You can't send files in a GET method.
     *
     * @param key The name of the file param.
     * @param file The file to send.
     * @param mimeType File content type. If it is null application/octet-stream is used. (Optional)
     * @param charset The charset. (Optional)
     * @param filename File name sent with the request. If it is null the named of the file is used. (Optional)
     * @return itself, to be able to chain calls
     */
    public Talab<T> addFile(String key, File file, String mimeType, String charset, String filename);

    /**
     * Add a body sent as a file in the request. You can't send file and a body at the same time.
     * You can't send body in a GET method.
     * @param file The file to send. It is the same as a POST method.
     * @return itself, to be able to chain calls
     */
    public Talab<T> setBody(File file);

    /**
     * Add a body sent as a file in the request. You can't send file and a body at the same time.
     * You can't send body in a GET method.
     * @param file The file to send. It is the same as a POST method.
     * @param contentType Content type of the file.
     * @return itself, to be able to chain calls
     */
    public Talab<T> setBody(File file, String contentType);

    /**
     * Set the method to execute the request.
     * @param method
     * @return itself, to be able to chain calls
     */
    public Talab<T> setMethod(int method);

    /**
     * Set the method to execute the request.
     * @param method
     * @return itself, to be able to chain calls
     */
    public Talab<T> setMethod(String method);

    /**
     * Set the url of the request. This and setMethod are the two only parameters required for a request.
     * @param url
     * @return itself, to be able to chain calls
     */
    public Talab<T> setUrl(String url);

    /**
     * Run the request asynchronously through the given runner.
     */
    public void executeAsync(TalabRunner<T> runner, TalabHandler<T> handler, TalabParser<T> parser, AbstractHttpClient client, ProgressListener uploadProgressListener, ProgressListener downloadProgressListener);

    /**
     * Run the request synchronously.
     * @return a parser. A parser must implement your parsing of the string response.
     */
    public TalabParser<T> executeSync(TalabHandler<T> handler, TalabParser<T> parser, AbstractHttpClient client, ProgressListener uploadProgressListener, ProgressListener downloadProgressListener);


    /**
     * Receives upload or download progress. On the upload side, max is called before the request
     * is sent.
     */
    public interface ProgressListener extends TransferListener {

        /**
         * Called with the entity's content length, which is negative when the length is unknown.
         */
        public void max(long maxSize);

    }
}
