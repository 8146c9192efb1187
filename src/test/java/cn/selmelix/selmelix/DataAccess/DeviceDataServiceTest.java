/*
 * Runs each DeviceDataService request through AppTest.call against the seeded server and checks
 * the typed response the listener receives. Tests chain calls so that a later read confirms an
 * earlier write: binding then listing, commands then device detail, a share code then the shared
 * users, an area choice then its lookup. Each test gets a new ReplacementServer from AppTest.
 */
package cn.selmelix.selmelix.DataAccess;

import cn.selmelix.selmelix.AppTest;
import cn.selmelix.selmelix.Models.ArrayServiceResponse;
import cn.selmelix.selmelix.Models.BooleanServiceResponse;
import cn.selmelix.selmelix.Models.CustomerAreaStationInfo;
import cn.selmelix.selmelix.Models.CustomerAreaStationInfoServiceResponse;
import cn.selmelix.selmelix.Models.DeviceMainParamServiceResponse;
import cn.selmelix.selmelix.Models.DeviceModelForList;
import cn.selmelix.selmelix.Models.DeviceModelForListServiceResponse;
import cn.selmelix.selmelix.Models.FanTypesServiceResponse;
import cn.selmelix.selmelix.Models.GeoServiceResponse;
import cn.selmelix.selmelix.Models.GizDeviceInfo;
import cn.selmelix.selmelix.Models.GizDeviceInfoGeneralServiceResponse;
import cn.selmelix.selmelix.Models.HistoryPm;
import cn.selmelix.selmelix.Models.HistoryServiceResponse;
import cn.selmelix.selmelix.Models.SharedUser;
import cn.selmelix.selmelix.Models.Station;
import cn.selmelix.selmelix.Models.StationServiceResponse;
import cn.selmelix.selmelix.Models.StringServiceResponse;
import cn.selmelix.selmelix.Models.Weather;
import cn.selmelix.selmelix.Models.WeatherServiceResponse;
import cn.selmelix.selmelix.Utils.Managers.HttpManager.VolleyErrorExt;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** DeviceDataService's calls, made as the screens make them, against the replacement server (seed.json). */
public class DeviceDataServiceTest extends AppTest {
    /**
     * MAC1 to MAC4 are ALICE's seeded devices. MAC5 and MAC6 start unbound, as the bind test's
     * first check shows for MAC5.
     */
    private static final String MAC1 = "ACCF23A1B201", MAC3 = "ACCF23A1B203", MAC4 = "ACCF23A1B204",
            MAC5 = "ACCF23A1B205", MAC6 = "ACCF23A1B206";

    private static boolean ok(Consumer<DeviceDataService> request) throws Exception {
        // Unwraps the result for calls whose listener gets a BooleanServiceResponse. An error or
        // any other response type fails here with ClassCastException.
        return DeviceDataServiceTest.<BooleanServiceResponse>call(request).result;
    }

    private static GizDeviceInfo detail(String openId, String mac) throws Exception {
        // The did is "did-" plus the MAC from its seventh character, so MAC1 gives did-A1B201, the
        // same value the other tests pass directly. Index 0 is just a row index that comes back
        // unchanged.
        GizDeviceInfoGeneralServiceResponse r = call(s -> s.executeForGetGizDeviceDetail(openId, "did-" + mac.substring(6), mac, 0));
        return r.result.attr;
    }

    private static List<DeviceModelForList> devices(String openId) throws Exception {
        return DeviceDataServiceTest.<DeviceModelForListServiceResponse>call(s -> s.executeForGetDevices(openId)).result;
    }

    @Test
    public void cityInfoByGeoNamesNearestCityOrItsProvince() throws Exception {
        GeoServiceResponse hangzhou = call(s -> s.executeForCityInfoByGeo("120.16,30.27"));
        assertEquals("杭州", hangzhou.result);
        // a province-level city comes back with city [] and is named by its province
        GeoServiceResponse beijing = call(s -> s.executeForCityInfoByGeo("116.41,39.90"));
        assertEquals("北京", beijing.result);
    }

    @Test
    public void loginThenUserInfoIsStoredAndReadBack() throws Exception {
        BooleanServiceResponse login = call(s -> s.executeForLogin(CAROL, "uWx_carol_0003", "Carol", "http://127.0.0.1/c.png"));
        assertTrue(login.result);
        // Login alone does not put user info on file: the info search is false and the address
        // search returns an empty result.
        assertFalse(ok(s -> s.executeForSearchUserDetailInfo(CAROL)));
        assertEquals("", DeviceDataServiceTest.<StringServiceResponse>call(s -> s.executeForSearchUserDetailAddress(CAROL)).result);

        assertTrue(ok(s -> s.executeForUpdateUserInfo(CAROL, "文三路1号 3单元", "杭州", "李雷", MAC5)));
        assertEquals("文三路1号 3单元", DeviceDataServiceTest.<StringServiceResponse>call(s -> s.executeForSearchUserDetailAddress(CAROL)).result);
        assertTrue(ok(s -> s.executeForSaveUserInfo(CAROL, "13900000003")));
        assertTrue(ok(s -> s.executeForSearchUserDetailInfo(CAROL)));
    }

    @Test
    public void bindingNeedsAFreeModuleAndUserInfoOnFile() throws Exception {
        assertFalse(ok(s -> s.executeForCheckIsDeviceBoundPath(MAC5)));
        // MAC1 is seeded as bound, so BOB's attempt to insert a bind for it is refused.
        assertTrue(ok(s -> s.executeForCheckIsDeviceBoundPath(MAC1)));
        DeviceMainParamServiceResponse taken = call(s -> s.executeForInsertDeviceBound(BOB, MAC1));
        assertFalse(taken.result);

        // Bob has no name, address or phone on file: rebinding fails (the app opens the user info form)
        DeviceMainParamServiceResponse inserted = call(s -> s.executeForInsertDeviceBound(BOB, MAC5));
        // The insert response echoes back the openId and MAC it was given.
        assertTrue(inserted.result);
        assertEquals(BOB, inserted.openId);
        assertEquals(MAC5, inserted.physicalDeviceId);
        assertFalse(ok(s -> s.rebindDevice(BOB, MAC5)));

        assertTrue(DeviceDataServiceTest.<DeviceMainParamServiceResponse>call(s -> s.executeForInsertDeviceBound(ALICE, MAC6)).result);
        // ALICE's rebind succeeds where BOB's failed, and the device then lists as hers.
        assertTrue(ok(s -> s.rebindDevice(ALICE, MAC6)));
        assertTrue(ok(s -> s.executeForCheckIsDeviceBoundPath(MAC6)));
        // Owner is the text "True" or "False", not a boolean, so it is compared as a string.
        assertEquals("True", find(devices(ALICE), MAC6).Owner);
    }

    @Test
    public void deviceListFanTypesAndDetail() throws Exception {
        List<DeviceModelForList> own = devices(ALICE);
        // ALICE's list holds all four devices, including MAC4 with YOUR_PRODUCT_KEY_300, which the
        // main screen's list leaves out: three rows there against four here.
        assertEquals(4, own.size());
        assertEquals("True", find(own, MAC4).Owner);
        assertEquals("YOUR_PRODUCT_KEY_300", find(own, MAC4).Product_Key);
        List<DeviceModelForList> shared = devices(BOB);
        // BOB's two devices are the seeded shares, so MAC1 lists with Owner "False".
        assertEquals(2, shared.size());
        assertEquals("False", find(shared, MAC1).Owner);

        FanTypesServiceResponse types = call(s -> s.executeForGetDeviceTypies(ALICE));
        assertEquals("0101", types.result.get(0).Identification);
        // FanCurve comes back as the text of a list and is compared as a string.
        assertEquals("[40, 60, 80, 100, 120, 150]", types.result.get(0).FanCurve);

        GizDeviceInfoGeneralServiceResponse one = call(s -> s.executeForGetGizDeviceDetail(ALICE, "did-A1B201", MAC1, 2));
        // The index passed in (2) comes back unchanged on success, just as 1 does on the error
        // path below.
        assertEquals(2, one.index);
        assertEquals("did-A1B201", one.result.did);
        assertEquals("30313031343832393135", one.result.attr.DeviceID);
        assertEquals(23, one.result.attr.PM25Data);
        assertEquals("Off", one.result.attr.PTCStatus);

        // an offline device (cloud error 3807) reaches the listener as an error carrying the row index
        VolleyErrorExt offline = call(s -> s.executeForGetGizDeviceDetail(ALICE, "did-A1B203", MAC3, 1));
        // The cast to VolleyErrorExt holds only because the error path was taken. A success here
        // would fail with ClassCastException.
        assertEquals(1, offline.index);
    }

    @Test
    public void commandsChangeWhatTheDetailReadsBack() throws Exception {
        String did = "did-A1B201";
        assertTrue(ok(s -> s.executeForChangeHotState(ALICE, did, MAC1, "1")));
        assertTrue(ok(s -> s.executeForChangeLightStatus(ALICE, did, MAC1, "1")));
        assertTrue(ok(s -> s.executeForChangeScreenLightStatus(ALICE, did, MAC1, "3", "")));
        assertTrue(ok(s -> s.executeForChangeWindStatus(ALICE, did, MAC1, "1", "120", "60", "0101")));
        // All four commands are read back together through one detail call.
        GizDeviceInfo attr = detail(ALICE, MAC1);
        assertEquals("On", attr.PTCStatus);
        assertEquals(0, attr.ScreenControl);
        assertEquals("Level4", attr.ScreenDimmingSet);
        // The wind command passes "120" before "60", and these read back as FanAirflowMax 120 and
        // FanAirflowMin 60.
        assertEquals(60, attr.FanAirflowMin);
        assertEquals(120, attr.FanAirflowMax);

        assertTrue(ok(s -> s.executeForSwitchWindStatus(ALICE, did, MAC1, false)));
        assertEquals(0, detail(ALICE, MAC1).FanAirflowStatus);
        assertTrue(ok(s -> s.executeForSwitchWindStatus(ALICE, did, MAC1, true)));
        // Switching off gives status 0. Switching on is only checked as non-zero, since the level
        // it restores is not fixed here.
        assertNotEquals(0, detail(ALICE, MAC1).FanAirflowStatus);

        assertTrue(ok(s -> s.executeForReanme(ALICE, did, MAC1, "主卧 新风")));
        // The new name is read back through the device list's Name field, not through the detail.
        assertEquals("主卧 新风", find(devices(ALICE), MAC1).Name);

        // the sleep code is the last six digits of the decoded DeviceID 30313031343832393135
        assertFalse(ok(s -> s.executeForSleepStatus(ALICE, did, MAC1, "123456")));
        // Only the matching code succeeds, and it sets LowPowerControl to 1 and FanAirflowStatus
        // to 0.
        assertTrue(ok(s -> s.executeForSleepStatus(ALICE, did, MAC1, "482915")));
        assertEquals(1, detail(ALICE, MAC1).LowPowerControl);
        assertEquals(0, detail(ALICE, MAC1).FanAirflowStatus);
    }

    @Test
    public void commandForUnknownDeviceFails() throws Exception {
        // A MAC missing from the seed makes the command return false, not an error, otherwise ok
        // would fail on the cast.
        assertFalse(ok(s -> s.executeForChangeHotState(ALICE, "did-000000", "ACCF23000000", "1")));
    }

    @Test
    public void shareCodeBindsOnceThenSharedUserIsListedAndDeleted() throws Exception {
        // The code comes from MAC4's owner. BOB's binds then show it works once: an unknown code
        // fails, the first use passes, and a second use fails.
        StringServiceResponse code = call(s -> s.executeForShareLevel(ALICE, MAC4, "did-A1B204"));
        assertFalse(ok(s -> s.executeForBindShareDevice(BOB, MAC4, "unknownShareCode", "0")));
        assertTrue(ok(s -> s.executeForBindShareDevice(BOB, MAC4, code.result, "0")));
        assertFalse(ok(s -> s.executeForBindShareDevice(BOB, MAC4, code.result, "0")));
        assertEquals("False", find(devices(BOB), MAC4).Owner);

        // read only share ("0") versus the seeded full share of MAC1 ("1")
        assertFalse(ok(s -> s.executeForSearchShareLevel(BOB, MAC4)));
        assertTrue(ok(s -> s.executeForSearchShareLevel(BOB, MAC1)));

        ArrayServiceResponse<SharedUser> users = call(s -> s.executeForGetSharedUsers(ALICE, MAC4));
        assertEquals(1, users.result.size());
        SharedUser bob = users.result.get(0);
        // The shared user carries BOB's openId, the seeded nickname Bob, and level 0 from the bind
        // above.
        assertEquals(BOB, bob.beSharedOpendId);
        assertEquals("Bob", bob.niceName);
        assertEquals(0, bob.level);

        // Deletion is keyed by the shared user's openId and the MAC, after which the owner's list
        // is empty.
        assertTrue(ok(s -> s.executeForDeleteCustomerShareInfo(bob.beSharedOpendId, MAC4)));
        assertTrue(DeviceDataServiceTest.<ArrayServiceResponse<SharedUser>>call(s -> s.executeForGetSharedUsers(ALICE, MAC4)).result.isEmpty());
    }

    @Test
    public void stationsWeatherAndSavedAreaChoice() throws Exception {
        StationServiceResponse stations = call(s -> s.executeForAQIWithCity("北京"));
        List<String> codes = new ArrayList<>();
        for (Station st : stations.response) codes.add(st.getStationCode());
        assertEquals("[BJ001, BJ002, BJ003]", codes.toString());

        Weather station = DeviceDataServiceTest.<WeatherServiceResponse>call(s -> s.executeForGetWeather("北京", "BJ002")).weather;
        // With a station code, the reading is that station's own: BJ002 gives value 73 and AQI 98.
        assertEquals("73", station.getValue());
        assertEquals("98", station.getAqi());
        // no station: the city's stations averaged
        Weather city = DeviceDataServiceTest.<WeatherServiceResponse>call(s -> s.executeForGetWeather("北京", null)).weather;
        assertEquals("64", city.getValue());
        assertEquals("87", city.getAqi());

        CustomerAreaStationInfoServiceResponse none = call(s -> s.executeForSearchCustomerAreaStationInfo(BOB));
        // A user with no saved area gets a null result, not an error.
        assertNull(none.result);
        // Arguments go in the order area, station code, position name, openId, as the fields read
        // back below confirm.
        assertTrue(ok(s -> s.executeForUpdateCustomerAreaStation("上海", "SH002", "静安监测站", BOB)));
        CustomerAreaStationInfo saved = DeviceDataServiceTest.<CustomerAreaStationInfoServiceResponse>call(s -> s.executeForSearchCustomerAreaStationInfo(BOB)).result;
        assertEquals("上海", saved.Area);
        assertEquals("SH002", saved.StationCode);
        assertEquals("静安监测站", saved.PositionName);
    }

    @Test
    public void nearCitiesAndSevenDayHistory() throws Exception {
        ArrayServiceResponse<String> near = call(s -> s.executeForGetSearchNear("杭州"));
        // For 杭州 the list starts with the searched city itself, followed by 上海 and 北京.
        assertEquals("[杭州, 上海, 北京]", near.result.toString());

        HistoryServiceResponse history = call(s -> s.executeForHistory("北京", ALICE, MAC1));
        // Oldest day first: index 6 is today's local date and index 0 is six days earlier.
        assertEquals(7, history.result.size());
        HistoryPm.OneDay today = history.result.get(6);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), today.date);
        // Today's indoor 23 equals MAC1's seeded PM25Data, and outdoor 64 equals 北京's averaged
        // value in the weather test.
        assertEquals("23", today.indoorPm25);
        assertEquals("64", today.outdoorPm25);
        assertEquals("35", history.result.get(0).indoorPm25);
        assertEquals("97", history.result.get(0).outdoorPm25);
    }

    private static DeviceModelForList find(List<DeviceModelForList> list, String mac) {
        // Matches on PhysicalDeviceId and fails the test when no device has that MAC.
        for (DeviceModelForList d : list) if (mac.equals(d.PhysicalDeviceId)) return d;
        throw new AssertionError(mac + " not listed");
    }
}
