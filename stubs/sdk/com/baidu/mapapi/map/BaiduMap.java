// Stand-in for the Baidu map SDK's BaiduMap: draws nothing, but keeps every overlay added to it
// (in the public list overlays, in the order added) and where it is centred (getMapStatus).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public final List<Overlay> overlays = new ArrayList<Overlay>();

    private MapStatus mStatus = new MapStatus(new LatLng(0, 0), 12);

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.mMap = this;
        overlays.add(overlay);
        return overlay;
    }

    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.mMap = null;
        }
        overlays.clear();
    }

    public void setMapStatus(MapStatusUpdate update) {
        mStatus = update.applyTo(mStatus);
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }
}
