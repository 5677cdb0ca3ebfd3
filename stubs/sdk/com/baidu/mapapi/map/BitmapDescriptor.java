// Stand-in for the Baidu map SDK's BitmapDescriptor (a marker image). The project only declares a
// field of this type, so it has no members.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
