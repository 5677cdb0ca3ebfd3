// Stand-in for the Baidu map SDK's OverlayOptions: the base of what can be added to a BaiduMap
// (PolylineOptions, MarkerOptions); each builds the Overlay the map keeps.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
