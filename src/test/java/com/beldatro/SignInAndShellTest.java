/*
 * Tests start-up, sign-in and the signed-in shell under Robolectric: the splash screen and its
 * banner cache, mobile sign-in with an OTP, Facebook sign-in followed by mobile verification,
 * MainActivity's drawer, header, share, rating, logout, update dialog, offline notice and profile
 * check, and the Home dashboard's counts. Stored sign-in state is read through fresh
 * SharedPreferenceUtils and UserSessionManager handles on each use, and server data is set up with
 * call() or, for the app version, by editing the server's seed through reflection. Dialog helpers
 * act on the latest dialog, so each must be called right after the action that shows it.
 */
package com.beldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.andexert.library.RippleView;
import com.beldatro.dashboard.Home;
import com.beldatro.model.State;
import com.beldatro.model.User;
import com.beldatro.rent.MyRentTrList;
import com.beldatro.rent.rentTractorNewUi.RentTractorBrand;
import com.beldatro.sell.sellTractorNewUi.SellTractorBrand;
import com.beldatro.usedTractor.OthersUsedTractorList;
import com.beldatro.usedTractor.UsedTractorsList;
import com.beldatro.user.EditProfileActivity;
import com.beldatro.user.Feedback;
import com.beldatro.user.LoginActivity;
import com.beldatro.user.SocialMediaLoginOTP;
import com.beldatro.user.UserSessionManager;
import com.beldatro.user.registration.ConfirmRegistration;
import com.beldatro.util.MySMSBroadcastReceiver;
import com.beldatro.util.SharedPreferenceUtils;
import com.facebook.AccessToken;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** Start, mobile and Facebook sign-in, the main shell and the dashboard. */
public class SignInAndShellTest extends AppTest {

    /**
     * The application-wide preferences the app itself reads and writes.
     */
    private SharedPreferenceUtils pref() {
        return SharedPreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    private UserSessionManager session() {
        // A new manager on each call, reading the same stored session the app uses.
        return new UserSessionManager(RuntimeEnvironment.getApplication());
    }

    /** Waits until the progress dialog just shown is gone (the OTP screen's replies). */
    private void awaitProgress() {
        // The dialog is taken at once, while it is still the latest, and then polled until it
        // closes.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    /** Presses a button of the dialog shown last. */
    private Dialog press(int button) {
        // Clicks the button and then idles the main looper so the click's posted work has run; the
        // dialog is returned for checks made after the press.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** Sets a value of the server's version (its seed lives in the host's class loader). */
    private void serverVersion(String key, int value) throws Exception {
        // Reflection walks seed(), then getAsJsonObject("version"), then addProperty(key, value);
        // the change applies to the next version request, such as the one made by the next
        // launch().
        Object seed = server.getClass().getMethod("seed").invoke(server);
        Object version = seed.getClass().getMethod("getAsJsonObject", String.class).invoke(seed, "version");
        version.getClass().getMethod("addProperty", String.class, Number.class).invoke(version, key, value);
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The seller's photo, sent to the server as the profile screen sends it. */
    private void uploadPhoto(String token) throws Exception {
        // The first Home banner served by the server is reused as the seller's photo bytes.
        String image = call("GET", "banner", null, null).getJSONObject("data").getJSONArray("Home")
                .getJSONObject(0).getString("image_url");
        byte[] png;
        try (InputStream in = new URL(image).openStream()) {
            png = in.readAllBytes();
        }
        // A hand-built multipart body with boundary b0 and a single part named user_image.
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.URL + "uploadUserImage").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", token);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--b0\r\nContent-Disposition: form-data; name=\"user_image\"; filename=\"me.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(png);
            // The closing boundary ends with two dashes after b0.
            out.write("\r\n--b0--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        // The profile is fetched again and stored in the session, so the shell's header is built
        // with the new photo.
        session().setUser(new Gson().fromJson(call("GET", "seller/profile", null, token).getJSONObject("data").toString(), User.class));
    }

    // ------------------------------------------------------------------ start

    @Test
    public void splashShowsCachedBannerRefreshesCacheAndOpensSignIn() throws Exception {
        // Seeds the banner cache with only a Splash entry, then checks that the splash shows that
        // banner, replaces the cache with the server's full answer, and opens sign-in only once
        // its delay has passed.
        String image = call("GET", "banner", null, null).getJSONObject("data").getJSONArray("Splash")
                .getJSONObject(0).getString("image_url");
        pref().setValue("allBanner", "{\"error\":false,\"message\":[],\"data\":{\"Splash\":[{\"image_url\":\"" + image + "\"}]}}");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.beldatro", SplashScreen.class.getName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        ImageView adImage = splash.findViewById(R.id.adImage);
        // The banner comes cropped to the view's size; the bundled splash_banner keeps its own 96 x 160.
        waitFor(() -> adImage.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) adImage.getDrawable()).getBitmap().getHeight() == adImage.getHeight());
        // The refreshed cache now has a Home entry, which the seeded one did not.
        assertTrue(new JSONObject(pref().getStringValue("allBanner", "")).getJSONObject("data").has("Home"));
        // Nothing has been opened yet; the next screen waits for the delay.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // After five more seconds of idling, the next screen is the sign-in screen.
        assertTrue(follow(splash) instanceof LoginActivity);
    }

    /** Left before the delay ends, the splash opens nothing; back again, it opens the next screen once. */
    @Test
    public void splashLeftAndReturnedOpensNextScreenOnce() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.beldatro", SplashScreen.class.getName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        // Two seconds in, the splash is paused and stopped, and then idled past the delay.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(splash);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(splash);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(splash);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(splash);
        // Restarting and resuming brings the splash back; after the delay it opens sign-in, and
        // the second check shows it does so only once.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(splash);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(follow(splash) instanceof LoginActivity);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** A session without the stored sign-in value is stale: all is cleared and sign-in opens. */
    @Test
    public void staleSessionIsClearedAtStart() throws Exception {
        // A full sign-in first, so that session, token and Facebook token are all set before the
        // stored login value is emptied.
        signedIn("9876543210", "Ravi");
        pref().setLogin("");
        // A current Facebook token, so the test can see that start-up clears it as well.
        AccessToken.setCurrentAccessToken(new AccessToken("t", "1", null));
        assertTrue(launch() instanceof LoginActivity);
        assertFalse(session().isLoggedIn());
        assertEquals("", pref().getStringValue("TOKEN_ID", ""));
        // The cleared login value is stored as the text "false", not as an empty string.
        assertEquals("false", pref().getLogin());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    // ------------------------------------------------------------------ mobile sign-in

    @Test
    public void mobileSignInWithOtpOpensMainAndIsKept() throws Exception {
        // Registers the seller through the server, then logs out, so the sign-in below starts
        // without a session; the old token is kept to show that a new one is issued.
        String mobile = "9812345678";
        String token = signedIn(mobile, "Mohan").getToken();
        session().logoutUser();
        LoginActivity login = (LoginActivity) launch();
        type(login, R.id.input_mobile, mobile);
        login.findViewById(R.id.btnContinue).performClick();
        ConfirmRegistration confirm = follow(login);
        waitFor(() -> true);
        // The server checks the typed code: the OTP reply does not carry it.
        type(confirm, R.id.input_code, server.otp(mobile).equals("1234") ? "4321" : "1234");
        waitFor(() -> true);
        assertEquals("Wrong OTP, please check the code", ShadowToast.getTextOfLatestToast());

        // Resend asks the server for a code again; the correct code is read back from the server
        // afterwards.
        tap((RippleView) confirm.findViewById(R.id.riResend));
        waitFor(() -> true);
        assertEquals(confirm.getString(R.string.verification_code_resent_successfully), ShadowToast.getTextOfLatestToast());
        type(confirm, R.id.input_code, server.otp(mobile));
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        // Both sign-in screens finish once MainActivity is opened.
        assertTrue(login.isFinishing() && confirm.isFinishing());
        User user = session().getUser();
        assertEquals("Mohan", user.getFname());
        // The new session carries a token different from the one issued at registration, and the
        // same token is stored under TOKEN_ID.
        assertTrue(!user.getToken().equals(token) && user.getToken().equals(pref().getStringValue("TOKEN_ID", "")));
        assertTrue(pref().getUserImagePath().endsWith("/img/user/"));
        assertTrue(current(follow(confirm)) instanceof Home);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(confirm);
        // After the confirm screen is destroyed, no SMS receiver is left registered with the
        // application.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(w.broadcastReceiver instanceof MySMSBroadcastReceiver);
        }

        // A later start goes straight to MainActivity with the Home fragment, without signing in
        // again.
        Activity again = launch();
        assertTrue(again instanceof MainActivity);
        assertTrue(current((MainActivity) again) instanceof Home);
    }

    /** The phone rule: the sign-in screen takes only a valid mobile number. */
    @Test
    public void signInRefusesInvalidMobile() {
        LoginActivity login = (LoginActivity) launch();
        TextInputLayout layout = login.findViewById(R.id.input_layout_mobile);
        // An empty entry, five digits, and ten digits starting with 5 are each refused with the
        // same field error and open nothing.
        for (String bad : new String[]{"", "98765", "5876543210"}) {
            type(login, R.id.input_mobile, bad);
            login.findViewById(R.id.btnContinue).performClick();
            assertEquals(login.getString(R.string.err_msg_mobile), String.valueOf(layout.getError()));
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }

    // ------------------------------------------------------------------ Facebook sign-in

    @Test
    public void facebookSignInVerifiesMobileThenOpensMain() throws Exception {
        LoginActivity login = (LoginActivity) launch();
        login.findViewById(R.id.btnFacebook).performClick();
        // The Facebook screen is started for a result; the plain started queue is then drained of
        // the same start, so the later peek waits only for what comes after the reply.
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("user_id", "fb-77")
                .putExtra("token", "fbtoken").putExtra("name", "Asha Patil").putExtra("email", "asha@example.com"));
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        SocialMediaLoginOTP otp = follow(login);
        // The Facebook name "Asha Patil" arrives and the first name is read as "Asha".
        assertEquals("Asha", otp.user.getFname());

        type(otp, R.id.et_mobile_no, "9870001111");
        otp.findViewById(R.id.btnSubmitMobileno).performClick();
        awaitProgress();
        TextView resend = otp.findViewById(R.id.tv_resend_otp_click);
        TextView timer = otp.findViewById(R.id.tv_timer_);
        resend.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, resend.getVisibility());
        // One second after resend the link is hidden and the countdown text shows 38.
        assertEquals(otp.getString(R.string.timer_messages, 38), timer.getText().toString());
        awaitProgress();
        // Forty more seconds outrun the countdown; the timer hides and resend shows again.
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertEquals(View.GONE, timer.getVisibility());

        // Change mobile re-enables the number field and hides the OTP field, so another number can
        // be sent.
        otp.findViewById(R.id.tv_change_mobile_no).performClick();
        assertTrue(otp.findViewById(R.id.et_mobile_no).isEnabled());
        assertEquals(View.GONE, otp.findViewById(R.id.et_otp).getVisibility());
        type(otp, R.id.et_mobile_no, "9870002222");
        otp.findViewById(R.id.btnSubmitMobileno).performClick();
        awaitProgress();
        // The same trick as for mobile sign-in: a code sure to be wrong comes first, then the
        // server's code.
        type(otp, R.id.et_otp, server.otp("9870002222").equals("1234") ? "4321" : "1234");
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        awaitProgress();
        assertEquals("Wrong OTP, please check the code", ShadowToast.getTextOfLatestToast());
        type(otp, R.id.et_otp, server.otp("9870002222"));
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        awaitProgress();
        User user = session().getUser();
        assertEquals("9870002222", user.getMobile());
        assertEquals(user.getToken(), pref().getStringValue("TOKEN_ID", ""));
        // The stored login value records Facebook as the way in.
        assertEquals("facebook", pref().getLogin());
        assertTrue(login.isFinishing() && otp.isFinishing());
        // A new seller has no state yet, so the shell passes on to completing the profile.
        MainActivity main = follow(otp);
        assertEquals(EditProfileActivity.class.getName(), nextStarted(main));
    }

    /** An empty code is refused; a server error is shown with its message. */
    @Test
    public void socialOtpMismatchAndServerError() {
        // A user id the server does not know, so the request for a code fails with the server's
        // error message.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialMediaLoginOTP.class)
                .putExtra("user", new Gson().fromJson("{\"id\":999,\"first_name\":\"Asha\"}", User.class));
        SocialMediaLoginOTP otp = Robolectric.buildActivity(SocialMediaLoginOTP.class, intent).setup().get();
        type(otp, R.id.et_mobile_no, "9870001111");
        otp.findViewById(R.id.btnSubmitMobileno).performClick();
        awaitProgress();
        assertEquals("Unknown user, please sign in again", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Verifying with an empty code is refused on the screen with a toast.
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        assertEquals("Please check otp", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ main shell

    @Test
    public void mainShellHeaderDrawerShareRateLogout() throws Exception {
        // The photo is uploaded before launch, so the header has an image to load.
        uploadPhoto(signedIn("9876543210", "Ravi").getToken());
        MainActivity main = (MainActivity) launch();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Ravi Singh", text(header, R.id.tvUserName));
        assertEquals("Ludhiana, Punjab", text(header, R.id.tvAddress));
        ImageView photo = header.findViewById(R.id.civUserImage);
        waitFor(() -> photo.getDrawable() != null);

        NavigationView nav = main.findViewById(R.id.nav_view);
        // The three my-list items open UsedTractorsList with the filter argument all, pending or
        // sold, matched by index.
        int[] items = {R.id.nav_item_my_up_all_tr, R.id.nav_item_my_up_pending_tr, R.id.nav_item_my_up_sold_tr};
        String[] filters = {"all", "pending", "sold"};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            Fragment list = current(main);
            assertTrue(list instanceof UsedTractorsList);
            assertEquals(filters[i], list.getArguments().getString("filter"));
        }
        nav.getMenu().performIdentifierAction(R.id.nav_item_my_up_rent_tr, 0);
        assertTrue(current(main) instanceof MyRentTrList);
        nav.getMenu().performIdentifierAction(R.id.nav_item_all_up_old_tr, 0);
        assertTrue(current(main) instanceof OthersUsedTractorList);
        nav.getMenu().performIdentifierAction(R.id.nav_item_home, 0);
        assertTrue(current(main) instanceof Home);
        // Sell and rent open activities rather than fragments, so the started intent is checked.
        nav.getMenu().performIdentifierAction(R.id.nav_item_sell, 0);
        assertEquals(SellTractorBrand.class.getName(), nextStarted(main));
        nav.getMenu().performIdentifierAction(R.id.nav_item_rent, 0);
        assertEquals(RentTractorBrand.class.getName(), nextStarted(main));
        main.findViewById(R.id.llFeedback).performClick();
        assertTrue(current(main) instanceof Feedback);
        header.findViewById(R.id.tvUserName).performClick();
        assertEquals(EditProfileActivity.class.getName(), nextStarted(main));

        main.findViewById(R.id.llShare).performClick();
        // Share opens a chooser wrapping an ACTION_SEND intent.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        main.findViewById(R.id.llRating).performClick();
        // Rating opens the store page for the app's package.
        assertEquals("market://details?id=com.beldatro", shadowOf(main).getNextStartedActivity().getDataString());
        // On a device with no store app, nothing resolves the market: address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.llRating).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Logout asks first; confirming ends the session, empties the token and opens sign-in.
        nav.getMenu().performIdentifierAction(R.id.nav_item_Logout, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertFalse(session().isLoggedIn());
        assertEquals("", pref().getStringValue("TOKEN_ID", ""));
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
    }

    /** After a logout, the next seller's screens are given the new seller, not the one before. */
    @Test
    public void nextSellerAfterLogoutIsTheOneInjected() throws Exception {
        // The feedback form is filled with the signed-in seller's mobile, which shows which seller
        // the screen was given.
        signedIn("9876543210", "Ravi");
        MainActivity main = (MainActivity) launch();
        main.findViewById(R.id.llFeedback).performClick();
        assertEquals("9876543210", text(current(main).getView(), R.id.input_mobile));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_item_Logout, 0);
        press(DialogInterface.BUTTON_POSITIVE);

        // A different seller signs in after the logout; the new shell's feedback form must show
        // this number.
        signedIn("9123456789", "Asha");
        MainActivity next = (MainActivity) launch();
        next.findViewById(R.id.llFeedback).performClick();
        assertEquals("9123456789", text(current(next).getView(), R.id.input_mobile));
    }

    /** No dialog for the current version; for a newer one "No,Thanks" closes at the minimum only. */
    @Test
    public void updateDialogFollowsServerVersion() throws Exception {
        signedIn("9876543210", "Ravi");
        // The server's version matches the app, so no dialog is shown.
        launch();
        waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());

        // A newer versionCode makes the shell show the update dialog on launch.
        serverVersion("versionCode", 2);
        MainActivity main = (MainActivity) launch();
        waitFor(() -> true);
        // The positive press opens the store address; the dialog is still the latest one, so the
        // negative press that follows acts on it and finishes the screen.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.GOOGLE_PLAY_URL, shadowOf(main).getNextStartedActivity().getDataString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());

        // With a minimum version of 0, declining only closes the dialog and the shell stays.
        serverVersion("minimumVersion", 0);
        main = (MainActivity) launch();
        waitFor(() -> true);
        Dialog dialog = press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void offlineSnackbarAndBackTwiceExits() throws Exception {
        signedIn("9876543210", "Ravi");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The active network is reported as disconnected Wi-Fi before launch, so the shell shows
        // its offline notice.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        MainActivity main = (MainActivity) launch();
        ShadowLooper.idleMainLooper();
        assertTrue(shows(main, main.getString(R.string.no_internet_connection)));
        // The first back press only warns; the second one finishes the screen.
        main.onBackPressed();
        assertEquals("Please click BACK again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** A missing state (or state name), an invalid mobile or a missing first name forces the edit. */
    @Test
    public void incompleteProfileIsSentToCompulsoryEdit() throws Exception {
        // The complete profile, as JSON, is the template; each pass breaks one field: i = 0 no
        // state, 1 a state with an empty name, 2 a mobile starting with 5, 3 an empty first name.
        String complete = new Gson().toJson(signedIn("9876543210", "Ravi"));
        // A newer server version is set so that the missing update dialog below shows the finished
        // screen skipped the check.
        serverVersion("versionCode", 2);
        for (int i = 0; i < 4; i++) {
            User user = new Gson().fromJson(complete, User.class);
            if (i == 0) user.setState(null);
            if (i == 1) user.setState(new State(2, ""));
            if (i == 2) user.setMobile("5876543210");
            if (i == 3) user.setFname("");
            session().setUser(user);
            MainActivity main = (MainActivity) launch();
            assertTrue(main.isFinishing());
            Intent edit = shadowOf(main).getNextStartedActivity();
            assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
            // The extra is read under the name the app uses, spelled as it stands.
            assertTrue(edit.getBooleanExtra("isCompalsory", false));
            // The server has a newer version, but the finished screen opens no update dialog.
            waitFor(() -> true);
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    // ------------------------------------------------------------------ dashboard

    @Test
    public void dashboardCountsChartAndTiles() throws Exception {
        // Two used tractors are listed and one marked sold, plus one rental, so the dashboard
        // should count 2 uploaded, 1 sold, 2 - 1 = 1 in stock and 1 rental.
        String token = signedIn("9876543210", "Ravi").getToken();
        // Shared brand, model, year, month and hours fields, joined into each insert body.
        String model = "\"brand\":{\"brand_id\":1},\"tractor_model\":{\"tractor_model_id\":101},\"tractor_year\":\"2018\","
                + "\"tractor_month\":\"March\",\"hours\":\"1200\"";
        String id = call("POST", "tractor/old/insert", "{" + model + ",\"tractor_price\":350000}", token)
                .getJSONObject("data").getString("used_tractor_id");
        call("POST", "tractor/old/insert", "{" + model + ",\"tractor_price\":420000}", token);
        call("POST", "tractor/old/sold/" + id, null, token);
        call("POST", "tractor/rent/insert", "{" + model + ",\"implement_type_list\":[],\"radious\":10}", token);
        MainActivity main = (MainActivity) launch();
        waitFor(() -> true);
        View view = current(main).getView();
        assertEquals("2", text(view, R.id.tvUploadedCount));
        assertEquals("1", text(view, R.id.tvSoldCount));
        assertEquals("1", text(view, R.id.tvInStock));
        assertEquals("1", text(view, R.id.tvRentTr));
        // The pie chart has three slices in order Uploaded, Sold and In Stock, with the same
        // values as the counters.
        PieDataSet slices = ((PieChart) view.findViewById(R.id.chart1)).getData().getDataSet();
        assertEquals(3, slices.getEntryCount());
        String[] labels = {"Uploaded", "Sold", "In Stock"};
        float[] values = {2, 1, 1};
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], slices.getEntryForIndex(i).getLabel());
            assertEquals(values[i], slices.getEntryForIndex(i).getValue(), 0);
        }

        int[] tiles = {R.id.rvUploadedTractor, R.id.rvSoldTractor, R.id.rvInStock, R.id.rvUploadRent};
        // Matched by index with the tiles; null stands for the rental tile, which opens
        // MyRentTrList instead of a filtered UsedTractorsList.
        String[] filters = {"all", "sold", "pending", null};
        for (int i = 0; i < tiles.length; i++) {
            tap((RippleView) current(main).getView().findViewById(tiles[i]));
            Fragment list = current(main);
            assertTrue(filters[i] == null ? list instanceof MyRentTrList : list instanceof UsedTractorsList
                    && filters[i].equals(list.getArguments().getString("filter")));
            // Back returns from each list to Home, so the next tile is tapped on the dashboard
            // again.
            main.onBackPressed();
            assertTrue(current(main) instanceof Home);
        }
    }
}
