/*
 * Small replacement for the obfuscated multipart classes (a.a.a.a.a.*) that mobi.ixtevan.http.Talab
 * and TalabImpl import; it hands on to httpmime 4.5.14 (org.apache.http.entity.mime).
 * m: a string body entity (org.apache.http.entity.StringEntity) in UTF-8, as TalabImpl sends its string bodies, reporting the bytes it writes
 * to a progress listener.
 */
package a.a.a.a.a;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class m extends StringEntity {

    private final k listener;

    public m(String body, k listener) throws UnsupportedEncodingException {
        super(body, "UTF-8");
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, listener));
    }
}
