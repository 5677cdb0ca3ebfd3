/*
 * Robolectric shadow that replaces Geocoder with a lookup over four fixed cities. Reverse lookups
 * return the city nearest the fix but keep the fix's own coordinates. Name lookups match by
 * substring in either direction and return each matching city at its centre. The listener variants
 * call the synchronous ones and deliver on the caller's thread; maxResults is not used.
 */
package top.talvenia.tourist;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder for the launcher and the tests (register with {@code @Config(shadows = ShadowCityGeocoder.class)}):
 * answers from the cities of the stub server's places (stubs/server/data.json) with their province and centre.
 * A fix gets the nearest city; a name gets the centre of the city it names.
 */
@Implements(Geocoder.class)
public class ShadowCityGeocoder {

    /** name, province, latitude, longitude */
    static final Object[][] CITIES = {
            {"北京", "北京市", 39.9042, 116.4074},
            {"上海", "上海市", 31.2304, 121.4737},
            {"杭州", "浙江省", 30.2741, 120.1551},
            {"西安", "陕西省", 34.3416, 108.9398},
    };

    @Implementation
    protected static boolean isPresent() {
        // Reports a geocoder as available, so callers that check first go on to use it.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Object[] nearest = null;
        double best = Double.MAX_VALUE;
        for (Object[] city : CITIES) {
            double dLat = latitude - (Double) city[2];
            // Longitude gaps are scaled by cos(latitude) so east and north distances compare
            // fairly, e.g. at 39.9° a 1° gap counts as about 0.77; squared distances are enough to
            // compare.
            double dLng = (longitude - (Double) city[3]) * Math.cos(Math.toRadians(latitude));
            if (dLat * dLat + dLng * dLng < best) {
                best = dLat * dLat + dLng * dLng;
                nearest = city;
            }
        }
        // One address for the nearest city, carrying the asked coordinates rather than the city
        // centre.
        return Collections.singletonList(address(nearest, latitude, longitude));
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Object[] city : CITIES) {
            String name = (String) city[0];
            // A null or empty name matches nothing; otherwise either string containing the other
            // counts, so several cities can match.
            if (locationName != null && !locationName.isEmpty()
                    && (locationName.contains(name) || name.contains(locationName))) {
                found.add(address(city, (Double) city[2], (Double) city[3]));
            }
        }
        return found;
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        // The result is delivered synchronously, before this method returns.
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
    }

    @Implementation
    protected void getFromLocationName(String locationName, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocationName(locationName, maxResults));
    }

    private static Address address(Object[] city, double latitude, double longitude) {
        Address a = new Address(Locale.CHINA);
        a.setCountryCode("CN");
        a.setCountryName("中国");
        a.setAdminArea((String) city[1]);
        a.setLocality(city[0] + "市");
        a.setFeatureName((String) city[0]);
        // The address line is the province alone when it equals the locality, e.g. 北京市, otherwise
        // province plus city, e.g. 浙江省杭州市.
        a.setAddressLine(0, city[1].equals(a.getLocality()) ? a.getLocality() : city[1] + a.getLocality());
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        return a;
    }
}
