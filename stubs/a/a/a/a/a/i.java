/*
 * Small replacement for the obfuscated multipart classes (a.a.a.a.a.*) that mobi.ixtevan.http.Talab
 * and TalabImpl import; it hands on to httpmime 4.5.14 (org.apache.http.entity.mime).
 * i: a multipart/form-data entity (org.apache.http.entity.mime.MultipartEntity).
 */
package a.a.a.a.a;

import a.a.a.a.a.a.b;

import org.apache.http.entity.mime.MultipartEntity;

@SuppressWarnings("deprecation")
public class i extends MultipartEntity {

    public i() {
        super();
    }

    /**
     * Adds one part named key.
     */
    public void a(String key, b body) {
        addPart(key, body);
    }
}
