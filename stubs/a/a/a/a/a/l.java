/*
 * Small replacement for the obfuscated multipart classes (a.a.a.a.a.*) that mobi.ixtevan.http.Talab
 * and TalabImpl import; it hands on to httpmime 4.5.14 (org.apache.http.entity.mime).
 * l: the multipart entity i, reporting the bytes it writes to a progress listener.
 */
package a.a.a.a.a;

import java.io.IOException;
import java.io.OutputStream;

public class l extends i {

    private final k listener;

    public l(k listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, listener));
    }
}
