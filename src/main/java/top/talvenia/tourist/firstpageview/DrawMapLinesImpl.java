/*
 * Collects a trip's track points and draws them on a Baidu map as a single polyline. addToRoute
 * appends points, dropping any closer than 0.1 to the previous one and halving the list once it
 * holds 1000 points. drawMapLines then adds the whole list as an overlay. Only the constructor
 * that takes a BaiduMap can draw.
 */
package top.talvenia.tourist.firstpageview;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.utils.LogU;

/**
 * 绘制出行信息
 */
public class DrawMapLinesImpl implements IDrawMapLines
{
    private List<LatLng> mLatList = new ArrayList<LatLng>();
    private BaiduMap mBaiduMap;
    private BitmapDescriptor mBitmapDes;

    public DrawMapLinesImpl(BaiduMap baiduMap)
    {
        this.mBaiduMap = baiduMap;
    }

    /**
     * With no map set, drawMapLines always returns false.
     */
    public DrawMapLinesImpl()
    {
    }

    /**
     * 清除行程
     */
    public void clearRoutes()
    {
        mLatList.clear();
    }

    /**
     * 往行程中添加位置，行程至少需要两个位置
     */
    public boolean addToRoute(LatLng latLng)
    {
        // Returns true only for an appended point after the first, so the very first point yields
        // false.
        boolean add = false;
        if (latLng != null)
        {
            if (mLatList.isEmpty())
            {
                mLatList.add(latLng);
            } else
            {
                // Thinning runs before the distance check, e.g. 1000 points keep odd indices
                // 1..999, leaving 500, where the newest survives but the start point is dropped.
                checkIfNeedRemoveEvenLat();
                LatLng lastLat = mLatList.get(mLatList.size() - 1);
                if (DistanceUtil.getDistance(latLng, lastLat) < 0.1)
                {
                    LogU.d("Route", "distance change ingore");
                } else
                {
                    mLatList.add(latLng);
                    add = true;
                }
            }
        }

        return add;
    }

    private void checkIfNeedRemoveEvenLat()
    {
        if (mLatList != null && mLatList.size() >= 1000)
        {
            // 从后往前删除，避免删除后下标偏移
            for (int i = mLatList.size() - 1; i >= 0; i--)
            {
                if (i % 2 == 0)
                {
                    mLatList.remove(i);
                }
            }
        }
    }

    /**
     * 绘制行程轨迹
     */
    public boolean drawMapLines()
    {
        boolean result = false;
        // A polyline needs at least two points, so fewer points draw nothing and return false.
        if (mBaiduMap != null && mLatList != null && mLatList.size() >= 2)
        {
            // 添加线路
            PolylineOptions ooPolyline = new PolylineOptions()
                    .width(10)
                    .color(0xAA00C1FC)
                    .points(mLatList);
            // Each call adds a new overlay, and earlier overlays are not removed here.
            mBaiduMap.addOverlay(ooPolyline);
            result = true;
        }

        return result;
    }
}
