/*
 * Builds request URLs for the backend service and for a reverse-geocode lookup. Each public method
 * pairs one fixed path constant with either fillParamForGetMethod, which prefixes the base URL and
 * appends the map as a query string, or fillParamForPostMethod, which only prefixes the base URL.
 * The selmelix.baseUrl and selmelix.geoUrl system properties override the base and geocode URLs,
 * and they are read on every call. No state is kept between calls, so methods may run in any
 * order.
 */
package cn.selmelix.selmelix.Utils.Managers.HttpManager;

import java.util.Map;

/**
 * URL路径以及GET方法和POST方法拼接
 */
public class UrlManager {

    /**
     * This default ends in a slash, so every relative path below starts without one.
     */
    private static final String baseURL = "https://api.example:89/";

    /**
     * Paths used for GET end in "?" so that parameters can follow directly. With an empty map, the
     * URL ends in a bare "?".
     */
    private static final String kGetHistoryPm25Path = "AbleCloudService/api/HistoryPm25/GetHistoryPm25?";
    /**
     * This URL is absolute and goes only through fillCityByGeoParamForGetMethod, never through
     * getBaseURL.
     */
    private static final String kGetCityPath = "https://restapi.amap.com/v3/geocode/regeo?";
    /**
     * The query is already complete here, and this path is used only with fillParamForPostMethod,
     * so no further parameters are appended.
     */
    private static final String kGetSearchNearCityPath = "AbleCloudService/HtmlClient/Device/api/BoundDeviceInfo/SearchDeviceOtherArea" +
            "?token=YOUR_API_TOKEN";
    private static final String kSearchStationByAreaPath = "AbleCloudService/Pm25INCity/api/Pm25CityStation/SearchStationByArea?";
    private static final String kSearchOutdoorPMInfoPath = "AbleCloudService/AppService/api/CustomerInfoApi/GetOutdoorInfoByAreaAndStation?";
    private static final String kUpdateCustomerAreaStationInfoPath = "AbleCloudService/AppService/api/CustomerInfoApi/UpdateCustomerAreaStationInfo?";
    private static final String kSearchCustomerAreaStationInfo = "AbleCloudService/DB/AirWe/api/CustomerInfo/SearchCustomerAreaStationInfo?";

    private static final String kGetAllDeviceTypePath = "AbleCloudService/AppService/api/CustomerInfoApi/GetAllDeviceFanType?";
    private static final String kGetDevicesPath = "AbleCloudService/AppService/api/CustomerInfoApi/GetAllAbleDevices?";
    private static final String kGetDeviceDetailPath = "AbleCloudService/AppService/api/CustomerInfoApi/GetSingleDevice?";

    private static final String kRenamePath = "AbleCloudService/Able/api/SendToDevice/ModifyDeviceNameGizwits?";
    private static final String kChangeHotStatePath = "AbleCloudService/Able/api/SendToDevice/OpenClosePtc?";
    private static final String kChangeLightStatusPath = "AbleCloudService/Able/api/SendToDevice/OpenCloseLed?";
    private static final String kChangeScreenLightStatusPath = "AbleCloudService/Able/api/SendToDevice/ModifyDeviceScreen?";
    private static final String kChangeWindPath = "AbleCloudService/Able/api/SendToDevice/SetDeivecSpeedGis?";
    private static final String kFanSwitchPath = "AbleCloudService/Able/api/SendToDevice/OpenAndCloseFan?";
    private static final String kSleepStatusPath = "AbleCloudService/Able/api/SendToDevice/SleepDevice?";

    private static final String kSearchUserDetailInfo = "AbleCloudService/AppService/api/CustomerInfoApi/SearchCustomerInfo?";
    private static final String kSaveUserInfo = "AbleCloudService/AppService/api/CustomerInfoApi/SaveUserInfo?";

    /**
     * Like the near-search path, this carries its own query and only gets the base URL in front.
     */
    private static final String kLoginPath = "ApiServer/Login/api/LoginServer/BindOpenIdJd?token=YOUR_API_TOKEN";
    private static final String kCheckIsDeviceBound = "AbleCloudService/AppService/api/CustomerInfoApi/IsDeviceBound?";
    private static final String kInsertDeviceBound = "AbleCloudService/AppService/api/CustomerInfoApi/InsertDeviceBound?";
    private static final String kNewDeviceRegister = "AbleCloudService/AppService/api/CustomerInfoApi/ReBindingDevice?";

    private static final String kSearchUserDetailAddress = "AbleCloudService/AppService/api/CustomerInfoApi/SearchDefaultAddress?";

    private static final String kUpdateUserInfo = "AbleCloudService/AppService/api/CustomerInfoApi/UpdateBoundDeviceAddressArea?";


    private static final String kShareCode = "AbleCloudService/AppService/api/CustomerInfoApi/BindShareDevice?";

    private static final String kGetShareCode = "AbleCloudService/AppService/api/CustomerInfoApi/GetShareCode?";

    private static final String kDeleteCustomerShareInfoPath = "AbleCloudService/AppService/api/CustomerInfoApi/DeleteCustomerShareInfo?";

    private static final String kSearchShareLevelPath = "AbleCloudService/AppService/api/CustomerInfoApi/SearchShareLevel?";

    private static final String kSearchSharedUserPath = "AbleCloudService/AppService/api/CustomerInfoApi/SearchCustomerShareInfo?";


    /**
     * Plain concatenation with no separator added. The property is read on each call, so changing
     * it at runtime affects every URL built afterwards.
     */
    private String getBaseURL(String url) {
        return System.getProperty("selmelix.baseUrl", baseURL) + url;
    }
    /**
     * Each GET builder appends the map entries in the map's own iteration order.
     */
    public String getShareCode(Map<String, String> params){
        return fillParamForGetMethod(kGetShareCode, params);
    }
    public String bindShareDevice(Map<String, String> params){
        return fillParamForGetMethod(kShareCode, params);
    }
    public String deleteCustomerShareInfo(Map<String, String> params){
        return fillParamForGetMethod(kDeleteCustomerShareInfoPath, params);
    }
    public String searchShareLevel(Map<String, String> params){
        return fillParamForGetMethod(kSearchShareLevelPath, params);
    }
    public String searchSharedUser(Map<String, String> params){
        return fillParamForGetMethod(kSearchSharedUserPath, params);
    }


    /**
     * Returns only the base plus the path; no map is taken, so nothing more is placed in the URL.
     */
    public String loginPath() {
        return fillParamForPostMethod(kLoginPath);
    }

    public String checkIsDeviceBoundPath(Map<String, String> params) {
        return fillParamForGetMethod(kCheckIsDeviceBound, params);
    }

    public String insertDeviceBoundPath(Map<String, String> params) {
        return fillParamForGetMethod(kInsertDeviceBound, params);
    }

    public String newDeviceRegisterPath(Map<String, String> params) {
        return fillParamForGetMethod(kNewDeviceRegister, params);
    }

    public String searchUserDetailAddressPath(Map<String, String> params) {
        return fillParamForGetMethod(kSearchUserDetailAddress, params);
    }
    public String updateUserInfoPath(Map<String, String> params) {
        return fillParamForGetMethod(kUpdateUserInfo, params);
    }


    public String searchUserDetailInfoPath(Map<String, String> params) {
        return fillParamForGetMethod(kSearchUserDetailInfo, params);
    }

    public String saveUserInfoPath(Map<String, String> params) {
        return fillParamForGetMethod(kSaveUserInfo, params);
    }

    public String renamePath(Map<String, String> params) {
        return fillParamForGetMethod(kRenamePath, params);
    }

    public String changeHotStatePath(Map<String, String> params) {
        return fillParamForGetMethod(kChangeHotStatePath, params);
    }

    public String changeLightStatusPath(Map<String, String> params) {
        return fillParamForGetMethod(kChangeLightStatusPath, params);
    }

    public String changeScreenLightStatusPath(Map<String, String> params) {
        return fillParamForGetMethod(kChangeScreenLightStatusPath, params);
    }

    public String changeWindStatusPath(Map<String, String> params) {
        return fillParamForGetMethod(kChangeWindPath, params);
    }

    public String switchWindStatusPath(Map<String, String> params) {
        return fillParamForGetMethod(kFanSwitchPath, params);
    }

    public String sleepStatusPath(Map<String, String> params) {
        return fillParamForGetMethod(kSleepStatusPath, params);
    }

    public String getHistoryUrl(Map<String, String> params) {
        return fillParamForGetMethod(kGetHistoryPm25Path, params);

    }

    public String getCityUrl(Map<String, String> params) {
        // The property replaces the whole absolute URL. The replacement should end in "?" or "&",
        // because the pairs are appended directly after it.
        return fillCityByGeoParamForGetMethod(System.getProperty("selmelix.geoUrl", kGetCityPath), params);
    }
    public String getStationUrl(Map<String, String> params){
        return fillParamForGetMethod(kSearchStationByAreaPath, params);
    }
    /**
     * Same shape as loginPath: base URL plus a path that already holds its query.
     */
    public String getSearchNear(){
        return fillParamForPostMethod(kGetSearchNearCityPath);
    }
    public String getPMInfoUrl(Map<String,String> params){
        return fillParamForGetMethod(kSearchOutdoorPMInfoPath, params);
    }
    public String updateCustomerAreaStation(Map<String,String> params){
        return fillParamForGetMethod(kUpdateCustomerAreaStationInfoPath, params);
    }
    public String searchCustomerAreaStationInfo(Map<String,String> params){
        return fillParamForGetMethod(kSearchCustomerAreaStationInfo,params);
    }
    public String getDeviceType(Map<String,String> params){
        return fillParamForGetMethod(kGetAllDeviceTypePath,params);
    }
    public String getDevices(Map<String,String> params){
        return fillParamForGetMethod(kGetDevicesPath,params);
    }
    public String getGizDeviceDetail(Map<String, String> params){

        return fillParamForGetMethod(kGetDeviceDetailPath,params);

    }

    // the geocode URL is absolute, so the base URL is not prepended
    private String fillCityByGeoParamForGetMethod(String url, Map<String, String> params) {
        // The counter puts "&" only between pairs. For example, {key=a, location=b} gives
        // "...regeo?key=a&location=b".
        int i = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (i != 0) {
                url += "&";
            }
            url += entry.getKey();
            url += "=";
            // Keys and values are appended as given, without URL encoding, so a value containing
            // "&" or a space passes through unchanged.
            url += entry.getValue();
            i++;
        }
        return url;
    }

    private String fillParamForGetMethod(String url, Map<String, String> params) {
        // Builds the same query format as the geocode method, but starts from the base URL. For
        // example, the device-list path with {openId=x} gives the base followed by
        // "AbleCloudService/AppService/api/CustomerInfoApi/GetAllAbleDevices?openId=x".
        StringBuilder stringBuilder = new StringBuilder(getBaseURL(url));
        int i = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (i != 0) {
                stringBuilder.append("&");
            }
            stringBuilder.append(entry.getKey());
            stringBuilder.append("=");
            stringBuilder.append(entry.getValue());
            i++;
        }
        return stringBuilder.toString();
    }

    private String fillParamForPostMethod(String url) {
        // Used for paths whose data travels outside the query, or whose query is fixed in the
        // constant.
        return getBaseURL(url);
    }
}
