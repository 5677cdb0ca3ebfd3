// Stand-in for the Baidu map SDK's BaiduMap: draws nothing, but keeps every overlay added to it
// (in the public list overlays, in the order added).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public final List<PolylineOptions> overlays = new ArrayList<PolylineOptions>();

    public void addOverlay(PolylineOptions options) {
        overlays.add(options);
    }
}
