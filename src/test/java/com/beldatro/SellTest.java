/*
 * Drives the used-tractor sell flow under Robolectric, both the step-by-step wizard opened from
 * the drawer and the one-page SellTractor1 form. wizard() walks the screens by following each
 * activity the previous one started and collects them in order, so tests index them as 0 brand, 1
 * model, 2 photos, 3 year, 4 month, 5 hour, 6 document, 7 condition and 8 price. photo() answers
 * each tile's camera or gallery request and then the crop screen. Results are checked in the draft
 * that SharedPreferenceUtils keeps under the DRAFT keys, and on the server through call() and
 * held(), whose JSON fields() flattens into a fixed order. seller() runs before each test and sets
 * token and pref, which the tests and helpers rely on.
 */
package com.beldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.beldatro.dashboard.Home;
import com.beldatro.sell.SellTractor1;
import com.beldatro.util.SharedPreferenceUtils;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** The sell wizard and the one-page sell form, run from the app's start. */
public class SellTest extends AppTest {

    /**
     * The six photo tiles in the order wizard fills them; the loop index also picks the picture
     * colour, shifted by 6 on the picker run, so the two runs upload different images.
     */
    private static final int[] TILES = {R.id.iv_right_side, R.id.iv_left_side, R.id.iv_front_side,
            R.id.iv_back_side, R.id.iv_front_tyre, R.id.iv_back_tyre};
    /**
     * Every preference key the wizard writes as a draft. The tests read them with getStringValue
     * and a default of "", treating an empty value as cleared, and expect all of them empty after
     * a finished submit or a confirmed close.
     */
    private static final String[] DRAFT = {"SELLBRANDID", "SELLMODELID", "IMAGEONE", "IMAGETWO", "IMAGETHREE",
            "IMAGEFOUR", "IMAGEFIVE", "IMAGESIX", "SELLYEAR", "MONTH", "HOUR"};

    /**
     * The signed-in seller's token, passed to every server call() so that the my-lists read back
     * only this seller's tractors.
     */
    private String token;
    private SharedPreferenceUtils pref;

    /** The host: a seller signed in, camera and storage allowed. */
    @Before
    public void seller() throws Exception {
        // Done first, before any screen in a test can ask for the camera or storage.
        grantCameraAndStorage();
        // Signs in the seller for the whole test and keeps the token for direct server reads.
        token = signedIn("9000000001", "Ravi").getToken();
        pref = SharedPreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the wizard twice, first with grids and the camera and then with pickers and the
     * gallery, then checks both listings field by field, their six stored photos, and their rows
     * in the app's lists.
     */
    @Test
    public void sellWizardListsTwoTractors() throws Exception {
        MainActivity main = (MainActivity) launch();
        List<Activity> steps = wizard(main, false, "");
        // Index 8 is the price step, the last one wizard collects on a full run.
        Activity price = steps.get(8);
        submit(price, "450000", "MH12AB1234", "Well kept");
        waitFor(price::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(price).getNextStartedActivity().getComponent().getClassName());
        // A successful submit empties the whole draft, so the second run starts from nothing.
        for (String key : DRAFT) {
            assertEquals(key, "", pref.getStringValue(key, ""));
        }
        main = (MainActivity) launch();
        // Picker run: Hilltop, HT 48 and 2008 are chosen in dialogs, cell 0 gives Jan and Less
        // than 500 Hrs, photos come from the gallery, and the document step answers no NOC, no RC
        // and more than three owners.
        steps = wizard(main, true, "");
        price = steps.get(8);
        submit(price, "610000", "PB10XY0001", "");
        waitFor(price::isFinishing);

        // The test treats index 0 of the pending list as the later listing and index 1 as the
        // earlier one.
        JSONArray pending = call("GET", "tractor/old/my/pending", null, token).getJSONArray("data");
        JSONObject second = held(pending.getJSONObject(0).getString("id"));
        JSONObject first = held(pending.getJSONObject(1).getString("id"));
        // Grid run traced: brand and model cell 1 give Riverbend and RB 52, year cell 2 gives
        // 2017, month cell 4 gives May, hour cell 1 gives 500 - 1000 Hrs; NOC yes and RC available
        // come back as "1" and "1", second owner as "two".
        assertEquals(List.of("Riverbend", "RB 52", "2017", "May", "500 - 1000 Hrs", "450000", "MH12AB1234", "1", "1",
                "two", "good", "average", "Well kept"), fields(first));
        assertEquals(List.of("Hilltop", "HT 48", "2008", "Jan", "Less than 500 Hrs", "610000", "PB10XY0001", "0", "0",
                "more_than_three", "excellent", "poor", ""), fields(second));
        // The six photos went up under the id the insert gave back.
        for (JSONObject t : List.of(first, second)) {
            JSONArray photos = t.getJSONArray("multiple_used_tractor_image");
            assertEquals(6, photos.length());
            for (int i = 0; i < 6; i++) {
                String name = photos.getJSONObject(i).getString("used_tractor_image");
                // Each stored file name starts with "used", the tractor id and an underscore, so
                // with an id of 42 a name begins "used42_".
                assertTrue(name.startsWith("used" + t.getString("used_tractor_id") + "_"));
                // The image address is built by swapping "api/" in AppConfig.URL for "img/used/";
                // ImageIO.read returns null for bytes it cannot decode, so the assertion checks
                // that each stored file really is a picture.
                try (InputStream in = new URL(AppConfig.URL.replace("api/", "img/used/") + name).openStream()) {
                    assertNotNull(ImageIO.read(in));
                }
            }
        }
        // Both show in my pending list, and in another seller's browse list.
        assertTrue(listed(R.id.nav_item_my_up_pending_tr).containsAll(List.of("RB 52", "HT 48")));
        // A second seller signs in, so the browse list below is seen from another account than the
        // one that listed both tractors.
        signedIn("9000000002", "Asha");
        assertTrue(listed(R.id.nav_item_all_up_old_tr).containsAll(List.of("RB 52", "HT 48")));
    }

    /** Opens a list from the drawer: the models its rows show once the server has answered. */
    private List<String> listed(int item) {
        // Each call launches a fresh MainActivity, so the list is opened under whoever is signed
        // in at that moment.
        MainActivity main = (MainActivity) launch();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        RecyclerView list = current(main).getView().findViewById(R.id.my_Recycler_view);
        List<String> shown = new ArrayList<>();
        // The list fills only after the server answers, so this polls. shown is rebuilt on every
        // pass so that models seen on earlier passes are not added twice; the wait ends once both
        // models appear.
        waitFor(() -> {
            shown.clear();
            for (String model : new String[]{"RB 52", "HT 48"}) {
                if (!texts(list, model).isEmpty()) shown.add(model);
            }
            return shown.size() == 2;
        });
        return shown;
    }

    /**
     * Checks that the six choosing steps write their choice to the draft, that stepping back over
     * document, condition and price leaves the draft alone, and that stepping back over each
     * choosing step removes just that step's keys.
     */
    @Test
    public void eachStepStoresItsChoiceAndBackClearsIt() throws Exception {
        List<Activity> steps = wizard((MainActivity) launch(), false, "");
        assertEquals("5", pref.getSellBrandId());
        assertEquals("502", pref.getSellModelId());
        assertEquals("2017", pref.getSellYear());
        assertEquals("May", pref.getMonth());
        assertEquals("500 - 1000 Hrs", pref.getHour());
        for (String image : new String[]{pref.getImage1(), pref.getImage2(), pref.getImage3(), pref.getImage4(),
                pref.getImage5(), pref.getImage6()}) {
            // Each photo is kept as a Base64 string; decoding it and handing it to BitmapFactory,
            // which returns null for bytes it cannot read, shows that a real image was stored.
            byte[] jpeg = Base64.decode(image, Base64.DEFAULT);
            assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        }
        // Back from price, condition and document: those choices live in the screens only.
        for (int i = 8; i >= 6; i--) {
            steps.get(i).onBackPressed();
            assertEquals("500 - 1000 Hrs", pref.getHour());
        }
        // Row k holds the keys cleared by pressing back on step 5 - k: hour, month, year, the
        // photo step with all six images, model, then brand.
        String[][] cleared = {{"HOUR"}, {"MONTH"}, {"SELLYEAR"},
                {"IMAGEONE", "IMAGETWO", "IMAGETHREE", "IMAGEFOUR", "IMAGEFIVE", "IMAGESIX"}, {"SELLMODELID"}, {"SELLBRANDID"}};
        List<String> left = new ArrayList<>(List.of(DRAFT));
        // Traced: i = 5 is the hour step and removes cleared[0], HOUR; i = 2 is the photo step and
        // removes cleared[3], the six image keys.
        for (int i = 5; i >= 0; i--) {
            steps.get(i).onBackPressed();
            left.removeAll(List.of(cleared[5 - i]));
            for (String key : DRAFT) {
                // A key must be non-empty exactly when it is still in left, so a step that cleared
                // too much or too little fails here; after back on the hour step, ten keys stay
                // set and only HOUR is empty.
                assertEquals(key, left.contains(key), !pref.getStringValue(key, "").isEmpty());
            }
        }
        // Back on the brand step, the first one, returns to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(steps.get(0)).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The close item on a step first asks for confirmation; declining keeps the screen and the
     * draft, confirming empties every draft key and returns to MainActivity.
     */
    @Test
    public void closeAsksThenClearsTheWholeDraft() throws Exception {
        List<Activity> steps = wizard((MainActivity) launch(), false, "");
        Activity hour = steps.get(5);
        shadowOf(hour).clickMenuItem(R.id.menu_close);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(hour.getString(R.string.are_you_sure_you_want_quit),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The negative button: the step stays open and the brand id chosen earlier is still
        // stored.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(hour.isFinishing());
        assertEquals("5", pref.getSellBrandId());
        shadowOf(hour).clickMenuItem(R.id.menu_close);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive click before the draft and the finishing state are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (String key : DRAFT) {
            assertEquals(key, "", pref.getStringValue(key, ""));
        }
        assertTrue(hour.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(hour).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Leaves out one choice per run, on the photo, document, condition and price steps, and checks
     * that each step shows its message, opens no next screen, and that nothing reaches the server.
     */
    @Test
    public void aStepWithoutItsChoiceShowsItsMessage() throws Exception {
        // Five photos only: the photo step stops.
        List<Activity> steps = wizard((MainActivity) launch(), false, "photo");
        // With stop "photo", wizard returns after brand, model and the photo step, so exactly
        // three activities are collected.
        assertEquals(3, steps.size());
        assertEquals("Please click all pictures", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(steps.get(2)).getNextStartedActivity());
        // From a set of five photos not even the first is kept in the draft.
        assertEquals("", pref.getImage1());

        // owner leaves out the owner button, tyre the tyre condition, and price submits an empty
        // amount; all three show the same message.
        for (String stop : new String[]{"owner", "tyre", "price"}) {
            ShadowToast.reset();
            steps = wizard((MainActivity) launch(), false, stop);
            Activity last = steps.get(steps.size() - 1);
            assertEquals(stop, "Please select fields!!!", ShadowToast.getTextOfLatestToast());
            assertNull(stop, shadowOf(last).getNextStartedActivity());
        }
        // None of the stopped runs sent a listing, so the seller's full list is still empty.
        assertEquals(0, call("GET", "tractor/old/my/all", null, token).getJSONArray("data").length());
    }

    @Test
    public void aRejectedInsertShowsTheServersMessageAndKeepsTheDraft() throws Exception {
        List<Activity> steps = wizard((MainActivity) launch(), false, "");
        Activity price = steps.get(8);
        // An amount of "0" passes the screen's own check and is refused by the server.
        submit(price, "0", "MH12AB1234", "");
        // The server's reply comes asynchronously, so the toast is waited for before reading it.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please enter the expected price", ShadowToast.getTextOfLatestToast());
        assertFalse(price.isFinishing());
        // The draft survives the refusal, so the seller can correct the price and send again.
        assertEquals("502", pref.getSellModelId());
        assertEquals(0, call("GET", "tractor/old/my/all", null, token).getJSONArray("data").length());
    }

    /**
     * Walks the one-page form through its checks in order, brand, price, month, registration
     * number and image, each press of finish reporting the first thing missing; it then adds a
     * photo, has one listing refused by the server and finally lists the tractor.
     */
    @Test
    public void oneFormSellsTractorFromMain() throws Exception {
        MainActivity main = (MainActivity) launch();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_item_sell_form, 0);
        waitFor(() -> current(main) instanceof SellTractor1);
        View form = current(main).getView();
        RippleView finish = form.findViewById(R.id.btnFinish);

        // An empty form fails on the brand first.
        tap(finish);
        assertTrue(snackbar(main, "Please Select Brand"));
        // Opening the model picker before a brand is chosen only shows a toast.
        form.findViewById(R.id.et_model).performClick();
        assertEquals(main.getString(R.string.please_select_brand), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.et_brand).performClick();
        choose(main, "Redsoil");
        form.findViewById(R.id.et_model).performClick();
        choose(main, "RS 60");
        tap(finish);
        TextInputLayout priceLayout = form.findViewById(R.id.input_layout_exPrice);
        // Once a brand and model are set, the next check is the price, shown as the field's error
        // rather than a snackbar.
        assertEquals(main.getString(R.string.err_msg_exPrice), String.valueOf(priceLayout.getError()));
        ((EditText) form.findViewById(R.id.input_exPrice)).setText("380000");
        tap(finish);
        // With a price typed, the month is next; after the month, the year and hours are filled in
        // so that only the registration number is missing.
        assertTrue(snackbar(main, "Please Select Month"));
        form.findViewById(R.id.et_month).performClick();
        choose(main, "Mar");
        form.findViewById(R.id.et_year).performClick();
        choose(main, "2016");
        ((EditText) form.findViewById(R.id.input_Hours)).setText("1200");
        tap(finish);
        TextInputLayout regLayout = form.findViewById(R.id.input_layout_RegNumber);
        assertEquals(main.getString(R.string.err_msg_RegNumber), String.valueOf(regLayout.getError()));
        ((EditText) form.findViewById(R.id.input_RegNumber)).setText("HR26CD5555");
        tap(finish);
        // All fields are set, so the image is the last missing piece.
        assertTrue(snackbar(main, "Please Select Image"));

        // Cleared so that the wait for a toast further down only sees one raised from here on.
        ShadowToast.reset();
        // The photo, through GalleryImagesActivity and the host's gallery; it comes back watermarked.
        form.findViewById(R.id.ivUploadTraImage).performClick();
        GalleryImagesActivity gallery = follow(main);
        Intent pickIntent = shadowOf(gallery).getNextStartedActivity();
        Uri shot = Uri.parse("content://media/external/images/media/77");
        // The gallery's content address is backed by a one-colour PNG, so the app's read of the
        // picked image gets these bytes.
        shadowOf(main.getContentResolver()).registerInputStream(shot, new ByteArrayInputStream(png(1)));
        shadowOf(gallery).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(shot));
        // The gallery screen's result is handed back to MainActivity, which hosts the form, as the
        // system would deliver it.
        shadowOf(main).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        Bitmap shown = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.ivUploadTraImage)).getDrawable()).getBitmap();
        // Whatever the size of the picked PNG, the bitmap shown on the form is 1080 by 800.
        assertEquals(1080, shown.getWidth());
        assertEquals(800, shown.getHeight());

        // A listing the server turns down keeps the form, with the server's message.
        ((EditText) form.findViewById(R.id.input_exPrice)).setText("0");
        tap(finish);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please enter the expected price", ShadowToast.getTextOfLatestToast());
        assertTrue(current(main) instanceof SellTractor1);

        ((EditText) form.findViewById(R.id.input_exPrice)).setText("380000");
        tap(finish);
        // After a successful listing the shell switches back to the Home fragment.
        waitFor(() -> current(main) instanceof Home);
        assertEquals("Your tractor is uploaded", ShadowToast.getTextOfLatestToast());
        JSONObject t = held(call("GET", "tractor/old/my/all", null, token).getJSONArray("data").getJSONObject(0).getString("id"));
        // Hours come back as the typed "1200", while the wizard sends a range such as "500 - 1000
        // Hrs".
        assertEquals(List.of("Redsoil", "RS 60", "2016", "Mar", "1200", "380000", "HR26CD5555"), fields(t).subList(0, 7));
        // The form sends one photo, unlike the wizard's six.
        assertEquals(1, t.getJSONArray("multiple_used_tractor_image").length());
    }

    /**
     * Runs the wizard from the drawer up to the price step: grids and the camera, or the pickers and
     * the gallery with other choices. Stops at the step named by stop with its choice left out.
     */
    private List<Activity> wizard(MainActivity main, boolean pickers, String stop) throws Exception {
        // Filled in the order the screens open, so callers can index the steps; on an early stop
        // the list ends with the step that stopped.
        List<Activity> steps = new ArrayList<>();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_item_sell, 0);
        Activity brand = next(main, steps);
        LinearLayout brands = brand.findViewById(R.id.llBrand);
        // The brand grid is built once the server answers, so the test waits for its first row
        // before choosing.
        waitFor(() -> brands.getChildCount() > 0);
        if (pickers) {
            brand.findViewById(R.id.et_sell_tractor_brand).performClick();
            choose(brand, "Hilltop");
        } else {
            // Cell 1 is the brand later read back as Riverbend, stored as brand id 5.
            cell(brands, 1).performClick();
        }
        Activity model = next(brand, steps);
        LinearLayout models = model.findViewById(R.id.llModel);
        waitFor(() -> models.getChildCount() > 0);
        if (pickers) {
            model.findViewById(R.id.et_sell_tractor_model).performClick();
            choose(model, "HT 48");
        } else {
            cell(models, 1).performClick();
        }
        Activity images = next(model, steps);
        // With stop "photo", the last tile, the back tyre, gets no picture.
        for (int i = 0; i < (stop.equals("photo") ? 5 : 6); i++) {
            // The grid run answers as the camera with pictures 0 to 5; the picker run answers as
            // the gallery with pictures 6 to 11.
            photo(images, TILES[i], !pickers, i + (pickers ? 6 : 0));
        }
        images.findViewById(R.id.btn_sell_image_next).performClick();
        // Stops here with the three steps opened so far, after the photo step's next has been
        // pressed.
        if (stop.equals("photo")) return steps;
        Activity year = next(images, steps);
        if (pickers) {
            year.findViewById(R.id.et_sell_tractor_year).performClick();
            choose(year, "2008");
        } else {
            // Cell 2 of the year grid is 2017.
            cell(year.findViewById(R.id.llYear), 2).performClick();
        }
        Activity month = next(year, steps);
        cell(month.findViewById(R.id.llMonth), pickers ? 0 : 4).performClick();
        Activity hour = next(month, steps);
        cell(hour.findViewById(R.id.llHour), pickers ? 0 : 1).performClick();
        Activity document = next(hour, steps);
        // On the grid run with stop "owner", the third id is 0 and that button is skipped, so the
        // owner answer is left out.
        for (int id : pickers ? new int[]{R.id.btn_noc_no, R.id.btn_rc_not_avail, R.id.btn_more_owner}
                : new int[]{R.id.btn_noc_yes, R.id.btn_rc_avail, stop.equals("owner") ? 0 : R.id.btn_second_owner}) {
            if (id != 0) document.findViewById(id).performClick();
        }
        document.findViewById(R.id.cv_document_next).performClick();
        if (stop.equals("owner")) return steps;
        Activity condition = next(document, steps);
        condition.findViewById(pickers ? R.id.btn_engine_excellent : R.id.btn_engine_good).performClick();
        // The tyre condition is left out only when stopping at the tyre step.
        if (!stop.equals("tyre")) condition.findViewById(pickers ? R.id.btn_tyre_poor : R.id.btn_tyre_average).performClick();
        condition.findViewById(R.id.cv_condition_next).performClick();
        if (stop.equals("tyre")) return steps;
        Activity price = next(condition, steps);
        // The price stop sends an empty amount with a registration number, so only the price is
        // missing.
        if (stop.equals("price")) submit(price, "", "MH12AB1234", "");
        return steps;
    }

    /**
     * Follows whatever the given step started, records it as the next step and returns it.
     */
    private Activity next(Activity from, List<Activity> steps) {
        Activity a = follow(from);
        steps.add(a);
        return a;
    }

    /**
     * Fills the three price-step fields and presses the button that sends the listing.
     */
    private static void submit(Activity price, String amount, String rto, String about) {
        ((EditText) price.findViewById(R.id.et_expected_price)).setText(amount);
        ((EditText) price.findViewById(R.id.et_registration_no)).setText(rto);
        ((EditText) price.findViewById(R.id.et_about_us)).setText(about);
        price.findViewById(R.id.cv_update_sell_tractor).performClick();
    }

    private JSONObject held(String id) throws Exception {
        // One tractor's full record by id, including its brand, model and images.
        return call("GET", "tractor/old/" + id, null, token).getJSONObject("data");
    }

    /** Brand, model, year, month, hours, price, RTO number, RC, NOC, owners, engine, tyre, about. */
    private static List<String> fields(JSONObject t) throws Exception {
        // Brand and model come from nested objects; the other fields use optString, which gives ""
        // for a missing key, so an absent about_us compares equal to an empty about text.
        List<String> f = new ArrayList<>(List.of(t.getJSONObject("used_tractor_brand").getString("brand_name"),
                t.getJSONObject("used_tractor_model").getString("tractor_model_name")));
        for (String k : new String[]{"tractor_year", "tractor_month", "hours", "tractor_price", "rto_no", "tractor_rc_doc",
                "noc", "tractor_owner", "engine_condition", "tyre_condition", "about_us"}) {
            f.add(t.optString(k));
        }
        return f;
    }

    /** The n-th cell of a grid laid out as rows of cells. */
    private static View cell(LinearLayout grid, int n) {
        // The width of the first row sets the row length; with three cells per row, n = 4 gives
        // row 1, cell 1.
        int perRow = ((ViewGroup) grid.getChildAt(0)).getChildCount();
        return ((ViewGroup) grid.getChildAt(n / perRow)).getChildAt(n % perRow);
    }

    /**
     * Whether the text shows within a few seconds. Its snackbar is then let run out, so that the
     * next check does not depend on the queue of snackbars.
     */
    private static boolean snackbar(Activity a, String text) {
        // Polls up to 60 times at 50 ms, about three seconds in all.
        for (int i = 0; i < 60 && !shows(a, text); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        boolean shown = shows(a, text);
        // Idles four seconds so the snackbar just checked times out before the next press of
        // finish.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return shown;
    }

    /** Taps a photo tile and answers as the camera or the gallery, then as the crop screen. */
    private void photo(Activity host, int tile, boolean camera, int n) throws Exception {
        // The tile opens a chooser dialog; item 0 answers as the camera and item 1 as the gallery.
        host.findViewById(tile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, camera ? 0 : 1, 0);
        Intent request = shadowOf(host).getNextStartedActivity();
        if (camera) {
            // The camera request carries the address to write to in EXTRA_OUTPUT; the picture is
            // written there and the result comes back with no data.
            try (OutputStream o = host.getContentResolver().openOutputStream(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                o.write(png(n));
            }
            shadowOf(host).receiveResult(request, Activity.RESULT_OK, null);
        } else {
            // The gallery path inserts a real MediaStore entry, writes the picture into it and
            // returns its address as the result data.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "tractor" + n + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            Uri shot = host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream o = host.getContentResolver().openOutputStream(shot)) {
                o.write(png(n));
            }
            shadowOf(host).receiveResult(request, Activity.RESULT_OK, new Intent().setData(shot));
        }
        // Handling the picture starts the crop screen; that UCropActivity is built from the same
        // intent and its result code and data are passed back to the step.
        Intent crop = shadowOf(host).getNextStartedActivity();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        shadowOf(host).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** The n-th picture: a plain colour. */
    private static byte[] png(int n) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Colour of picture n is rgb(20n, 200 - 15n, 90n mod 256); n = 3 gives (60, 155, 14), and
        // for n from 0 to 11 each part stays between 0 and 255.
        picture(Color.rgb(20 * n, 200 - 15 * n, (90 * n) % 256)).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
