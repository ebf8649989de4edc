/*
 * Drives the edit profile, feedback, picker and registration screens as a user would. Each test
 * first signs a seller in against the stub server, then checks both what the screens show and what
 * the server stored, read back with call. The helpers at the end write photos for the camera and
 * gallery paths and answer media store queries with one row. They also open pickers, type into
 * fields and read the server's recorded feedback. The @Before grant adds permissions after
 * AppTest's fresh install, because JUnit runs a superclass's @Before methods before a subclass's.
 */
package com.beldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import com.andexert.library.RippleView;
import com.android.volley.RequestQueue;
import com.beldatro.common.activities.BrandSelectionActivity;
import com.beldatro.common.activities.CitySelectionActivity;
import com.beldatro.common.activities.ModelSelectionActivity;
import com.beldatro.common.activities.MonthSelectionActivity;
import com.beldatro.common.activities.StateSelectionActivity;
import com.beldatro.common.activities.TypeSelectionActivity;
import com.beldatro.common.activities.YearSelectionActivity;
import com.beldatro.dashboard.Home;
import com.beldatro.model.Brand;
import com.beldatro.model.City;
import com.beldatro.model.Model;
import com.beldatro.model.Month;
import com.beldatro.model.State;
import com.beldatro.model.Type;
import com.beldatro.model.User;
import com.beldatro.model.Year;
import com.beldatro.user.EditProfileActivity;
import com.beldatro.user.Feedback;
import com.beldatro.user.UserSessionManager;
import com.beldatro.user.registration.ConfirmRegistration;
import com.beldatro.user.registration.Registraction;
import com.beldatro.util.SharedPreferenceUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

/** Edit profile, feedback, the pickers and the registration form. */
public class ProfileAndPickersTest extends AppTest {

    /**
     * These are the brand lists in server order for picker type 1; OLD is type 2 and IMPLEMENT is
     * type 3. brandsAndModelsCachedInRoomByKindAndShownOffline indexes them as kind - 1, so their
     * order matters.
     */
    private static final List<String> NEW = Arrays.asList("Northfield", "Greenacre", "Sunplough");
    private static final List<String> OLD = Arrays.asList("Redsoil", "Riverbend", "Hilltop");
    private static final List<String> IMPLEMENT = Arrays.asList("Seedwell", "Tillcraft", "Furrowline");

    /**
     * Covers the drawer path: a complete profile is edited, a gallery photo is saved, and the
     * result is checked on the screen, in the session, on the server and in the drawer header.
     */
    @Test
    public void editProfileFromDrawerHeader() throws Exception {
        // The token is kept so the stored profile can be read back from the server after the save.
        String token = signedIn("9876543210", "Ravi").getToken();
        // The cast holds because a seller with a complete profile lands on MainActivity.
        MainActivity main = (MainActivity) launch();
        main.findViewById(R.id.tvUserName).performClick();
        EditProfileActivity edit = follow(main);
        // The form fills only when the profile reply arrives, so the test waits for it before
        // reading any field.
        waitFor(() -> "Ravi".equals(text(edit, R.id.first_name)));
        // The city is the one signedIn gave as city_id 4, named as the server names it.
        assertEquals("Ludhiana", text(edit, R.id.et_city));
        set(edit, R.id.first_name, "Ramesh");
        set(edit, R.id.input_last_name, "Patil");
        set(edit, R.id.input_dealership, "Patil Tractors");
        // The new-implement dealer type reveals the tractor brand row, and then both brand pickers
        // are used.
        edit.findViewById(R.id.rb_new_imp_dealer).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_tractor_brand).getVisibility());
        edit.findViewById(R.id.etTractBrand).performClick();
        // choose opens the picker that the click just started and hands its result back to the
        // edit screen.
        choose(edit, "Greenacre");
        edit.findViewById(R.id.etImplBrand).performClick();
        choose(edit, "Tillcraft");
        set(edit, R.id.et_address, "Market Yard");
        edit.findViewById(R.id.et_state).performClick();
        choose(edit, "Maharashtra");
        // Choosing a new state clears the city, so the city picker must be used again for that
        // state.
        assertEquals("", text(edit, R.id.et_city));
        edit.findViewById(R.id.et_city).performClick();
        choose(edit, "Pune");
        set(edit, R.id.et_pincode, "411001");
        set(edit, R.id.et_contact, "0201234567");
        set(edit, R.id.input_email, "ramesh@example.com");
        // The photo is picked before the save, so the save also uploads it and the toast speaks of
        // the photo.
        galleryPhoto(edit);
        edit.findViewById(R.id.btn_update).performClick();
        // The screen finishes only once the save has been answered successfully.
        waitFor(edit::isFinishing);
        assertEquals("Your photo is updated", ShadowToast.getTextOfLatestToast());
        // The session keeps the saved dealer along with the new photo.
        assertEquals("Patil Tractors", new UserSessionManager(edit).getUser().getDealer().getDealershipName());

        // What the server stored is checked field by field, including the dealer's type, brands
        // and pincode.
        JSONObject stored = call("GET", "seller/profile", null, token).getJSONObject("data");
        assertEquals("Ramesh", stored.getString("first_name"));
        assertEquals("Pune", stored.getJSONObject("city").getString("city_name"));
        JSONObject dealer = stored.getJSONObject("dealer");
        assertEquals("new", dealer.getString("dealer_type"));
        assertEquals("Greenacre", dealer.getJSONObject("tractor_brand").getString("brand_name"));
        assertEquals("Tillcraft", dealer.getJSONObject("implement_brand").getString("brand_name"));
        assertEquals("411001", dealer.getString("pincode"));
        assertEquals("ramesh@example.com", stored.getString("email"));
        // A non-null profile_image shows that the photo upload reached the server.
        assertFalse(stored.isNull("profile_image"));

        // Back on the same MainActivity, its drawer header shows the saved profile.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // The pause and resume make the same MainActivity redraw its drawer header, read as
        // "name|city, state".
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals("Ramesh Patil|Pune, Maharashtra", text(main, R.id.tvUserName) + "|" + text(main, R.id.tvAddress));
    }

    /**
     * Covers the compulsory path: a seller with no profile is sent from MainActivity straight to
     * the edit screen and must fill it in.
     */
    @Test
    public void compulsoryProfileWithCameraPhoto() throws Exception {
        String token = newSeller("9123456780");
        MainActivity main = (MainActivity) launch();
        // MainActivity finishing at once shows that it redirected the seller to the edit screen.
        assertTrue(main.isFinishing());
        EditProfileActivity edit = follow(main);
        // The mobile number is the one field a freshly signed-in seller already has, so its
        // arrival means the profile has loaded.
        waitFor(() -> "9123456780".equals(text(edit, R.id.input_mobile)));
        fill(edit);
        cameraPhoto(edit, Activity.RESULT_OK);
        // An upload that fails closes its dialog; the next save uploads the photo.
        server.failNext("POST /api/uploadUserImage");
        edit.findViewById(R.id.btn_update).performClick();
        // The latest dialog is the save's progress dialog, and its closing marks the failed upload
        // as handled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(edit.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        // The screen stays open so the seller can save again, and the second click succeeds.
        assertFalse(edit.isFinishing());
        edit.findViewById(R.id.btn_update).performClick();
        waitFor(edit::isFinishing);
        // Unlike the drawer path, the compulsory save starts a new MainActivity, which is followed
        // here.
        MainActivity home = follow(edit);
        assertFalse(home.isFinishing());
        assertEquals("Harpreet Kaur", text(home, R.id.tvUserName));
        assertEquals("Amritsar, Punjab", text(home, R.id.tvAddress));
        JSONObject stored = call("GET", "seller/profile", null, token).getJSONObject("data");
        assertEquals("Punjab", stored.getJSONObject("state").getString("state_name"));
        assertFalse(stored.isNull("profile_image"));
    }

    /** Each empty required field stops the save with its message; then a save without a photo. */
    @Test
    public void profileValidationBranchesThenCompulsorySaveWithoutPhoto() throws Exception {
        String token = newSeller("9123456781");
        EditProfileActivity edit = follow(launch());
        waitFor(() -> "9123456781".equals(text(edit, R.id.input_mobile)));
        View save = edit.findViewById(R.id.btn_update);
        // Each row holds a field, its TextInputLayout and the error that field's check shows. The
        // rows follow the order in which save checks them. Each click stops at the first empty
        // field, and the loop then fills that field. For example, the first click flags the first
        // name; once it is filled, the second click flags the last name.
        int[][] fields = {{R.id.first_name, R.id.input_layout_first_name, R.string.invalidName},
                {R.id.input_last_name, R.id.input_layout_last_name, R.string.invalidName},
                {R.id.input_dealership, R.id.input_layout_dealership, R.string.dealership_name},
                {R.id.et_address, R.id.til_address, R.string.dealershipaddress},
                {R.id.et_pincode, R.id.til_pincode, R.string.dealershippincode},
                {R.id.et_contact, R.id.til_contact, R.string.dealership_contact}};
        // The values line up by index with the rows of fields.
        String[] values = {"Harpreet", "Kaur", "Kaur Motors", "GT Road", "143001", "0183222333"};
        for (int i = 0; i < fields.length; i++) {
            save.performClick();
            assertEquals(edit.getString(fields[i][2]), String.valueOf(((TextInputLayout) edit.findViewById(fields[i][1])).getError()));
            set(edit, fields[i][0], values[i]);
        }
        // With every text field filled, the next check is the missing state, which is reported by
        // a toast.
        save.performClick();
        assertEquals(edit.getString(R.string.please_select_state), ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.et_city).performClick();
        // Without a state, tapping the city starts no picker.
        assertNull(shadowOf(edit).getNextStartedActivity());
        edit.findViewById(R.id.et_state).performClick();
        choose(edit, "Punjab");
        save.performClick();
        assertEquals(edit.getString(R.string.please_select_city), ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.et_city).performClick();
        choose(edit, "Amritsar");
        // The new-implement dealer type needs an implement brand, so the save stops at that toast.
        edit.findViewById(R.id.rb_new_imp_dealer).performClick();
        save.performClick();
        assertEquals(edit.getString(R.string.please_select_impl_brand), ShadowToast.getTextOfLatestToast());
        // Nothing has been sent yet: the server's first_name is still empty.
        assertEquals("", call("GET", "seller/profile", null, token).getJSONObject("data").getString("first_name"));

        // The broker type needs no brand, so the save can now go through.
        edit.findViewById(R.id.rb_broker).performClick();
        // A photo whose crop is cancelled is no new photo.
        cameraPhoto(edit, Activity.RESULT_CANCELED);
        save.performClick();
        waitFor(edit::isFinishing);
        // The compulsory save starts MainActivity anew.
        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No exit confirmation was raised on the way out; the latest dialog may be null or some
        // other dialog.
        assertTrue(dialog == null || !"Really Exit?".equals(String.valueOf(shadowOf(dialog).getTitle())));
        // The toast speaks of the profile rather than the photo, because the cancelled crop left
        // no new photo.
        assertEquals("Your profile is updated", ShadowToast.getTextOfLatestToast());
        JSONObject dealer = call("GET", "seller/profile", null, token).getJSONObject("data").getJSONObject("dealer");
        assertEquals("broker", dealer.getString("dealer_type"));
    }

    /**
     * Feedback opens as a fragment in MainActivity's container, filled in from the session, and is
     * submitted to the server.
     */
    @Test
    public void feedbackFromDrawer() throws Exception {
        signedIn("9876543210", "Ravi");
        MainActivity main = (MainActivity) launch();
        main.findViewById(R.id.llFeedback).performClick();
        // current runs the main looper's due work first, so the fragment transaction from the
        // click has taken place.
        assertTrue(current(main) instanceof Feedback);
        assertEquals("Ravi", text(main, R.id.input_first_name));
        assertEquals("9876543210", text(main, R.id.input_mobile));
        assertEquals("Ludhiana", text(main, R.id.et_city));
        main.findViewById(R.id.et_state).performClick();
        choose(main, "Maharashtra");
        assertEquals("", text(main, R.id.et_city));
        main.findViewById(R.id.et_city).performClick();
        choose(main, "Nagpur");
        Spinner type = main.findViewById(R.id.spFeedbackType);
        // Position 1 is sent as "Problem", as the assertion on feedback_type below shows.
        type.setSelection(1);
        set(main, R.id.tvComments, "The brand list could load faster.");
        tap(main.findViewById(R.id.riSubmit));
        // The test waits until the server has recorded exactly one submission.
        waitFor(() -> feedback().length() == 1);
        JSONObject sent = feedback().getJSONObject(0);
        assertEquals("Problem", sent.getString("feedback_type"));
        assertEquals("The brand list could load faster.", sent.getString("message"));
        waitFor(() -> shows(main, "Thank you for your feedback"));
        // After the thank-you message, the container is back on Home.
        assertTrue(current(main) instanceof Home);
    }

    @Test
    public void feedbackRefusesBadMobileAndShortComment() throws Exception {
        signedIn("9876543210", "Ravi");
        MainActivity main = (MainActivity) launch();
        main.findViewById(R.id.llFeedback).performClick();
        // The idle lets the fragment transaction run, so riSubmit exists before it is looked up.
        idle();
        RippleView submit = main.findViewById(R.id.riSubmit);
        set(main, R.id.tvComments, "A comment long enough to pass.");
        set(main, R.id.input_mobile, "98765");
        tap(submit);
        assertEquals(main.getString(R.string.invalid_mobile_number), error(main, R.id.input_layout_mobile));
        set(main, R.id.input_mobile, "9876543210");
        set(main, R.id.tvComments, "Too short");
        tap(submit);
        assertEquals(main.getString(R.string.please_enter_at_least_characters_in_comment), error(main, R.id.input_layout_comment));
        idle();
        // The server recorded nothing, so neither refused submit sent a request.
        assertEquals(0, feedback().length());
        // A submit that fails hides the progress and says so.
        set(main, R.id.tvComments, "A comment long enough to pass.");
        // failNext makes the next request to that path fail.
        server.failNext("POST /api/user/feedback");
        tap(submit);
        // A condition that is always true waits only until the queue's requests are answered and
        // delivered.
        waitFor(() -> true);
        assertEquals(View.GONE, main.findViewById(R.id.llProgress).getVisibility());
        assertEquals(main.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        // After the failure, the feedback fragment stays in place for another try.
        assertTrue(current(main) instanceof Feedback);
    }

    /** Each picker started as its callers start it: the list, the search, the result key. */
    @Test
    public void pickersNarrowBySearchAndHandBackTheChoice() throws Exception {
        signedIn("9876543210", "Ravi");
        // The search "ee" leaves one name out of the type 1 list. pick clicks the last narrowed
        // row, and this brand is reused for the model picker.
        Brand brand = pick(BrandSelectionActivity.class, new Intent().putExtra("type", 1), NEW, "ee", Arrays.asList("Greenacre"), "selectedBrand");
        assertEquals(2, brand.getId().intValue());
        // "hill" matches a name that starts with a capital H, so the search ignores case.
        pick(BrandSelectionActivity.class, new Intent().putExtra("type", 2), OLD, "hill", Arrays.asList("Hilltop"), "selectedBrand");
        pick(BrandSelectionActivity.class, new Intent().putExtra("type", 3), IMPLEMENT, "line", Arrays.asList("Furrowline"), "selectedBrand");
        // The model picker lists the models of the brand chosen above.
        Model model = pick(ModelSelectionActivity.class, new Intent().putExtra("selectedBrand", brand),
                Arrays.asList("GA 42", "GA 55"), "55", Arrays.asList("GA 55"), "selectedModel");
        assertEquals("GA 55", model.getName());
        // "ro" matches anywhere in a name, ignoring case: Rotavator and Trolley. Trolley, the last
        // one, is the row clicked.
        Type type = pick(TypeSelectionActivity.class, new Intent(), Arrays.asList("Cultivator", "Rotavator", "Seed Drill", "Thresher", "Trolley"),
                "ro", Arrays.asList("Rotavator", "Trolley"), "selectedType");
        assertEquals("Trolley", type.getName());
        // The last narrowed state is clicked, and it comes back with id 4.
        State state = pick(StateSelectionActivity.class, new Intent(), Arrays.asList("Maharashtra", "Punjab", "Uttar Pradesh", "Madhya Pradesh"),
                "pradesh", Arrays.asList("Uttar Pradesh", "Madhya Pradesh"), "selectedState");
        assertEquals(4, state.getId());
        City city = pick(CitySelectionActivity.class, new Intent().putExtra("state", state), Arrays.asList("Indore", "Bhopal"),
                "bho", Arrays.asList("Bhopal"), "selectedState");
        assertEquals(10, city.getId().intValue());
        // The years run from the current year down to 1980, newest first. They are built at run
        // time, so they match the picker in any year.
        List<String> years = new ArrayList<>();
        for (int y = Calendar.getInstance().get(Calendar.YEAR); y >= 1980; y--) {
            years.add(String.valueOf(y));
        }
        Year year = pick(YearSelectionActivity.class, new Intent(), years, "1995", Arrays.asList("1995"), "selectedYear");
        assertEquals("1995", year.getName());
        Month month = pick(MonthSelectionActivity.class, new Intent(), Arrays.asList("Jan", "Feb", "Mar", "April", "May", "June",
                "July", "Aug", "Sept", "Oct", "Nov", "Dec"), "ju", Arrays.asList("June", "July"), "selectedMonth");
        assertEquals(7, month.getId());
    }

    /** Left while its cities are loading, the city picker shows them once it is back. */
    @Test
    public void cityPickerLeftWhileLoadingShowsCitiesOnReturn() throws Exception {
        signedIn("9876543210", "Ravi");
        // A slow network: the queue sends the request only after the screen has been left.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // While the queue is stopped, the picker's request waits unsent.
        queue.stop();
        Activity picker = open(CitySelectionActivity.class, new Intent().putExtra("state", new State(2, "Punjab")));
        // The screen is paused and stopped before the queue restarts, so the reply is handled
        // while the screen is away.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(picker);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(picker);
        queue.start();
        // The lifecycle calls follow Android's order: restart, start, resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(picker);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(picker);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(picker);
        // These are the cities of state 2 in server order; the test waits for them to be shown.
        waitFor(() -> names(picker).equals(Arrays.asList("Ludhiana", "Amritsar")));
        // The progress view must be hidden once the cities are shown.
        assertEquals(View.GONE, picker.findViewById(R.id.llProgress).getVisibility());
    }

    /**
     * Only the implement list and one brand's models are loaded online. Afterwards, with no
     * network, each brand kind and those models are shown from Room, each kind with its own list.
     */
    @Test
    public void brandsAndModelsCachedInRoomByKindAndShownOffline() throws Exception {
        signedIn("9876543210", "Ravi");
        Activity online = open(BrandSelectionActivity.class, new Intent().putExtra("type", 3));
        waitFor(() -> names(online).equals(IMPLEMENT));
        // The model picker is given a brand that carries only id 4.
        Brand redsoil = new Brand();
        redsoil.setId(4);
        Activity models = open(ModelSelectionActivity.class, new Intent().putExtra("selectedBrand", redsoil));
        waitFor(() -> names(models).equals(Arrays.asList("RS 39", "RS 60")));
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A disconnected Wi-Fi network makes Utils.isConnectionAvailable false, as the next line
        // checks.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(Utils.isConnectionAvailable(online));
        List<List<String>> kinds = Arrays.asList(NEW, OLD, IMPLEMENT);
        // kind runs from 1 to 3 and picks its list at kind - 1.
        for (int kind = 1; kind <= 3; kind++) {
            Activity offline = open(BrandSelectionActivity.class, new Intent().putExtra("type", kind));
            List<String> expected = kinds.get(kind - 1);
            // expected is a local that is set once, so the lambda can capture it.
            waitFor(() -> names(offline).equals(expected));
        }
        // The models come from what the earlier online visit stored.
        Activity offline = open(ModelSelectionActivity.class, new Intent().putExtra("selectedBrand", redsoil));
        waitFor(() -> names(offline).equals(Arrays.asList("RS 39", "RS 60")));
    }

    /**
     * The registration fragment is put into MainActivity's container, and commitNow makes its
     * views available at once.
     */
    @Test
    public void registrationFormInMainContainer() throws Exception {
        signedIn("9876543210", "Ravi");
        MainActivity main = (MainActivity) launch();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.containerView, new Registraction()).commitNow();
        set(main, R.id.input_name, "Ra");
        assertEquals(main.getString(R.string.err_msg_name), error(main, R.id.input_layout_name));
        set(main, R.id.input_name, "Ravi Kumar");
        // Valid input turns the error off entirely, not just its text.
        assertFalse(((TextInputLayout) main.findViewById(R.id.input_layout_name)).isErrorEnabled());
        set(main, R.id.input_email, "ravi@");
        assertEquals(main.getString(R.string.err_msg_email), error(main, R.id.input_layout_email));
        set(main, R.id.input_email, "ravi@example.com");
        assertFalse(((TextInputLayout) main.findViewById(R.id.input_layout_email)).isErrorEnabled());
        set(main, R.id.input_mobile, "98x");
        assertEquals(main.getString(R.string.err_msg_mobile), error(main, R.id.input_layout_mobile));
        set(main, R.id.input_mobile, "9876543210");
        assertFalse(((TextInputLayout) main.findViewById(R.id.input_layout_mobile)).isErrorEnabled());
        main.findViewById(R.id.et_city).performClick();
        // Tapping the city before choosing a state gives a toast instead of a picker.
        assertEquals(main.getString(R.string.please_select_state), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.et_state).performClick();
        choose(main, "Uttar Pradesh");
        main.findViewById(R.id.et_city).performClick();
        choose(main, "Agra");
        assertEquals("Uttar Pradesh", text(main, R.id.et_state));
        assertEquals("Agra", text(main, R.id.et_city));
        tap(main.findViewById(R.id.riSubmit));
        // Without a password, submit only shows a toast and starts nothing.
        assertEquals(main.getString(R.string.please_insert_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        set(main, R.id.input_password, "secret1");
        tap(main.findViewById(R.id.riSubmit));
        // A complete form starts ConfirmRegistration with the entered user as the "user" extra.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ConfirmRegistration.class.getName(), next.getComponent().getClassName());
        User user = next.getParcelableExtra("user");
        assertEquals("9876543210|Ravi Kumar|Agra", user.getMobile() + "|" + user.getFname() + "|" + user.getCity().getName());
    }

    // ---------------------------------------------------------------- helpers

    /** The host has granted the camera and storage permissions that the screens ask for. */
    @Before
    public void grant() {
        // This runs after AppTest's freshInstall, so the permissions are granted on the new
        // install.
        grantCameraAndStorage();
    }

    /** A seller who has only signed in: mobile and token, no name, state or city yet. */
    private String newSeller(String mobile) throws Exception {
        // An OTP is requested first so the server has one to check at login. Unlike signedIn, no
        // profile is saved afterwards.
        call("POST", "user/seller/otp", "{\"mobile\":\"" + mobile + "\"}", null);
        JSONObject login = call("POST", "user/seller/login", "{\"mobile\":\"" + mobile + "\",\"otp\":\"" + server.otp(mobile) + "\"}", null);
        User user = new Gson().fromJson(login.getJSONObject("data").toString(), User.class);
        // Both instances write to the same stored session.
        new UserSessionManager(RuntimeEnvironment.getApplication()).setLogin(true);
        new UserSessionManager(RuntimeEnvironment.getApplication()).setUser(user);
        SharedPreferenceUtils pref = SharedPreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
        pref.setValue("TOKEN_ID", user.getToken());
        pref.setUserImagePath(login.getJSONObject("others").getString("userImagePath"));
        pref.setLogin("true");
        // The token is returned so the test can read back the stored profile.
        return user.getToken();
    }

    /**
     * Fills every required field, state and city included, and leaves the dealer type as it is.
     */
    private void fill(EditProfileActivity edit) {
        set(edit, R.id.first_name, "Harpreet");
        set(edit, R.id.input_last_name, "Kaur");
        set(edit, R.id.input_dealership, "Kaur Motors");
        set(edit, R.id.et_address, "GT Road");
        edit.findViewById(R.id.et_state).performClick();
        choose(edit, "Punjab");
        edit.findViewById(R.id.et_city).performClick();
        choose(edit, "Amritsar");
        set(edit, R.id.et_pincode, "143001");
        set(edit, R.id.et_contact, "0183222333");
    }

    /** The host's gallery: one photo, found through the media store's DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * The path is set after the provider is created, and every query returns it.
         */
        String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Any query gets one row whose DATA column holds path, whatever the URI, projection or
            // selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts are ignored, as are deletes and updates below.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void galleryPhoto(Activity edit) throws Exception {
        // The file lies in DCIM under external storage, which AppTest made the root that the
        // FileProvider shares.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "farm.png");
        // A fresh install has no DCIM folder, so it is created first.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            picture(Color.rgb(30, 140, 60)).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // The provider is registered under the media store authority, so the app's query for the
        // picked URI reaches Gallery.
        Robolectric.buildContentProvider(Gallery.class).create(info).get().path = file.getPath();
        edit.findViewById(R.id.ivEditImage).performClick();
        // Item 1 of the photo dialog is the gallery, and item 0 is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(edit).getNextStartedActivity();
        // The returned URI is answered by Gallery, whose query ignores the URI, so it leads to the
        // file written above.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        crop(edit);
    }

    private void cameraPhoto(Activity edit, int cropResult) throws Exception {
        // The compulsory screen's photo view is ivImage; galleryPhoto taps ivEditImage instead.
        edit.findViewById(R.id.ivImage).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        Intent capture = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The photo is written where the capture intent asked, as a camera app would.
        Uri target = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = edit.getContentResolver().openOutputStream(target)) {
            picture(Color.rgb(200, 120, 40)).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, because the photo is already at EXTRA_OUTPUT.
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        if (cropResult == Activity.RESULT_OK) {
            crop(edit);
        } else {
            // follow opens the crop activity that the capture result started, and the given code
            // goes back with no data.
            shadowOf(edit).receiveResult(follow(edit).getIntent(), cropResult, null);
        }
    }

    /** The crop stand-in crops in onCreate; its result goes back to the screen that asked. */
    private void crop(Activity edit) {
        Activity crop = follow(edit);
        // The crop must have finished successfully during setup before its result is passed back.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(edit).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /**
     * Opens a picker, waits for its full list, searches, waits for the narrowed list and clicks
     * its last row. The finished picker's result is returned under key. The cast is unchecked, so
     * the caller's T must match what the picker puts there.
     */
    @SuppressWarnings("unchecked")
    private <T extends Parcelable> T pick(Class<? extends Activity> cls, Intent intent, List<String> all, String search,
                                          List<String> narrowed, String key) {
        Activity picker = open(cls, intent);
        // Waiting for the full list first means the search narrows loaded data.
        waitFor(() -> names(picker).equals(all));
        ((EditText) picker.findViewById(R.id.edSearch)).setText(search);
        waitFor(() -> names(picker).equals(narrowed));
        row(picker, narrowed.get(narrowed.size() - 1)).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return (T) shadowOf(picker).getResultIntent().getParcelableExtra(key);
    }

    /**
     * The component is set here, so callers pass intents without a class, and setup takes the
     * activity through to resumed.
     */
    private Activity open(Class<? extends Activity> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** What the server recorded (read by reflection: the server's classes live outside the sandbox). */
    private JSONArray feedback() {
        try {
            // The result is turned into text and parsed as a JSON array.
            return new JSONArray(String.valueOf(StubServer.class.getMethod("feedback").invoke(server)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * setText runs the field's text watchers, which is how the registration errors appear without
     * a submit.
     */
    private static void set(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String error(Activity activity, int id) {
        // String.valueOf turns a missing error into "null".
        return String.valueOf(((TextInputLayout) activity.findViewById(id)).getError());
    }

    private static void idle() {
        // Runs the main-looper tasks that are already due.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
