// Stand-in for Google Play services: thrown when Play services need repair (never, here).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
