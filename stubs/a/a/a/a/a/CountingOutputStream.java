/*
 * Small replacement for the obfuscated progress-counting upload classes (a.a.a.a.a.*) that
 * mobi.ixtevan.http.Talab and TalabImpl import; they build on httpclient and httpmime 4.5.14.
 * CountingOutputStream: passes every write on and reports the running byte count to a
 * TransferListener.
 */
package a.a.a.a.a;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class CountingOutputStream extends FilterOutputStream {

    private final TransferListener listener;
    private long transferred;

    CountingOutputStream(OutputStream out, TransferListener listener) {
        super(out);
        this.listener = listener;
        this.transferred = 0;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        transferred += len;
        listener.transferred(transferred);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        transferred++;
        listener.transferred(transferred);
    }
}
