// Stand-in for the Baidu map SDK's RoutePlanSearch: the project only creates one through
// newInstance and issues no search, so it holds nothing.
package com.baidu.mapapi.search.route;

public class RoutePlanSearch {

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }
}
