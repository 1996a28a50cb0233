/*
 * Small replacement for the obfuscated progress-counting upload classes (a.a.a.a.a.*) that
 * mobi.ixtevan.http.Talab and TalabImpl import; they build on httpclient and httpmime 4.5.14.
 * TransferListener: receives upload progress from CountingFileEntity, CountingMultipartEntity and
 * CountingStringEntity.
 */
package a.a.a.a.a;

public interface TransferListener {

    /**
     * Called after each chunk written to the connection.
     * @param bytes Total bytes written so far.
     */
    public void transferred(long bytes);
}
