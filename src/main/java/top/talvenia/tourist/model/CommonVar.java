/*
 * Holds process-wide values in one lazily created instance: coordinates, city and province
 * selections, user id, login version, the AES key and version, a ticket, the city list with a
 * name-keyed lookup, and sidebar tag info. setCommonVar copies location and city fields from
 * another instance into the shared one, but only while no current city has been set. The list
 * setters copy the given contents into their own collections, while the getters return those live
 * collections.
 */
package top.talvenia.tourist.model;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import top.talvenia.tourist.model.api.response.CirclePageResponse.LocationResponse;
import top.talvenia.tourist.model.api.response.SlideBarConfigResponse;
import top.talvenia.tourist.utils.SettingUtil;

/**
 * @Description: 各种常量信息的保存与调用
 */
public class CommonVar implements Serializable {
    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static CommonVar mCV = null;

    /**纬度*/
    private double lat;
    /**经度*/
    private double lon;
    private String AesKey;
    private int AesKeyVer;
    private String ticket;

    private String userId;
    /**
     * Stays -1 until setLoginVersion is called.
     */
    private int loginVersion = -1;


    private String currentCity;
    /**地图中心点城市ID*/
    private String currentMapCityId;
    /**地图中心点城市名称*/
    private String currentMapCity;
    private String currentLocalServiceCity;
    private String currentProvince;
    private String currentSelectCity;

    /**
     * Kept in step with cityMap only through setCityList; editing the returned list directly
     * leaves the map unchanged.
     */
    private List<LocationResponse.Data> cityList = new ArrayList<LocationResponse.Data>();
    /**
     * Keyed by placename; rebuilt from scratch on every setCityList call.
     */
    private Map<String,LocationResponse.Data> cityMap = new HashMap<String, LocationResponse.Data>();

    private List<SlideBarConfigResponse.TagInfo> mTagInfo = new ArrayList<SlideBarConfigResponse.TagInfo>();

    /**
     * The method is synchronized on the class, so only one thread runs the check at a time; the
     * inner block locks the same monitor again.
     */
    public synchronized static CommonVar getInstance() {
        if (mCV == null) {
            synchronized (CommonVar.class) {
                if (mCV == null) {
                    mCV = new CommonVar();
                }
            }
        }
        return mCV;
    }

    /**
     * Runs the copy only when the shared current city is null, so once a city is set, later calls
     * change nothing. Ticket, AES key and version, login version and tag info are not copied. The
     * user id comes from SettingUtil rather than from cv. cv must be non-null when the copy runs.
     */
    public synchronized static void setCommonVar(CommonVar cv, Context context){
        Log.i("lvbin", "setCommonVar");
        if(getInstance().getCurrentCity()==null){
            Log.i("lvbin", "setCommonVar real");
            getInstance().setCurrentMapCityId(cv.getCurrentMapCityId());
            getInstance().setCurrentMapCity(cv.getCurrentMapCity());
            getInstance().setCityList(cv.getCityList());
            getInstance().setCurrentCity(cv.getCurrentCity());
            getInstance().setCurrentProvince(cv.getCurrentProvince());
            getInstance().setCurrentLocalServiceCity(cv.getCurrentLocalServiceCity());
            getInstance().setCurrentSelectCity(cv.getCurrentSelectCity());
            getInstance().setLat(cv.getLat());
            getInstance().setLon(cv.getLon());
            getInstance().setUserId(SettingUtil.getUserId(context));
        }
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getAesKey() {
        return AesKey;
    }

    public void setAesKey(String aesKey) {
        AesKey = aesKey;
    }

    public int getAesKeyVer() {
        return AesKeyVer;
    }

    public void setAesKeyVer(int aesKeyVer) {
        AesKeyVer = aesKeyVer;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCurrentLocalServiceCity() {
        return currentLocalServiceCity;
    }

    public void setCurrentLocalServiceCity(String currentLocalServiceCity) {
        this.currentLocalServiceCity = currentLocalServiceCity;
    }

    public String getCurrentCity() {
        return currentCity;
    }

    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
    }

    public String getCurrentMapCityId() {
        return currentMapCityId;
    }

    public void setCurrentMapCityId(String currentMapCityId) {
        this.currentMapCityId = currentMapCityId;
    }

    public String getCurrentMapCity() {
        return currentMapCity;
    }

    public void setCurrentMapCity(String currentMapCity) {
        this.currentMapCity = currentMapCity;
    }

    public String getCurrentProvince() {
        return currentProvince;
    }

    public void setCurrentProvince(String currentProvince) {
        this.currentProvince = currentProvince;
    }

    /**
     * Returns the internal list itself, so callers' changes affect the shared state.
     */
    public List<LocationResponse.Data> getCityList() {
        return cityList;
    }

    public Map<String, LocationResponse.Data> getCityMap() {
        return cityMap;
    }

    /**
     * Clears the map before refilling it. With duplicate placenames the last entry wins in the map
     * while the list keeps all of them. A null argument throws at cityList.size() after the map
     * has already been cleared.
     */
    public void setCityList(List<LocationResponse.Data> cityList) {
        cityMap.clear();
        for(int i=0;i<cityList.size();i++){
            cityMap.put(cityList.get(i).getPlacename(),cityList.get(i));
        }
        this.cityList.clear();
        this.cityList.addAll(cityList);

    }

    public String getCurrentSelectCity() {
        return currentSelectCity;
    }

    public void setCurrentSelectCity(String currentSelectCity) {
        this.currentSelectCity = currentSelectCity;
    }

    public int getLoginVersion() {
        return loginVersion;
    }

    public void setLoginVersion(int loginVersion) {
        this.loginVersion = loginVersion;
    }

    public List<SlideBarConfigResponse.TagInfo> getTagInfo() {
        return mTagInfo;
    }

    /**
     * Replaces the stored contents with the given list's elements; the caller's list is not kept.
     */
    public void setTagInfo(List<SlideBarConfigResponse.TagInfo> tagInfo) {
        mTagInfo.clear();
        mTagInfo.addAll(tagInfo);
    }
}
