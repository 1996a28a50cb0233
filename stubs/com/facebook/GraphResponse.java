// Stand-in for the Facebook SDK: the reply handed to a GraphRequest callback; the Graph API is
// not reachable here, so it carries no data.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
