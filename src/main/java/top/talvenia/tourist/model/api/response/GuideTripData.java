/*
 * One page of a guide's trips: the trip entries plus a total count stored apart from the list,
 * carried by GuidePostInfoResponse.
 */
package top.talvenia.tourist.model.api.response;

import java.util.List;

/**
 * 每个导游的行程的
 *
 */
public class GuideTripData {
    private List<TripDetailData> trips;
    /**
     * The total is stored as received and may differ from trips.size(); nothing here checks the
     * two.
     */
    private int total;

    public List<TripDetailData> getTrips() {
        return trips;
    }

    public void setTrips(List<TripDetailData> trips) {
        this.trips = trips;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
