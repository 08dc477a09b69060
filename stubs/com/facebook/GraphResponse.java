// Stand-in for Facebook Graph's response (sign-in service, not served): the answer is in the JSONObject handed beside it.
package com.facebook;

public class GraphResponse {}
