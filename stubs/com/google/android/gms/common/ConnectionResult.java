// Stand-in for Google Play services' ConnectionResult: no connection is ever attempted, so none is made.
package com.google.android.gms.common;

public class ConnectionResult {
}
