/*
 * Small replacement for the obfuscated multipart classes (a.a.a.a.a.*) that mobi.ixtevan.http.Talab
 * and TalabImpl import; it hands on to httpmime 4.5.14 (org.apache.http.entity.mime).
 * d: a file part (org.apache.http.entity.mime.content.FileBody).
 */
package a.a.a.a.a.a;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

@SuppressWarnings("deprecation")
public class d extends FileBody implements b {

    /**
     * @param filename Name sent for the part; null means the file's own name.
     * @param mimeType Content type of the part.
     * @param charset Charset of the content type; null for none.
     */
    public d(File file, String filename, String mimeType, String charset) {
        super(file, filename, mimeType, charset);
    }
}
