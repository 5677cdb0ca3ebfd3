/*
 * Base for route planners: each instance creates its own Baidu RoutePlanSearch, and subclasses
 * implement planning between two coordinates.
 */
package top.talvenia.tourist.model.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.RoutePlanSearch;

/**
 * 路径规划抽象基类
 */

public abstract class BaseRoutePlan {

    protected RoutePlanSearch mSearch = RoutePlanSearch.newInstance();

    public RoutePlanSearch getSearch() {
        return mSearch;
    }

    public abstract void startRoutePlan(LatLng startPoint, LatLng endPoint);
}
