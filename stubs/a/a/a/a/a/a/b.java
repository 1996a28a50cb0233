/*
 * Small replacement for the obfuscated multipart classes (a.a.a.a.a.*) that mobi.ixtevan.http.Talab
 * and TalabImpl import; it hands on to httpmime 4.5.14 (org.apache.http.entity.mime).
 * b: the content body of one multipart part (org.apache.http.entity.mime.content.ContentBody).
 */
package a.a.a.a.a.a;

import org.apache.http.entity.mime.content.ContentBody;

public interface b extends ContentBody {
}
