/*
 * Small replacement for the obfuscated multipart classes (a.a.a.a.a.*) that mobi.ixtevan.http.Talab
 * and TalabImpl import; it hands on to httpmime 4.5.14 (org.apache.http.entity.mime).
 * e: a text part (org.apache.http.entity.mime.content.StringBody), sent as text/plain in UTF-8.
 */
package a.a.a.a.a.a;

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;

public class e extends StringBody implements b {

    public e(String text) {
        super(text, ContentType.create("text/plain", Consts.UTF_8));
    }
}
