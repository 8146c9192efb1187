/*
 * Sends the app's network calls for fans, air-quality data, user profiles and device sharing, and
 * returns each result through one stored callback object. Most request methods follow the same
 * path: they put query values into a map (usually with the shared token), let UrlManager build the
 * address, and wrap a Volley request whose success handler packs the parsed body into a
 * ServiceResponse subclass. The request then goes on the NetworkManager singleton's queue. The
 * nearby-city search and login send a JSON body instead of a query map. Results arrive
 * asynchronously and go to whatever listener is stored at that moment, so setResponseListener must
 * be called before any request completes.
 */
package cn.selmelix.selmelix.DataAccess;

import cn.selmelix.selmelix.Models.ArrayServiceResponse;
import cn.selmelix.selmelix.Models.BooleanServiceResponse;
import cn.selmelix.selmelix.Models.CustomerAreaStationInfo;
import cn.selmelix.selmelix.Models.CustomerAreaStationInfoServiceResponse;
import cn.selmelix.selmelix.Models.DeviceMainParamServiceResponse;
import cn.selmelix.selmelix.Models.DeviceModelForListServiceResponse;
import cn.selmelix.selmelix.Models.FanType;
import cn.selmelix.selmelix.Models.FanTypesServiceResponse;
import cn.selmelix.selmelix.Models.GeoServiceResponse;
import cn.selmelix.selmelix.Models.GizDeviceInfoGeneral;
import cn.selmelix.selmelix.Models.GizDeviceInfoGeneralServiceResponse;
import cn.selmelix.selmelix.Models.HistoryPm;
import cn.selmelix.selmelix.Models.HistoryServiceResponse;
import cn.selmelix.selmelix.Models.NearCities;
import cn.selmelix.selmelix.Models.SharedUser;
import cn.selmelix.selmelix.Models.Station;
import cn.selmelix.selmelix.Models.StationServiceResponse;
import cn.selmelix.selmelix.Models.StringServiceResponse;
import cn.selmelix.selmelix.Models.UserDevicesGeneral;
import cn.selmelix.selmelix.Models.Weather;
import cn.selmelix.selmelix.Models.WeatherServiceResponse;
import cn.selmelix.selmelix.Utils.BaseUtils.CommonUtility;
import cn.selmelix.selmelix.Utils.Managers.HttpManager.GsonRequest;
import cn.selmelix.selmelix.Utils.Managers.HttpManager.JsonBooleanRequest;
import cn.selmelix.selmelix.Utils.Managers.HttpManager.NetworkListener;
import cn.selmelix.selmelix.Utils.Managers.HttpManager.NetworkManager;
import cn.selmelix.selmelix.Utils.Managers.HttpManager.UrlManager;
import cn.selmelix.selmelix.Utils.Managers.HttpManager.VolleyErrorExt;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance can have several calls in flight at once. The only state those calls share is the
 * stored listener and the token, so every pending call of an instance reports to the same
 * listener. The listener tells the results apart by their ServiceResponse subclass.
 */
public class DeviceDataService {

    /**
     * No request method here reads or writes this field. executeForGetGizDeviceDetail has a
     * parameter with the same name that shadows it, so that method's index never reaches this
     * field.
     */
    public int index;
    /**
     * Every call that builds a parameter map for the app server adds this as the "token" query
     * value. The reverse-geocoding call, the nearby-city search and login do not send it.
     */
    private String token = "YOUR_API_TOKEN";
    /**
     * Receives all success and failure callbacks in this class. The callbacks read this field when
     * the response arrives, not when the request is made. It must therefore be non-null by then,
     * or delivery throws a NullPointerException on the response thread.
     */
    ResponseListener _responseListener;
    /**
     * The request callbacks in this class deliver to _responseListener, not to this field. Setting
     * only this one does not route any result.
     */
    ResponseListener _extraResponseListener;

    /*
    输入:   ResponseListener responseObj
    -----------------------------------
    设置监听
     */
    public void setResponseListener(ResponseListener responseObj) {

        // Replacing the listener while requests are pending also redirects their results. A reply
        // to an earlier call lands on the listener set most recently, because the anonymous
        // handlers read the field at delivery time.
        this._responseListener = responseObj;
    }

    /*
    输入:   ResponseListener responseObj
    -----------------------------------
    设置监听
    */
    public void setExtraResponseListener(ResponseListener responseObj) {

        this._extraResponseListener = responseObj;
    }

    /*
    输入:
    location: 经纬度字符串
    -----------------------------------
    功能:
    根据经纬度查询城市信息
     */
    public void executeForCityInfoByGeo(String location) {

        // Reverse geocoding goes straight to the map service with its own key, not to the SelmeLix
        // server, and sends no token. location is passed through unchanged.
        HashMap<String, String> param = new HashMap<>();
        // These are fixed query options for the map service. The parser below reads only
        // regeocode.addressComponent.city and, as a fallback, province. Any change to these
        // options must keep those fields in the reply, or every lookup yields a null or empty
        // city.
        param.put("key", "YOUR_AMAP_API_KEY");
        param.put("location", location);
        param.put("radius", "1");
        param.put("extensions", "all");
        param.put("batch", "false");
        param.put("roadlevel", "0");

        UrlManager urlManager = new UrlManager();
        // The map is handed to getCityUrl, which returns the full request address. Nothing is
        // added to the map after this point.
        String url = urlManager.getCityUrl(param);

        // With a null body, Volley's JsonObjectRequest sends a GET. The reply stays a raw
        // JSONObject and is walked by hand below instead of being mapped through Gson.
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // cityName starts as null and stays null if any lookup fails. The response
                        // is still delivered in that case, so the listener receives a
                        // GeoServiceResponse with a null result, not an error callback.
                        String cityName = null;
                        JSONObject regeocodeObj;
                        try {
                            // A reply with no regeocode object counts as a failed lookup. The
                            // exception is only logged, the address parsing is skipped, and a null
                            // result follows.
                            regeocodeObj = response.getJSONObject("regeocode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            regeocodeObj = null;
                        }

                        if (regeocodeObj != null) {
                            try {
                                JSONObject addressComponentObj = regeocodeObj.getJSONObject("addressComponent");
                                try {
                                    cityName = addressComponentObj.getString("city");
                                    // The city value can arrive blank or as an empty JSON array,
                                    // which getString renders as the text "[]". Any of these four
                                    // forms counts as "no city". Example: city "[]" with province
                                    // "P" gives cityName "P". A city of "C" is used as is.
                                    if (cityName.equals("[]") || cityName.equals("")
                                            || cityName.equals(" ") || cityName.equals("[ ]")) {
                                        // If province is also missing, getString throws and the
                                        // inner catch logs it. cityName then keeps the
                                        // empty-looking value it already had, for example "[]",
                                        // and that value is delivered as the result.
                                        cityName = addressComponentObj.getString("province");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        GeoServiceResponse geoResponse = new GeoServiceResponse();
                        geoResponse.result = cityName;
                        // Delivery runs on every successful HTTP reply, whatever the parsing above
                        // produced.
                        _responseListener.response(geoResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport and HTTP failures skip the parsing entirely and reach the listener
                // unchanged.
                _responseListener.errorResponse(error);
            }
        });

        // The request is queued on the shared singleton. This method returns before either
        // callback can run.
        NetworkManager.getInstance().sendRequest(request);
    }

    /*
    输入:
    area    : 城市名
    openId  : 用户openId
    physicalDeviceId: 风扇pId号
    -----------------------------------
    功能:
    从AirBurg服务器获取风扇的历史数据
     */
    public void executeForHistory(String area, String openId, String physicalDeviceId) {

        // Each call builds its own map and UrlManager. Nothing from an earlier request carries
        // over except the token field.
        HashMap<String, String> param = new HashMap<>();
        param.put("area", area);
        param.put("openId", openId);
        param.put("physicalDeviceId", physicalDeviceId);
        param.put("token", token);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.getHistoryUrl(param);

        // The anonymous TypeToken subclass keeps the target type available at runtime. GsonRequest
        // gets the exact class to build from the reply body.
        Type type = new TypeToken<HistoryPm>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<HistoryPm>() {
            @Override
            public void onResponse(HistoryPm response) {
                HistoryServiceResponse historyResponse = new HistoryServiceResponse();
                // Only the objects field of the parsed HistoryPm reaches the listener. Any other
                // fields in the reply are dropped here.
                historyResponse.result = response.objects;
                _responseListener.response(historyResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });
        NetworkManager.getInstance().sendRequest(request);
    }

    /*
   输入:
   area: 城市名
   -----------------------------------
   功能:
   获取该城市的监测站点
    */
    public void executeForAQIWithCity(String area) {

        HashMap<String, String> param = new HashMap<>();
        param.put("area", area);
        param.put("token", token);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.getStationUrl(param);

        // A List's element type is erased at runtime, so a plain List.class could not say that the
        // elements are Station. This TypeToken carries the full List<Station> type into the
        // request.
        Type type = new TypeToken<List<Station>>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<List<Station>>() {
            @Override
            public void onResponse(List<Station> response) {
                StationServiceResponse stationServiceResponse = new StationServiceResponse();
                // The list is forwarded whole and unfiltered, including when the city has no
                // stations.
                stationServiceResponse.response = response;
                _responseListener.response(stationServiceResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });

        NetworkManager.getInstance().sendRequest(request);
    }

    /*
    输入:
    area: 城市名
    station: 该城市对应的监测站点
    -----------------------------------
    功能:
    获取该城市的空气质量等信息
     */
    public void executeForGetWeather(String area, String station) {

        HashMap<String, String> param = new HashMap<>();
        param.put("area", area);
        // A null station is sent as an empty string, so the map never holds null under this key.
        // The other values in this method go in exactly as the caller passed them.
        param.put("station", station == null ? "" : station);
        param.put("token", token);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.getPMInfoUrl(param);

        // The body is parsed straight into Weather and handed over unchanged as
        // weatherResponse.weather.
        Type type = new TypeToken<Weather>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<Weather>() {
            @Override
            public void onResponse(Weather response) {
                WeatherServiceResponse weatherResponse = new WeatherServiceResponse();
                weatherResponse.weather = response;
                _responseListener.response(weatherResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });

        NetworkManager.getInstance().sendRequest(request);
    }

    /*
    输入:
    area: 城市
    openId: 用户openId
    stationCode: 监测站点编号
    positionName: 监测站点名称
    -----------------------------------
    功能:
    更新监测站点
     */

    public void executeForUpdateCustomerAreaStation(String area, String stationCode, String positionName, String openId) {

        HashMap<String, String> param = new HashMap<>();
        // Parameters arrive in the order area, stationCode, positionName, openId. All four go into
        // the map together with the token.
        param.put("area", area);
        param.put("stationCode", stationCode);
        param.put("positionName", positionName);
        param.put("openId", openId);
        param.put("token", token);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.updateCustomerAreaStation(param);

        // The reply is read as a plain String and turned into a BooleanServiceResponse. How that
        // text maps to success is decided inside the BooleanServiceResponse constructor. The same
        // pattern is used by every String-typed call below.
        Type type = new TypeToken<String>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<String>() {
            @Override
            public void onResponse(String response) {
                BooleanServiceResponse booleanResponse = new BooleanServiceResponse(response);
                _responseListener.response(booleanResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });

        NetworkManager.getInstance().sendRequest(request);
    }

    /*
    输入:
    cityName: 城市名称
    -----------------------------------
    功能:
    根据城市名查找附近的城市
     */
    public void executeForGetSearchNear(String cityName) {

        // The city name travels as a JSON body, not as a query value, and no token is added. If
        // put throws, the exception is only logged and the request is still sent with whatever the
        // body holds.
        JSONObject obj = new JSONObject();
        try {
            obj.put("cityName", cityName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UrlManager urlManager = new UrlManager();
        // getSearchNear takes no arguments, so the URL carries none of this request's data.
        String url = urlManager.getSearchNear();
        // A non-null body makes Volley's JsonObjectRequest send a POST instead of a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The JSONObject is turned back into text and parsed with Gson into
                        // NearCities. Only its areas field reaches the listener, inside an
                        // ArrayServiceResponse.
                        NearCities nearCities = new Gson().fromJson(response.toString(), NearCities.class);
                        ArrayServiceResponse arrayResponse = new ArrayServiceResponse();
                        arrayResponse.result = nearCities.areas;
                        _responseListener.response(arrayResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });

        NetworkManager.getInstance().sendRequest(request);
    }

    /*
    输入:
    openId:  SelmeLix openId
    -----------------------------------
    功能:
    获取用户的城市和站点信息
     */
    public void executeForSearchCustomerAreaStationInfo(String openId) {

        HashMap<String, String> param = new HashMap<>();
        // This lookup is keyed only by the user's openId. The stored city and station come back
        // together in one object.
        param.put("openId", openId);
        param.put("token", token);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.searchCustomerAreaStationInfo(param);

        Type type = new TypeToken<CustomerAreaStationInfo>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<CustomerAreaStationInfo>() {
            @Override
            public void onResponse(CustomerAreaStationInfo response) {
                CustomerAreaStationInfoServiceResponse craResponse =
                        new CustomerAreaStationInfoServiceResponse();
                // The parsed CustomerAreaStationInfo is passed on as is, with no field checks.
                craResponse.result = response;
                _responseListener.response(craResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });
        NetworkManager.getInstance().sendRequest(request);
    }

    /*
   输入:
   openId:  SelmeLix openId
   -----------------------------------
   功能:
   获取所有可用的风扇类型
    */
    public void executeForGetDeviceTypies(String openId) {
        // Fan types are requested per user, so openId is sent along with the token.
        HashMap<String, String> param = new HashMap<>();
        param.put("openId", openId);
        param.put("token", token);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.getDeviceType(param);

        // This is the same erasure issue as the station list: the TypeToken tells the request to
        // build FanType elements.
        Type type = new TypeToken<List<FanType>>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<List<FanType>>() {
            @Override
            public void onResponse(List<FanType> response) {
                FanTypesServiceResponse fanTypesServiceResponse = new FanTypesServiceResponse();
                // The complete list of types is forwarded in server order.
                fanTypesServiceResponse.result = response;
                _responseListener.response(fanTypesServiceResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });

        NetworkManager.getInstance().sendRequest(request);
    }

    /*
    输入:
    openId:  SelmeLix openId
    -----------------------------------
    功能:
    获取用户所有可用的风扇
     */
    public void executeForGetDevices(String openId) {

        HashMap<String, String> param = new HashMap<>();
        // Only openId and token identify the request. The server decides which devices count as
        // the user's.
        param.put("openId", openId);
        param.put("token", token);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.getDevices(param);

        Type type = new TypeToken<UserDevicesGeneral>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<UserDevicesGeneral>() {
            @Override
            public void onResponse(UserDevicesGeneral response) {
                DeviceModelForListServiceResponse deviceResponse = new DeviceModelForListServiceResponse();
                // Only the UserAllAbleDevices list is forwarded. The rest of the
                // UserDevicesGeneral wrapper stays here.
                deviceResponse.result = response.UserAllAbleDevices;
                _responseListener.response(deviceResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });

        NetworkManager.getInstance().sendRequest(request);
    }

    /*
    输入:
    openId:  SelmeLix openId
    physicalDeviceId: 风扇pId
    index : 风扇的顺序
    -----------------------------------
    功能:
    通过网络获取单个风扇的详情
     */
    public void executeForGetGizDeviceDetail(String openId, String deviceId,
                                             String physicalDeviceId, final int index) {

        // index is final because both callbacks below capture it. It is never sent to the server
        // and never stored in the class field of the same name.
        HashMap<String, String> param = new HashMap<>();
        param.put("openId", openId);
        param.put("deviceId", deviceId);
        param.put("physicalDeviceId", physicalDeviceId);
        param.put("token", token);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.getGizDeviceDetail(param);

        Type type = new TypeToken<GizDeviceInfoGeneral>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<GizDeviceInfoGeneral>() {
            @Override
            public void onResponse(GizDeviceInfoGeneral response) {
                GizDeviceInfoGeneralServiceResponse giDeviceInfoServiceResponse =
                        new GizDeviceInfoGeneralServiceResponse();
                giDeviceInfoServiceResponse.result = response;
                // index is echoed back so a caller that requests several devices at once can match
                // each reply to its slot, since replies can return in any order. Example: requests
                // for indexes 0, 1 and 2. If 2 answers first, the listener gets index 2 first and
                // can still place it correctly.
                giDeviceInfoServiceResponse.index = index;
                _responseListener.response(giDeviceInfoServiceResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is rebuilt as a VolleyErrorExt so it can carry index as well. The new
                // error is made from getMessage() alone, so anything else held by the original
                // VolleyError is not reachable through er.
                VolleyErrorExt er = new VolleyErrorExt(error.getMessage());
                er.index = index;
                _responseListener.errorResponse(er);
            }
        });

        NetworkManager.getInstance().sendRequest(request);
    }

    /*
    输入:
    openId:  SelmeLix openId
    physicalDeviceId: 风扇pId
    deviceId: 风扇deviceId
    sendData: 要发送给风扇的数据
    -----------------------------------
    功能:
    更改风扇是否开启加热
     */
    public void executeForChangeHotState(String openId, String deviceId,
                                         String physicalDeviceId, String sendData) {
        HashMap<String, String> param = new HashMap<>();
        param.put("openId", openId);
        param.put("deviceId", deviceId);
        param.put("physicalDeviceId", physicalDeviceId);
        // sendData is put into the map unchanged; this method does not check its contents or
        // encoding.
        param.put("sendData", sendData);
        param.put("token", token);

        UrlManager urlManager = new UrlManager();
        // The address comes from changeHotStatePath. The reply follows the same
        // String-to-BooleanServiceResponse path as the other control calls.
        String url = urlManager.changeHotStatePath(param);

        Type type = new TypeToken<String>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<String>() {
            @Override
            public void onResponse(String response) {
                BooleanServiceResponse booleanResponse = new BooleanServiceResponse(response);
                _responseListener.response(booleanResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });

        NetworkManager.getInstance().sendRequest(request);
    }

    /*
    输入:
    openId:  SelmeLix openId
    physicalDeviceId: 风扇pId
    deviceId: 风扇deviceId
    sendData: 要发送给风扇的数据
    -----------------------------------
    功能:
    更改风扇灯光状态
    */
    public void executeForChangeLightStatus(String openId, String deviceId,
                                            String physicalDeviceId, String sendData) {
        HashMap<String, String> param = new HashMap<>();
        param.put("openId", openId);
        param.put("deviceId", deviceId);
        param.put("physicalDeviceId", physicalDeviceId);
        // This takes the same four values and key names as the heating call; only the UrlManager
        // path differs.
        param.put("sendData", sendData);
        param.put("token", token);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.changeLightStatusPath(param);

        Type type = new TypeToken<String>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<String>() {
            @Override
            public void onResponse(String response) {
                BooleanServiceResponse booleanResponse = new BooleanServiceResponse(response);
                _responseListener.response(booleanResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });

        NetworkManager.getInstance().sendRequest(request);
    }

    /*
    输入:
    openId:  SelmeLix openId
    physicalDeviceId: 风扇pId
    deviceId: 风扇deviceId
    sendData: 要发送给风扇的数据
    productKey: key
    -----------------------------------
    功能:
    更改风扇屏幕状态
     */
    public void executeForChangeScreenLightStatus(String openId, String deviceId,
                                            String physicalDeviceId, String sendData,
                                            String productKey) {
        HashMap<String, String> param = new HashMap<>();
        param.put("openId", openId);
        // Device ids go under the keys did and pId here. The other fan-control calls use deviceId
        // and physicalDeviceId for the same values, so changing a key name changes what the server
        // receives.
        param.put("did", deviceId);
        param.put("pId", physicalDeviceId);
        param.put("sendData", sendData);
        param.put("token", token);
        // isOpen is sent as "0" on every call of this method. Besides the ids and product key,
        // only sendData varies with the caller's input.
        param.put("isOpen", "0");
        param.put("productKey", productKey);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.changeScreenLightStatusPath(param);

        Type type = new TypeToken<String>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<String>() {
            @Override
            public void onResponse(String response) {
                BooleanServiceResponse booleanResponse = new BooleanServiceResponse(response);
                _responseListener.response(booleanResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });

        NetworkManager.getInstance().sendRequest(request);
    }

    /*
    输入:
    openId:  SelmeLix openId
    physicalDeviceId: 风扇pId
    deviceId: 风扇deviceId
    maxSpeed: 风扇最大转速
    minSpeed: 风扇最小转速
    sendData: 要发送给风扇的数据
    dtype: 风速类型
    -----------------------------------
    功能:
    更改风扇风速类型和风速
     */
    public void executeForChangeWindStatus(String openId, String deviceId,
                                           String physicalDeviceId, String sendData,
                                           String maxSpeed, String minSpeed, String dtype) {
        HashMap<String, String> param = new HashMap<>();
        param.put("token", token);
        param.put("deviceId", deviceId);
        param.put("openId", openId);
        param.put("sendData", sendData);
        // maxSpeed and minSpeed are strings passed on without range or order checks. The server
        // receives exactly what the caller built, even if min is larger than max.
        param.put("maxSpeed", maxSpeed);
        param.put("minSpeed", minSpeed);
        param.put("physicalDeviceId", physicalDeviceId);
        // dtype is sent alongside the speeds in the same request, so speed type and speed change
        // together in one call.
        param.put("dtype", dtype);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.changeWindStatusPath(param);

        Type type = new TypeToken<String>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<String>() {
            @Override
            public void onResponse(String response) {
                BooleanServiceResponse booleanResponse = new BooleanServiceResponse(response);
                _responseListener.response(booleanResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });

        NetworkManager.getInstance().sendRequest(request);
    }

    /*
    输入:
    openId:  SelmeLix openId
    physicalDeviceId: 风扇pId
    deviceId: 风扇deviceId
    switchIsOn: 开关状态
    -----------------------------------
    功能:
    打开或关闭风扇
     */
    public void executeForSwitchWindStatus(String openId, String deviceId,
                                           String physicalDeviceId, boolean switchIsOn) {
        HashMap<String, String> param = new HashMap<>();
        param.put("token", token);
        param.put("deviceId", deviceId);
        param.put("openId", openId);
        // The boolean switch state becomes the literal text "true" or "false". Unlike other calls,
        // no sendData is sent here.
        param.put("isOpen", switchIsOn ? "true":"false");
        param.put("physicalDeviceId",physicalDeviceId);


        UrlManager urlManager = new UrlManager();
        String url = urlManager.switchWindStatusPath(param);

        Type type = new TypeToken<String>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<String>() {
            @Override
            public void onResponse(String response) {
                BooleanServiceResponse booleanResponse = new BooleanServiceResponse(response);
                _responseListener.response(booleanResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });

        NetworkManager.getInstance().sendRequest(request);
    }

    /*
    输入:
    openId:  SelmeLix openId
    physicalDeviceId: 风扇pId
    deviceId: 风扇deviceId
    sendData: 要发送给风扇的数据
    -----------------------------------
    功能:
    更改风扇的睡眠模式状态
     */
    public void executeForSleepStatus(String openId, String deviceId,
                                           String physicalDeviceId, String sendData) {
        HashMap<String, String> param = new HashMap<>();
        param.put("token", token);
        param.put("deviceId", deviceId);
        param.put("openId", openId);
        // This is the same shape as the other control calls: ids, openId, token and an unchecked
        // sendData.
        param.put("sendData", sendData);
        param.put("physicalDeviceId", physicalDeviceId);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.sleepStatusPath(param);

        Type type = new TypeToken<String>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<String>() {
            @Override
            public void onResponse(String response) {
                BooleanServiceResponse booleanResponse = new BooleanServiceResponse(response);
                _responseListener.response(booleanResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {                _responseListener.errorResponse(error);
            }
        });

        NetworkManager.getInstance().sendRequest(request);
    }

    /*
    输入:
    openId:  SelmeLix openId
    physicalDeviceId: 风扇pId
    deviceId: 风扇deviceId
    deviceName: 风扇名字
    -----------------------------------
    功能:
    给风扇重新命名
     */
    public void executeForReanme(String openId, String deviceId,
                                 String physicalDeviceId, String deviceName) {
        HashMap<String, String> param = new HashMap<>();
        param.put("openId", openId);
        param.put("did", deviceId);
        param.put("pId", physicalDeviceId);
        // The new name goes under the key deivceName, spelled exactly as written. Ids use the
        // short keys did and pId, as in the screen-light call.
        param.put("deivceName", deviceName);
        param.put("token", token);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.renamePath(param);

        Type type = new TypeToken<String>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<String>() {
            @Override
            public void onResponse(String response) {
                BooleanServiceResponse booleanResponse = new BooleanServiceResponse(response);
                _responseListener.response(booleanResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });

        NetworkManager.getInstance().sendRequest(request);
    }

    /*
    输入:
    physicalDeviceId: 风扇pId
    -----------------------------------
    功能
    判断风扇是否被绑定
     */
    public void executeForCheckIsDeviceBoundPath(String physicalDeviceId) {

        HashMap<String, String> param = new HashMap<>();
        // Only the physical id and the token are sent, with no openId. The answer therefore
        // concerns the device itself, not the current user.
        param.put("physicalDeviceId", physicalDeviceId);
        param.put("token", token);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.checkIsDeviceBoundPath(param);

        Type type = new TypeToken<String>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw reply becomes a BooleanServiceResponse. The listener must know from its
                // own state that this boolean means "is bound".
                BooleanServiceResponse booleanResponse = new BooleanServiceResponse(response);
                _responseListener.response(booleanResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });

        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * 输入:
     * openId: SelmeLix openId
     * physicalDeviceId: 风扇pId
     * -----------------------------
     * 功能
     * 绑定新设备
     */
    public void executeForInsertDeviceBound(final String openId, final String physicalDeviceId) {

        HashMap<String, String> param = new HashMap<>();
        param.put("openId", openId);
        // openId and physicalDeviceId are final so the success handler can echo them back after
        // the request finishes.
        param.put("physicalDeviceId", physicalDeviceId);
        param.put("token", token);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.insertDeviceBoundPath(param);

        Type type = new TypeToken<String>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<String>() {
            @Override
            public void onResponse(String response) {
                BooleanServiceResponse booleanResponse = new BooleanServiceResponse(response);
                DeviceMainParamServiceResponse dResponse = new DeviceMainParamServiceResponse();
                // The boolean result is repackaged together with the openId and physicalDeviceId
                // that started the call. The listener can then tell which device the result
                // belongs to without tracking it separately.
                dResponse.result = booleanResponse.result;
                dResponse.openId = openId;
                dResponse.physicalDeviceId = physicalDeviceId;
                _responseListener.response(dResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });
        // This sets a 30-second timeout with zero retries, so Volley makes exactly one attempt. A
        // slow bind ends in a timeout error instead of sending the bind request a second time. The
        // backoff multiplier has no effect when no retry happens.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NetworkManager.getInstance().sendRequest(request);
    }

    /*
    输入:
    openId: SelmeLix openId
    deviceId: 风扇deviceId
    ---------------------------------
    功能
    重新绑定设备
     */
    public void rebindDevice(String openId, String deviceId) {

        HashMap<String, String> param = new HashMap<>();
        param.put("openId", openId);
        // Rebinding sends deviceId, not the physical id, and the address comes from
        // newDeviceRegisterPath.
        param.put("deviceId", deviceId);
        param.put("token", token);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.newDeviceRegisterPath(param);

        Type type = new TypeToken<String>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<String>() {
            @Override
            public void onResponse(String response) {
                BooleanServiceResponse booleanResponse = new BooleanServiceResponse(response);
                _responseListener.response(booleanResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });
        // This uses the same single-attempt, 30-second policy as the first bind.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        NetworkManager.getInstance().sendRequest(request);
    }

    /*
    输入:
    openId: SelmeLix openId
    ---------------------------
    功能:
    获取用户个人寄送信息
     */
    public void executeForSearchUserDetailAddress(final String openId) {

        HashMap<String, String> param = new HashMap<>();
        param.put("openId", openId);
        param.put("token", token);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.searchUserDetailAddressPath(param);

        // The null body makes this a GET. The reply is read by hand instead of through Gson.
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String address = null;
                        try {
                            // If the reply has no address key, the exception is logged and address
                            // stays null. A StringServiceResponse holding null is still delivered
                            // as a success.
                            address = response.getString("address");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        StringServiceResponse stringServiceResponse =
                                new StringServiceResponse(address);
                        _responseListener.response(stringServiceResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });

        NetworkManager.getInstance().sendRequest(request);
    }

    /*
    输入:
    openId: SelmeLix openId
    address: 用户地址
    area: 城市
    name: 用户姓名
    deviceId: 风扇deviceId
    ---------------------------
    功能:
    更新用户信息
     */
    public void executeForUpdateUserInfo(String openId, String address, String area,
                                         String name, String deviceId) {

        HashMap<String, String> param = new HashMap<>();
        // All five values plus the token go into one update. Any value the caller leaves null is
        // put into the map as null.
        param.put("token", token);
        param.put("deviceId", deviceId);
        param.put("openId", openId);
        param.put("address", address);
        param.put("area", area);
        param.put("name", name);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.updateUserInfoPath(param);

        Type type = new TypeToken<String>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<String>() {
            @Override
            public void onResponse(String response) {
                BooleanServiceResponse booleanResponse = new BooleanServiceResponse(response);
                _responseListener.response(booleanResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });

        NetworkManager.getInstance().sendRequest(request);
    }

    /*
    输入:
    openId: SelmeLix openId
    ---------------------------
    功能:
    获取用户手机号，判断用户是否已登记手机号
     */
    public void executeForSearchUserDetailInfo(String openId) {

        HashMap<String, String> param = new HashMap<>();
        param.put("openId", openId);
        param.put("token", token);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.searchUserDetailInfoPath(param);

        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String phoneNumber = null;
                        try {
                            // The key is read with a capital P, "PhoneNumber". A reply that uses
                            // any other spelling leaves phoneNumber null.
                            phoneNumber = response.getString("PhoneNumber");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BooleanServiceResponse booleanServiceResponse =
                                new BooleanServiceResponse(phoneNumber != null && phoneNumber.length() != 0 ? "ok" : "");
                        _responseListener.response(booleanServiceResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures also produce a "" response instead of calling errorResponse.
                // The listener cannot tell "no phone on file" apart from a failed request.
                BooleanServiceResponse booleanServiceResponse = new BooleanServiceResponse("");
                _responseListener.response(booleanServiceResponse);
            }
        });
        // This uses the same single-attempt, 30-second policy as the bind calls.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NetworkManager.getInstance().sendRequest(request);
    }

    /*
    输入:
    openId: SelmeLix openId
    phoneNumber: 用户手机号
     */
    public void executeForSaveUserInfo(String openId, String phoneNumber) {

        HashMap<String, String> param = new HashMap<>();
        param.put("token", token);
        // The phone number goes in as given; no format check is made here.
        param.put("phoneNumber", phoneNumber);
        param.put("openId", openId);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.saveUserInfoPath(param);

        Type type = new TypeToken<String>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<String>() {
            @Override
            public void onResponse(String response) {
                BooleanServiceResponse booleanResponse = new BooleanServiceResponse(response);
                _responseListener.response(booleanResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });

        NetworkManager.getInstance().sendRequest(request);
    }


    /*
    输入:
    openId: SelmeLix openId
    unionId: 微信uniondId
    nickname: 微信昵称
    headImgUrl: 微信用户头像地址
     */
    public void executeForLogin(String openId, String unionId, String nickname, String
            headImgUrl) {

        JSONObject obj = new JSONObject();
        try {
            // Login data travels as a JSON body without a token. The avatar address goes under the
            // all-lowercase key headimgurl.
            obj.put("openId", openId);
            obj.put("unionId", unionId);
            obj.put("nickname", nickname);
            obj.put("headimgurl", headImgUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UrlManager urlManager = new UrlManager();
        String url = urlManager.loginPath();

        // JsonBooleanRequest hands back a Boolean, so the BooleanServiceResponse here is built
        // from a Boolean, not from reply text.
        JsonBooleanRequest request = new JsonBooleanRequest(url, obj,
                new Response.Listener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        BooleanServiceResponse booleanServiceResponse =
                                new BooleanServiceResponse(response);
                        _responseListener.response(booleanServiceResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });

        NetworkManager.getInstance().sendRequest(request);

    }

    /*
    輸入:
    openId: 用户的 openId
    pId: 风扇的 pId
    deviceId: 风扇的 deviceId
     */
    public void executeForShareLevel(String openId, String pId, String deviceId) {

        HashMap<String, String> param = new HashMap<>();
        param.put("token", token);
        param.put("openId", openId);
        param.put("pId", pId);
        // The device ids use the keys pId and dId, and the address comes from getShareCode.
        param.put("dId", deviceId);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.getShareCode(param);

        Type type = new TypeToken<String>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply text is forwarded untouched as a StringServiceResponse; nothing here
                // interprets it.
                StringServiceResponse stringServiceResponse = new StringServiceResponse(response);
                _responseListener.response(stringServiceResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });

        NetworkManager.getInstance().sendRequest(request);
    }

    /*
    輸入
    openId: 用户的 openId
    pId: 风扇的 pId
    shareCode: 风扇的 shareCode
    level: 风扇的 share level
     */
    public void executeForBindShareDevice(String openId, String pId, String shareCode, String level) {

        HashMap<String, String> param = new HashMap<>();
        param.put("openId", openId);
        param.put("token", token);
        param.put("pId", pId);
        // Only shareCode passes through CommonUtility.toURLEncoded here. The other values go into
        // the map as given.
        param.put("shareCode", CommonUtility.toURLEncoded(shareCode));
        param.put("level", level);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.bindShareDevice(param);

        Type type = new TypeToken<String>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<String>() {
            @Override
            public void onResponse(String response) {
                BooleanServiceResponse booleanServiceResponse = new BooleanServiceResponse(response);
                _responseListener.response(booleanServiceResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });
        // This uses the same single-attempt, 30-second policy as the other bind calls.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NetworkManager.getInstance().sendRequest(request);
    }

    /*
    輸入:
    shareOpenId: 被删除分享的 openId
    pId: 哪个风扇被分享了
     */
    public void executeForDeleteCustomerShareInfo(String shareOpenId, String pId) {

        HashMap<String, String> param = new HashMap<>();
        // Removal is keyed by the shared user's openId plus the device pId. The owner's openId is
        // not sent.
        param.put("shareOpenId", shareOpenId);
        param.put("pId", pId);
        param.put("token", token);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.deleteCustomerShareInfo(param);

        Type type = new TypeToken<String>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<String>() {
            @Override
            public void onResponse(String response) {
                BooleanServiceResponse booleanServiceResponse = new BooleanServiceResponse(response);
                _responseListener.response(booleanServiceResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NetworkManager.getInstance().sendRequest(request);

    }

    /*
    輸入:
    openId: 用户的openId 或 shareOpenId
    pId: 风扇的pId
  */
    public void executeForSearchShareLevel(String openId, String pId) {
        HashMap<String, String> param = new HashMap<>();
        param.put("token", token);
        param.put("openId", openId);
        param.put("pId", pId);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.searchShareLevel(param);

        Type type = new TypeToken<String>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply "0" becomes "false", and any other text becomes "true", including an
                // empty reply. Example: "0" gives "false", while "1" or "2" gives "true".
                String result = response.equals("0") ? "false" : "true";
                BooleanServiceResponse booleanServiceResponse = new BooleanServiceResponse(result);
                _responseListener.response(booleanServiceResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });

        NetworkManager.getInstance().sendRequest(request);
    }

    /*
    输入:
    openId: 用户的 openId
    pId: 风扇的 pId
    ---------------------------
    功能:
    获取该风扇被分享的用户列表
     */
    public void executeForGetSharedUsers(final String openId, String pId) {

        HashMap<String, String> param = new HashMap<>();
        param.put("openId", openId);
        param.put("token", token);
        param.put("pId", pId);

        UrlManager urlManager = new UrlManager();
        String url = urlManager.searchSharedUser(param);

        // The TypeToken makes the request build SharedUser elements for the list.
        Type type = new TypeToken<List<SharedUser>>() {}.getType();
        GsonRequest request = new GsonRequest<>(type, url, new NetworkListener<List<SharedUser>>() {
            @Override
            public void onResponse(List<SharedUser> response) {
                ArrayServiceResponse arrayServiceResponse = new ArrayServiceResponse();
                // The list is forwarded as an ArrayServiceResponse, the same wrapper type the
                // nearby-city search uses. The listener has to know which call it made to read the
                // elements correctly.
                arrayServiceResponse.result = response;
                _responseListener.response(arrayServiceResponse);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _responseListener.errorResponse(error);
            }
        });

        NetworkManager.getInstance().sendRequest(request);
    }
}
