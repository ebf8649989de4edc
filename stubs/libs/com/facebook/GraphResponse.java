// Stand-in for the Facebook SDK's GraphResponse (facebook-login is not on the class path here:
// under Robolectric the real SDK would call Facebook's servers): the reply that comes with a
// GraphRequest's result; no member of it is read.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
