/*
 * Small replacement for the obfuscated progress-counting upload classes (a.a.a.a.a.*) that
 * mobi.ixtevan.http.Talab and TalabImpl import; they build on httpclient and httpmime 4.5.14.
 * CountingMultipartEntity: a multipart/form-data entity
 * (org.apache.http.entity.mime.MultipartEntity), reporting the bytes it writes to a progress listener.
 */
package a.a.a.a.a;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

@SuppressWarnings("deprecation")
public class CountingMultipartEntity extends MultipartEntity {

    private final TransferListener listener;

    public CountingMultipartEntity(TransferListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, listener));
    }
}
