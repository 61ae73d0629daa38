// Stand-in for the Facebook SDK (a sign-in service that can't be had here): only what the app calls.
// The app reads the answer from the JSONObject that comes with it, so this carries nothing more.
package com.facebook;

public class GraphResponse {
}
