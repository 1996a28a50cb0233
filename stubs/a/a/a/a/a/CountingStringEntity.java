/*
 * Small replacement for the obfuscated progress-counting upload classes (a.a.a.a.a.*) that
 * mobi.ixtevan.http.Talab and TalabImpl import; they build on httpclient and httpmime 4.5.14.
 * CountingStringEntity: a string body entity (org.apache.http.entity.StringEntity) in UTF-8, as TalabImpl sends its string bodies, reporting the bytes it writes
 * to a progress listener.
 */
package a.a.a.a.a;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class CountingStringEntity extends StringEntity {

    private final TransferListener listener;

    public CountingStringEntity(String body, TransferListener listener) throws UnsupportedEncodingException {
        super(body, "UTF-8");
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, listener));
    }
}
