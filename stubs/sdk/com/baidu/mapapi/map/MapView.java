// Stand-in for the Baidu map SDK's MapView: an empty view (no map tiles are drawn) that owns the
// BaiduMap keeping what was added, and takes the lifecycle calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class MapView extends FrameLayout {

    private final BaiduMap mMap = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.clear();
    }
}
