/* Stand-in for the native ads SDK: an ad request. */
package com.startapp.android.publish;

public class Ad {
}
