// Stand-in for Google Analytics' Tracker: the short-named tracker that only logs.
package com.google.android.gms.analytics;

public class Tracker extends com.google.android.gms.a.i {
}
