package mobi.ixtevan.http.handler;

import mobi.ixtevan.http.Response;
import mobi.ixtevan.http.Talab;
import mobi.ixtevan.http.TalabParser;

/**
 * Parser for a plain string response. The handler already delivers the body as a String and the
 * Talab keeps it (getResponse), so there is nothing left to convert. It declares no checked
 * exception, so a subclass can override parse and call super.parse without a try block.
 */
public class StringParser implements TalabParser<String> {

    @Override
    public void parse(Talab<String> talab, Response<String> response) {
    }
}
