/*
 * Replacement for the app's backend (every path in UrlManager) and for the map service's reverse
 * geocoding: NOT the real service. A small HTTP server on 127.0.0.1 for tests and local runs; it
 * keeps its state in memory, seeded from stubs/server/seed.json (or the file named by the system
 * property selmelix.seed), and computes every answer from the request and that state.
 * Point the app at it with -Dselmelix.baseUrl=<baseUrl()> and -Dselmelix.geoUrl=<geoUrl()>.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReplacementServer {

    static class User { String openId, unionId, nickname, headimgurl, name, address, area, phone; JsonObject areaStation; }
    static class Day { int daysAgo, pm25; }
    static class Device {
        String PhysicalDeviceId, DeviceId, Product_Key, Name, owner;
        boolean online;
        transient boolean pending;            // inserted by its owner, binding not yet completed
        transient int updatedAt;
        JsonObject attr;
        List<Day> history;
        transient Map<String, Integer> daily; // yyyy-MM-dd -> indoor PM2.5
    }
    static class Station { String code, name, time; int aqi, pm25, hoursAgo; }
    static class City {
        String name, province;
        double longitude, latitude;
        List<Station> stations;
        List<Day> history;
        transient Map<String, Integer> daily; // yyyy-MM-dd -> outdoor PM2.5
    }
    static class Share { String pId, openId, level, code; }
    static class Seed { List<User> users; JsonArray fanTypes; List<Device> devices; List<Share> shares; List<City> cities; }

    private static final String A = "AbleCloudService/AppService/api/CustomerInfoApi/";
    private static final String S = "AbleCloudService/Able/api/SendToDevice/";
    private static final long DAY = 24L * 3600 * 1000;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> shareCodes = new HashMap<>(); // unused share code -> device pId
    private final SecureRandom random = new SecureRandom();
    private final Seed seed;
    private HttpServer http;

    public ReplacementServer() throws IOException {
        this(new File(System.getProperty("selmelix.seed", "stubs/server/seed.json")));
    }

    public ReplacementServer(File seedFile) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(in, Seed.class);
        }
        long now = System.currentTimeMillis();
        for (User u : seed.users) users.put(u.openId, u);
        for (Device d : seed.devices) {
            d.daily = daily(d.history, now);
            d.updatedAt = (int) (now / 1000);
        }
        for (City c : seed.cities) {
            c.daily = daily(c.history, now);
            for (Station s : c.stations) s.time = new SimpleDateFormat("yyyy-MM-dd HH:00:00").format(new Date(now - s.hoursAgo * 3600000L));
        }
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. Returns the bound port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public String geoUrl() { return baseUrl() + "v3/geocode/regeo?"; }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = new ReplacementServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("selmelix.baseUrl=" + server.baseUrl());
        System.out.println("selmelix.geoUrl=" + server.geoUrl());
    }

    // One dispatcher thread (no executor set), so requests are answered one at a time.
    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String body = read(ex.getRequestBody());
        String answer;
        int status = 200;
        try {
            answer = answer(ex.getRequestURI().getPath().substring(1), q, body);
            if (answer == null) {
                status = 404;
                answer = "{\"Message\":\"not found\"}";
            }
        } catch (RuntimeException e) { // e.g. a body that is not the expected JSON
            status = 400;
            answer = gson.toJson(map("Message", String.valueOf(e.getMessage())));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The reply body for one request, or null for 404 (unknown path, city or device). */
    private String answer(String path, Map<String, String> q, String body) {
        String openId = q.get("openId");
        User user = openId == null ? null : users.get(openId);
        switch (path) {
            case "ApiServer/Login/api/LoginServer/BindOpenIdJd": {
                JsonObject o = JsonParser.parseString(body).getAsJsonObject();
                String id = text(o, "openId");
                if (blank(id)) return "false";
                User u = users.get(id);
                if (u == null) { u = new User(); u.openId = id; users.put(id, u); }
                u.unionId = text(o, "unionId");
                u.nickname = text(o, "nickname");
                u.headimgurl = text(o, "headimgurl");
                return "true";
            }
            case "AbleCloudService/HtmlClient/Device/api/BoundDeviceInfo/SearchDeviceOtherArea": {
                City from = city(text(JsonParser.parseString(body).getAsJsonObject(), "cityName"));
                List<String> areas = new ArrayList<>();
                if (from != null) {
                    List<City> byDistance = new ArrayList<>(seed.cities);
                    byDistance.sort((a, b) -> Double.compare(distance(a, from.longitude, from.latitude), distance(b, from.longitude, from.latitude)));
                    for (City c : byDistance.subList(0, Math.min(5, byDistance.size()))) areas.add(c.name);
                }
                return gson.toJson(map("areas", areas));
            }
            case "v3/geocode/regeo": {
                // No key parameter is checked here, while the map service refuses requests that
                // lack a valid key.
                String[] ll = q.containsKey("location") ? q.get("location").split(",") : new String[0];
                double lng, lat;
                try {
                    lng = Double.parseDouble(ll[0]);
                    lat = Double.parseDouble(ll[1]);
                } catch (RuntimeException e) {
                    return gson.toJson(map("status", "0", "info", "INVALID_PARAMS"));
                }
                City nearest = null;
                // The answer is the seeded city nearest the point, however far away it is. The map
                // service would resolve the place the point actually lies in.
                for (City c : seed.cities) if (nearest == null || distance(c, lng, lat) < distance(nearest, lng, lat)) nearest = c;
                // a province-level city has no city of its own: the map service sends [] there
                Object city = nearest.name.equals(nearest.province) ? new JsonArray() : nearest.name;
                // Only province and city are filled in. The map service's addressComponent also
                // carries district, adcode and more fields, and its regeocode a formatted_address.
                return gson.toJson(map("status", "1", "info", "OK",
                        "regeocode", map("addressComponent", map("province", nearest.province, "city", city))));
            }
            case "AbleCloudService/Pm25INCity/api/Pm25CityStation/SearchStationByArea": {
                City c = city(q.get("area"));
                List<Object> list = new ArrayList<>();
                if (c != null) for (Station s : c.stations) list.add(map("StationCode", s.code, "PositionName", s.name, "Area", c.name));
                return gson.toJson(list);
            }
            case A + "GetOutdoorInfoByAreaAndStation": {
                City c = city(q.get("area"));
                if (c == null || c.stations.isEmpty()) return null;
                if (!blank(q.get("station"))) {
                    Station s = station(c, q.get("station"));
                    return s == null ? null : gson.toJson(map("PositionName", s.name, "StationCode", s.code, "Value", "" + s.pm25,
                            "Aqi", "" + s.aqi, "Timestamp", s.time, "CustomerArea", c.name));
                }
                int aqi = 0, pm25 = 0;
                String time = "";
                for (Station s : c.stations) {
                    aqi += s.aqi;
                    pm25 += s.pm25;
                    if (s.time.compareTo(time) > 0) time = s.time;
                }
                int n = c.stations.size();
                return gson.toJson(map("PositionName", "", "StationCode", "", "Value", "" + Math.round((float) pm25 / n),
                        "Aqi", "" + Math.round((float) aqi / n), "Timestamp", time, "CustomerArea", c.name));
            }
            case A + "UpdateCustomerAreaStationInfo": {
                City c = city(q.get("area"));
                String code = blank(q.get("stationCode")) ? "" : q.get("stationCode");
                Station s = c == null ? null : station(c, code);
                if (user == null || c == null || (!code.isEmpty() && s == null)) return "false";
                user.areaStation = gson.toJsonTree(map("Area", c.name, "PositionName", s == null ? "" : s.name,
                        "StationCode", code, "OpenId", openId)).getAsJsonObject();
                return "true";
            }
            case "AbleCloudService/DB/AirWe/api/CustomerInfo/SearchCustomerAreaStationInfo":
                return user == null || user.areaStation == null ? "null" : gson.toJson(user.areaStation);
            case "AbleCloudService/api/HistoryPm25/GetHistoryPm25": {
                Device d = find(q.get("physicalDeviceId"));
                City c = city(q.get("area"));
                if (d == null || c == null || !sees(openId, d)) return null;
                List<Object> days = new ArrayList<>();
                for (int i = 6; i >= 0; i--) {
                    String date = date(System.currentTimeMillis() - i * DAY);
                    days.add(map("date", date, "indoorPm25", "" + value(d.daily, date), "outdoorPm25", "" + value(c.daily, date)));
                }
                return gson.toJson(map("objects", days));
            }
            case A + "GetAllDeviceFanType":
                return gson.toJson(seed.fanTypes);
            case A + "GetAllAbleDevices": {
                List<Object> list = new ArrayList<>();
                for (Device d : seed.devices) {
                    boolean own = owns(openId, d);
                    if (own || share(d.PhysicalDeviceId, openId) != null) {
                        list.add(map("DeviceId", d.DeviceId, "Name", d.Name, "Owner", own ? "True" : "False",
                                "PhysicalDeviceId", d.PhysicalDeviceId, "Mac", d.PhysicalDeviceId,
                                "Status", d.online ? "Online" : "Offline", "Platform", "Gizwits", "Product_Key", d.Product_Key));
                    }
                }
                return gson.toJson(map("UserId", openId, "UserAllAbleDevices", list));
            }
            case A + "GetSingleDevice": {
                Device d = find(q.get("physicalDeviceId"));
                if (d == null || !sees(openId, d) || !matches(d, q.get("deviceId"))) return null;
                // the detail travels as a JSON string; an offline device answers the cloud's error 3807
                Object reply = d.online ? map("updated_at", d.updatedAt, "did", d.DeviceId, "attr", d.attr)
                        : map("error_code", 3807, "error_message", "device offline");
                return gson.toJson(gson.toJson(reply));
            }
            case S + "ModifyDeviceNameGizwits": {
                Device d = control(openId, q.get("pId"), q.get("did"));
                if (d == null || blank(q.get("deivceName"))) return "false";
                d.Name = q.get("deivceName");
                return changed(d);
            }
            case S + "OpenClosePtc": {
                Device d = control(openId, q.get("physicalDeviceId"), q.get("deviceId"));
                String on = q.get("sendData");
                if (d == null || !("1".equals(on) || "0".equals(on))) return "false";
                d.attr.addProperty("PTCStatus", "1".equals(on) ? "On" : "Off");
                d.attr.addProperty("PTCControl", Integer.parseInt(on));
                return changed(d);
            }
            case S + "OpenCloseLed": {
                Device d = control(openId, q.get("physicalDeviceId"), q.get("deviceId"));
                String off = q.get("sendData");
                if (d == null || !("1".equals(off) || "0".equals(off))) return "false";
                d.attr.addProperty("ScreenControl", "1".equals(off) ? 0 : 1); // "1" turns the light off
                return changed(d);
            }
            case S + "ModifyDeviceScreen": {
                Device d = control(openId, q.get("pId"), q.get("did"));
                int level = number(q.get("sendData"));
                if (d == null || level < 0 || level > 10) return "false";
                d.attr.addProperty("ScreenDimmingSet", "Level" + (level + 1));
                return changed(d);
            }
            case S + "SetDeivecSpeedGis": {
                Device d = control(openId, q.get("physicalDeviceId"), q.get("deviceId"));
                int min = number(q.get("minSpeed")), max = number(q.get("maxSpeed"));
                if (d == null || min <= 0 || min > max) return "false";
                d.attr.addProperty("FanAirflowMin", min);
                d.attr.addProperty("FanAirflowMax", max);
                if (d.attr.get("FanAirflowStatus").getAsInt() != 0) run(d);
                return changed(d);
            }
            case S + "OpenAndCloseFan": {
                Device d = control(openId, q.get("physicalDeviceId"), q.get("deviceId"));
                String open = q.get("isOpen");
                if (d == null || !("true".equals(open) || "false".equals(open))) return "false";
                if ("true".equals(open)) {
                    d.attr.addProperty("LowPowerControl", 0);
                    run(d);
                } else {
                    d.attr.addProperty("FanAirflowStatus", 0);
                    d.attr.addProperty("FanAirflow", 0);
                }
                return changed(d);
            }
            case S + "SleepDevice": {
                Device d = control(openId, q.get("physicalDeviceId"), q.get("deviceId"));
                if (d == null || !sleepCode(d).equals(q.get("sendData"))) return "false";
                d.attr.addProperty("FanAirflowStatus", 0);
                d.attr.addProperty("FanAirflow", 0);
                d.attr.addProperty("ScreenControl", 0);
                d.attr.addProperty("LowPowerControl", 1);
                return changed(d);
            }
            case A + "SearchCustomerInfo":
                return gson.toJson(map("PhoneNumber", user == null || user.phone == null ? "" : user.phone));
            case A + "SaveUserInfo": {
                if (user == null || blank(q.get("phoneNumber"))) return "false";
                user.phone = q.get("phoneNumber");
                return "true";
            }
            case A + "SearchDefaultAddress":
                return gson.toJson(map("address", user == null || user.address == null ? "" : user.address));
            case A + "UpdateBoundDeviceAddressArea": {
                if (user == null || blank(q.get("name")) || blank(q.get("address"))) return "false";
                user.name = q.get("name");
                user.address = q.get("address");
                user.area = blank(q.get("area")) ? "" : q.get("area");
                return "true";
            }
            case A + "IsDeviceBound": {
                Device d = find(q.get("physicalDeviceId"));
                return String.valueOf(d != null && d.owner != null);
            }
            case A + "InsertDeviceBound": {
                Device d = find(q.get("physicalDeviceId"));
                if (user == null || d == null) return "false";
                if (d.owner == null) {
                    d.owner = openId;
                    d.pending = true;
                }
                return String.valueOf(openId.equals(d.owner));
            }
            case A + "ReBindingDevice": {
                // the app sends the module's MAC here under "deviceId"; either id is accepted
                Device d = find(q.get("deviceId"));
                if (user == null || d == null || !openId.equals(d.owner)
                        || blank(user.name) || blank(user.address) || blank(user.phone)) return "false";
                d.pending = false;
                return "true";
            }
            case A + "GetShareCode": {
                Device d = find(q.get("pId"));
                if (d == null || !owns(openId, d) || !matches(d, q.get("dId"))) return null;
                byte[] bytes = new byte[10];
                random.nextBytes(bytes);
                String code = Base64.getEncoder().encodeToString(bytes);
                shareCodes.put(code, d.PhysicalDeviceId);
                return gson.toJson(code);
            }
            case A + "BindShareDevice": {
                String code = q.get("shareCode"), level = q.get("level");
                Device d = find(q.get("pId"));
                if (user == null || d == null || code == null || !d.PhysicalDeviceId.equals(shareCodes.get(code))
                        || openId.equals(d.owner) || !("0".equals(level) || "1".equals(level))) return "false";
                shareCodes.remove(code);
                Share old = share(d.PhysicalDeviceId, openId);
                if (old != null) seed.shares.remove(old);
                Share s = new Share();
                s.pId = d.PhysicalDeviceId;
                s.openId = openId;
                s.level = level;
                s.code = code;
                seed.shares.add(s);
                return "true";
            }
            case A + "SearchCustomerShareInfo": {
                Device d = find(q.get("pId"));
                List<Object> list = new ArrayList<>();
                if (d != null && owns(openId, d)) {
                    for (Share s : seed.shares) {
                        if (!s.pId.equals(d.PhysicalDeviceId)) continue;
                        User u = users.get(s.openId);
                        list.add(map("niceName", u == null ? "" : u.nickname, "OwnerOpenId", d.owner,
                                "headImgUrl", u == null ? "" : u.headimgurl, "PhysicalDeviceId", s.pId,
                                "level", Integer.parseInt(s.level), "beSharedOpendId", s.openId, "ShareCode", s.code));
                    }
                }
                return gson.toJson(list);
            }
            case A + "DeleteCustomerShareInfo": {
                Share s = share(q.get("pId"), q.get("shareOpenId"));
                return String.valueOf(s != null && seed.shares.remove(s));
            }
            case A + "SearchShareLevel": {
                Device d = find(q.get("pId"));
                if (d == null) return null;
                Share s = share(d.PhysicalDeviceId, openId);
                return gson.toJson(owns(openId, d) ? "1" : s != null ? s.level : "0");
            }
            default:
                return null;
        }
    }

    // ---- state helpers ----

    private Device find(String id) {
        for (Device d : seed.devices) if (d.PhysicalDeviceId.equals(id) || d.DeviceId.equals(id)) return d;
        return null;
    }

    private static boolean matches(Device d, String deviceId) {
        return blank(deviceId) || d.DeviceId.equals(deviceId) || d.PhysicalDeviceId.equals(deviceId);
    }

    private static boolean owns(String openId, Device d) {
        return openId != null && openId.equals(d.owner) && !d.pending;
    }

    private Share share(String pId, String openId) {
        for (Share s : seed.shares) if (s.pId.equals(pId) && s.openId.equals(openId)) return s;
        return null;
    }

    private boolean sees(String openId, Device d) {
        return owns(openId, d) || share(d.PhysicalDeviceId, openId) != null;
    }

    /** The device a command is for, when it is known, online, and the owner or a full share sends it. */
    private Device control(String openId, String pId, String deviceId) {
        Device d = find(pId);
        if (d == null || !d.online || !matches(d, deviceId)) return null;
        Share s = share(d.PhysicalDeviceId, openId);
        return owns(openId, d) || (s != null && "1".equals(s.level)) ? d : null;
    }

    private static String changed(Device d) {
        d.updatedAt = (int) (System.currentTimeMillis() / 1000);
        return "true";
    }

    /** The running fan turns between its min and max speed, faster as indoor PM2.5 rises (full at 150). */
    private static void run(Device d) {
        int min = d.attr.get("FanAirflowMin").getAsInt(), max = d.attr.get("FanAirflowMax").getAsInt();
        int speed = min + (max - min) * Math.min(d.attr.get("PM25Data").getAsInt(), 150) / 150;
        d.attr.addProperty("FanAirflowStatus", speed);
        d.attr.addProperty("FanAirflow", speed);
    }

    /** DeviceID pairs each encode one digit (pair - 30); the last six decoded digits are the sleep code. */
    private static String sleepCode(Device d) {
        String id = d.attr.get("DeviceID").getAsString();
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i + 1 < id.length(); i += 2) digits.append(Integer.parseInt(id.substring(i, i + 2)) - 30);
        return digits.length() < 6 ? "" : digits.substring(digits.length() - 6);
    }

    /** A city by name; a name with a suffix ("北京市") finds "北京". */
    private City city(String name) {
        if (blank(name)) return null;
        for (City c : seed.cities) if (name.startsWith(c.name)) return c;
        return null;
    }

    private static Station station(City c, String code) {
        for (Station s : c.stations) if (s.code.equals(code)) return s;
        return null;
    }

    private static double distance(City c, double lng, double lat) {
        double dx = (c.longitude - lng) * Math.cos(Math.toRadians((c.latitude + lat) / 2)), dy = c.latitude - lat;
        return dx * dx + dy * dy;
    }

    private static Map<String, Integer> daily(List<Day> days, long now) {
        Map<String, Integer> m = new HashMap<>();
        if (days != null) for (Day d : days) m.put(date(now - d.daysAgo * DAY), d.pm25);
        return m;
    }

    private static String date(long millis) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis)); }

    private static int value(Map<String, Integer> daily, String date) {
        Integer v = daily.get(date);
        return v == null ? 0 : v;
    }

    // ---- request helpers ----

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String v = i < 0 ? "" : kv.substring(i + 1);
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (IOException | IllegalArgumentException e) {
                // kept as sent
            }
            m.put(i < 0 ? kv : kv.substring(0, i), v);
        }
        return m;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty() || s.equals("null"); }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
