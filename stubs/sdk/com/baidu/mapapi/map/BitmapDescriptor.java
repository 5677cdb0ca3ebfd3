// Stand-in for the Baidu map SDK's BitmapDescriptor (a marker image): holds the Bitmap it was made
// from (BitmapDescriptorFactory).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
