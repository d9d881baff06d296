/* Stand-in for the native ads SDK: one received ad. */
package com.startapp.android.publish.nativead;

import android.content.Context;
import android.graphics.Bitmap;

public interface NativeAdDetails {
    String getTitle();

    String getDescription();

    Bitmap getImageBitmap();

    void sendClick(Context context);

    void sendImpression(Context context);
}
