// Stand-in for the Facebook SDK's GraphResponse (the sign-in service is not reachable here); see README.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
