// Stand-in for the Facebook Audience Network SDK: a failed load (the stand-in never fails).
package com.facebook.ads;

public class AdError {
}
