// Stand-in for Google Play services' exception for a device without Play services (the host app
// is not rebuilt here); the stand-in is always available, so nothing throws it.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
