// Stand-in for Google Play services' exception for a Play services app the user must repair (the
// host app is not rebuilt here); the stand-in never needs repair, so nothing throws it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
