/*
 * Small replacement for the obfuscated multipart classes (a.a.a.a.a.*) that mobi.ixtevan.http.Talab
 * and TalabImpl import; it hands on to httpmime 4.5.14 (org.apache.http.entity.mime).
 * k: receives upload progress from the entities j, l and m.
 */
package a.a.a.a.a;

public interface k {

    /**
     * Called after each chunk written to the connection.
     * @param bytes Total bytes written so far.
     */
    public void transferred(long bytes);
}
