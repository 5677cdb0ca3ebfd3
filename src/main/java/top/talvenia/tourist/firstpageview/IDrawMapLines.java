package top.talvenia.tourist.firstpageview;

import com.baidu.mapapi.model.LatLng;

/**
 * 绘制行程路线
 */
public interface IDrawMapLines
{
    /**
     * 往行程中添加点
     */
    boolean addToRoute(LatLng latLng);

    /**
     * 绘制轨迹
     */
    boolean drawMapLines();
}
