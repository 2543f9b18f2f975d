// Stand-in for the AdFalcon SDK's event type handed to unnamed.SdkEventListener (ad service, not rebuilt).
package com.noqoush.adfalcon.android.sdk;

public class j {
}
