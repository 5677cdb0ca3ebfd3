// Stand-in for the Baidu map SDK's Overlay: one thing kept on a BaiduMap (a marker or a line).
// remove() takes it off the map it was added to.
package com.baidu.mapapi.map;

public class Overlay {

    BaiduMap mMap;

    public void remove() {
        if (mMap != null) {
            mMap.overlays.remove(this);
            mMap = null;
        }
    }
}
