/*
 * Small replacement for the obfuscated multipart classes (a.a.a.a.a.*) that mobi.ixtevan.http.Talab
 * and TalabImpl import; it hands on to httpmime 4.5.14 (org.apache.http.entity.mime).
 * j: a file body entity (org.apache.http.entity.FileEntity), reporting the bytes it writes to a
 * progress listener.
 */
package a.a.a.a.a;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

@SuppressWarnings("deprecation")
public class j extends FileEntity {

    private final k listener;

    /**
     * @param contentType Content type of the entity; null for none.
     */
    public j(File file, String contentType, k listener) {
        super(file, contentType);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, listener));
    }
}
