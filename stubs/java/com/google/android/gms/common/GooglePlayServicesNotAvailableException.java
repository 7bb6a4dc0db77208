// Stand-in for Google Play services: thrown when Play services are missing (always, here).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
