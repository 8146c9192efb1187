/*
 * Drives the bind flow's user info form and phone number screen through the UI. Each test first
 * seeds the server's customer record with call(...), so the test starts from known state.
 * form(...) taps the one nearby module and returns the form that opens. cities(...) reads the
 * form's city grid, and save(...) types a name and address before pressing save. The tests check
 * the warnings for empty fields, the extras handed to FillPhoneNumberActivity, and that a finished
 * bind lands on MainActivity with the module listed.
 */
package cn.selmelix.selmelix.Activities.BindDevice;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.selmelix.selmelix.Activities.MainActivity;
import cn.selmelix.selmelix.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 16 and 17: the user info form and the phone number screen, reached by tapping a nearby module. */
public class BindUserInfoTest extends BindFlow {

    /** Main -> add device -> skip -> tap the one nearby module -> the form (the server wants the user's details). */
    UserInfoActivity form(String openId) throws Exception {
        // Row 0 is the only module offered, and its address comes back later as the deviceId extra
        // on the phone screen.
        tap(nearby(openId, "ACCF23A1B205"), 0);
        return next(UserInfoActivity.class);
    }

    static EditText field(android.app.Activity a, int id) {
        return a.findViewById(id);
    }

    static List<String> cities(UserInfoActivity form) {
        ListAdapter cells = ((GridView) form.findViewById(R.id.gvCities)).getAdapter();
        List<String> names = new ArrayList<>();
        // A null adapter, before the grid is filled, yields an empty list rather than a failure,
        // which the polling in waitUntil relies on.
        for (int i = 0; cells != null && i < cells.getCount(); i++) names.add((String) cells.getItem(i));
        return names;
    }

    /** The name and address typed in, then the top bar's save. */
    static void save(UserInfoActivity form, String name, String address) {
        field(form, R.id.etNameValue).setText(name);
        field(form, R.id.etAddressValue).setText(address);
        click(form, R.string.user_info_save);
    }

    @Test
    public void formWarnsPrefillsCityAndAddressRefinesCityFromTheGridThenAsksForPhone() throws Exception {
        // an earlier session: area picked in the area picker, form saved once, no phone given
        call(s -> s.executeForUpdateCustomerAreaStation("上海", "", "", BOB));
        call(s -> s.executeForUpdateUserInfo(BOB, "漕宝路1号", "上海", "鲍勃", "ACCF23A1B206"));
        UserInfoActivity form = form(BOB);

        // The grid and the address arrive from the server asynchronously, so the test waits for
        // both before asserting. The area saved earlier then shows as the city field and as the
        // grid's first entry.
        waitUntil(() -> !cities(form).isEmpty() && field(form, R.id.etAddressValue).length() > 0);
        assertEquals("上海", field(form, R.id.etCityValue).getText().toString());
        assertEquals(Arrays.asList("上海", "杭州", "北京"), cities(form));
        assertEquals("漕宝路1号", field(form, R.id.etAddressValue).getText().toString());

        GridView grid = form.findViewById(R.id.gvCities);
        // Index 1 is the second city. Tapping it copies that city into the city field, and the
        // grid is later reordered so the tapped city comes first.
        tapItem(grid, 1);
        assertEquals("杭州", field(form, R.id.etCityValue).getText().toString());
        waitUntil(() -> cities(form).get(0).equals("杭州"));

        // Each empty field gets its own placeholder as the toast, and the name is checked before
        // the address.
        save(form, "", "漕宝路1号");
        assertEquals(form.getString(R.string.New_User_Info_Name_PlaceHolder), toast());
        save(form, "鲍勃", "");
        assertEquals(form.getString(R.string.New_User_Info_Address_PlaceHolder), toast());

        // No phone is on file for BOB, so saving leads to the phone screen rather than straight to
        // the bind.
        save(form, "鲍勃", "漕宝路1号");
        FillPhoneNumberActivity phone = next(FillPhoneNumberActivity.class);
        assertEquals(BOB, phone.getIntent().getStringExtra("openId"));
        assertEquals("ACCF23A1B205", phone.getIntent().getStringExtra("deviceId"));
    }

    @Test
    public void phoneOnFileGoesOnToBindAndMainListsTheDevice() throws Exception {
        // With a phone already stored, saving the form skips the phone screen and binds at once.
        call(s -> s.executeForSaveUserInfo(BOB, "13900000002"));
        UserInfoActivity form = form(BOB);
        save(form, "鲍勃", "漕宝路1号");

        MainActivity main = loaded(next(MainActivity.class));
        assertTrue(form.isFinishing());
        assertTrue(devices(main).contains("ACCF23A1B205"));
    }

    @Test
    public void phoneScreenWarnsWhenEmptyThenSavesNumberBindsAndMainListsTheDevice() throws Exception {
        UserInfoActivity form = form(BOB);
        save(form, "鲍勃", "漕宝路1号");
        FillPhoneNumberActivity phone = next(FillPhoneNumberActivity.class);

        // Pressing done with the number empty only warns and does not move on.
        click(phone, R.string.phone_done);
        assertEquals(phone.getString(R.string.New_User_Number_PlaceHolder), toast());

        field(phone, R.id.etPhoneNumberValue).setText("13900000002");
        click(phone, R.string.phone_done);
        MainActivity main = loaded(next(MainActivity.class));
        assertTrue(phone.isFinishing());
        assertTrue(devices(main).contains("ACCF23A1B205"));
    }
}
