// Stand-in for the Baidu map SDK's Overlay: one thing kept on a BaiduMap (a marker or a line).
// remove() takes it off the map it was added to.
package com.baidu.mapapi.map;

public class Overlay {

    BaiduMap mMap;
    boolean mVisible = true;

    public void remove() {
        if (mMap != null) {
            mMap.overlays.remove(this);
            mMap = null;
        }
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }
}
