/*
 * Small replacement for the obfuscated progress-counting upload classes (a.a.a.a.a.*) that
 * mobi.ixtevan.http.Talab and TalabImpl import; they build on httpclient and httpmime 4.5.14.
 * CountingFileEntity: a file body entity (org.apache.http.entity.FileEntity), reporting the bytes it writes to a
 * progress listener.
 */
package a.a.a.a.a;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

@SuppressWarnings("deprecation")
public class CountingFileEntity extends FileEntity {

    private final TransferListener listener;

    /**
     * @param contentType Content type of the entity; null for none.
     */
    public CountingFileEntity(File file, String contentType, TransferListener listener) {
        super(file, contentType);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, listener));
    }
}
