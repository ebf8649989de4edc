/*
 * Drives the rent-a-tractor screens under Robolectric as a signed-in seller and checks what
 * reaches the server. Each test either walks the UI from the drawer or dashboard, or builds one
 * activity directly with seeded preferences, then reads the outcome back through newest(), which
 * joins the details response with the server's stored copy. The camera(), gallery() and crop()
 * helpers stand in for the outside apps by answering the intents each screen starts for a result.
 * draft() and listing() seed a half-finished wizard or finished listings so later screens have
 * data. seller() runs before every test, so token and me are set before any helper reads them.
 */
package com.beldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.beldatro.dashboard.Home;
import com.beldatro.model.User;
import com.beldatro.rent.MyRentTrList;
import com.beldatro.rent.RentTractor1;
import com.beldatro.rent.RentTractorDetails;
import com.beldatro.rent.rentTractorNewUi.RentTractorBrand;
import com.beldatro.rent.rentTractorNewUi.RentTractorImages;
import com.beldatro.rent.rentTractorNewUi.RentTractorImplement;
import com.beldatro.rent.rentTractorNewUi.RentTractorOther;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The rent wizard, the one-page rent form, my rent tractors and their details from the list and a link. */
public class RentTest extends AppTest {

    /**
     * Auth token of the signed-in seller, set in seller() and passed to every call() that needs
     * the seller's own data.
     */
    private String token;
    /**
     * Id of the signed-in seller; listing() writes it as the seller field so its listings appear
     * under my rent tractors.
     */
    private int me;

    /** The host: a seller signed in, camera and storage allowed. */
    @Before
    public void seller() throws Exception {
        // Granted before any screen opens, since the photo helpers go through camera and gallery
        // pickers.
        grantCameraAndStorage();
        User user = signedIn("9000000009", "Ravi");
        // Id and token are copied out here so tests and helpers can use them without signing in
        // again.
        me = user.getId();
        token = user.getToken();
    }

    /**
     * Walks every wizard step from the drawer: brand, model, year, month, hours, implements,
     * photos and the last details screen, then checks the listing as the server stored it.
     */
    @Test
    public void rentWizardListsTractorWithImplementsAndPhotos() throws Exception {
        MainActivity main = (MainActivity) launch();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_item_rent, 0);
        RentTractorBrand brand = follow(main);
        LinearLayout brands = brand.findViewById(R.id.llBrand);
        waitFor(() -> brands.getChildCount() > 0);
        // Brands sit four to a row, so cell 0 is row 0, column 0.
        cell(brands, 0, 4).performClick();
        Activity model = follow(brand);
        LinearLayout models = model.findViewById(R.id.llModel);
        waitFor(() -> models.getChildCount() > 0);
        // Models sit two to a row: n = 1 gives row 1 / 2 = 0, column 1 % 2 = 1.
        cell(models, 1, 2).performClick();
        Activity year = follow(model);
        // n = 3 with two per row gives row 1, column 1.
        cell(year.findViewById(R.id.llYear), 3, 2).performClick();
        Activity month = follow(year);
        cell(month.findViewById(R.id.llMonth), 3, 2).performClick();
        Activity hour = follow(month);
        cell(hour.findViewById(R.id.llHour), 1, 2).performClick();
        RentTractorImplement impl = follow(hour);

        View add = impl.findViewById(R.id.cv_add_impl);
        RecyclerView rows = impl.findViewById(R.id.rv_implement_list);
        // Continuing with no implements must start nothing and only show the add_implements toast.
        impl.findViewById(R.id.cv_continue_rent_list).performClick();
        assertNull(shadowOf(impl).getNextStartedActivity());
        assertEquals(impl.getString(R.string.add_implements), ShadowToast.getTextOfLatestToast());
        // Five implements with rates 300, 400, 500, 600, 700; types cycle by i % 3, so i = 3 is
        // Cultivator again.
        for (int i = 0; i < 5; i++) {
            // A separate copy of the count, because the lambda below cannot capture the changing
            // loop variable.
            int added = i + 1;
            addImplement(impl, i, new String[]{"Cultivator", "Rotavator", "Seed Drill"}[i % 3], String.valueOf(300 + 100 * i));
            waitFor(() -> rows.getAdapter().getItemCount() == added);
        }
        // Once five are in, the add card is hidden.
        assertEquals(View.GONE, add.getVisibility());
        // Measuring and laying out the list creates view holders, without which
        // findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        // The second row is deleted too before the rows are laid out again.
        View second = rows.findViewHolderForAdapterPosition(1).itemView;
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ib_impl_remove).performClick();
        second.findViewById(R.id.ib_impl_remove).performClick();
        // Five minus the two deleted rows; with fewer than five the add card shows again.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, add.getVisibility());
        impl.findViewById(R.id.cv_continue_rent_list).performClick();
        SharedPreferenceUtils pref = SharedPreferenceUtils.getInstance(impl);
        // Continuing stores the three remaining implements in preferences as a JSON array.
        assertEquals(3, new JSONArray(pref.getImplementImageList()).length());

        RentTractorImages images = follow(impl);
        int[] tiles = {R.id.iv_rent_first, R.id.iv_rent_second, R.id.iv_rent_third, R.id.iv_rent_fourth};
        // Three tiles from the camera, each a different colour: i = 0 gives rgb(200, 0, 90), i = 1
        // gives rgb(160, 60, 90).
        for (int i = 0; i < 3; i++) {
            camera(images, images.findViewById(tiles[i]), Color.rgb(200 - 40 * i, 60 * i, 90));
        }
        // The fourth tile goes through the gallery path, whose pick has no file path.
        gallery(images, images.findViewById(tiles[3]), Color.rgb(80, 180, 90));
        images.findViewById(R.id.btn_rent_image_next).performClick();
        assertTrue("fourth photo, from the gallery", !pref.getRentImage4().isEmpty());
        RentTractorOther other = follow(images);
        ((EditText) other.findViewById(R.id.et_working_radius)).setText("25");
        ((EditText) other.findViewById(R.id.et_note)).setText("Driver included");
        other.findViewById(R.id.cv_update_rent_tractor).performClick();
        // Finishing the last screen starts MainActivity and empties the stored implement list.
        waitFor(other::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", pref.getImplementImageList());

        JSONObject held = newest();
        assertEquals("RS 60", held.getJSONObject("tractor_model").getString("tractor_model_name"));
        JSONObject stored = held.getJSONObject("stored");
        assertEquals(25, stored.getInt("radius"));
        JSONArray impls = held.getJSONArray("rent_tractor_implements");
        assertEquals(3, impls.length());
        // The rows with rates 300 and 400 were deleted, so the first left is the one added with
        // 500.
        assertEquals("500", impls.getJSONObject(0).getString("rate"));
        assertTrue(impls.getJSONObject(2).getJSONObject("implement_type").getString("image").startsWith("impl"));
        // All four photos, from both the camera and the gallery, reach the server.
        assertEquals(4, stored.getJSONArray("images").length());
    }

    /**
     * The one-page form reached from the drawer: brand before model, implement rows, validation, a
     * gallery photo, then the return to the dashboard.
     */
    @Test
    public void rentFormListsTractorAndReturnsToDashboard() throws Exception {
        MainActivity main = (MainActivity) launch();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_item_rent_form, 0);
        // current(main) is the fragment the activity shows; the drawer item swaps it in.
        waitFor(() -> current(main) instanceof RentTractor1);
        View form = current(main).getView();
        // Asking for a model before a brand is chosen only raises a toast.
        form.findViewById(R.id.et_model).performClick();
        assertEquals(main.getString(R.string.please_select_brand), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.et_brand).performClick();
        choose(main, "Greenacre");
        form.findViewById(R.id.et_model).performClick();
        choose(main, "GA 42");
        LinearLayout rows = form.findViewById(R.id.containerLinearLayout);
        // Two taps on the plus add rows, so a third row exists to be trashed; two rows remain.
        form.findViewById(R.id.plusIcon).performClick();
        form.findViewById(R.id.plusIcon).performClick();
        rows.getChildAt(2).findViewById(R.id.ivTrash).performClick();
        assertEquals(2, rows.getChildCount());
        // Row 0 gets Thresher at 900; row 1 gets Trolley with an empty rent, to trip validation.
        for (int i = 0; i < 2; i++) {
            rows.getChildAt(i).findViewById(R.id.et_type).performClick();
            choose(main, i == 0 ? "Thresher" : "Trolley");
            ((EditText) rows.getChildAt(i).findViewById(R.id.input_rent)).setText(i == 0 ? "900" : "");
        }
        ((Spinner) rows.getChildAt(1).findViewById(R.id.spPerRent)).setSelection(1);
        ((EditText) form.findViewById(R.id.et_redius)).setText("15");
        ((EditText) form.findViewById(R.id.etNote)).setText("With trolley");
        // The empty rent on row 1 shows err_msg_rentPerHrs in that row's input layout.
        tap(form.findViewById(R.id.btnFinish));
        assertEquals(main.getString(R.string.err_msg_rentPerHrs),
                ((TextInputLayout) rows.getChildAt(1).findViewById(R.id.input_layout_rent)).getError().toString());
        ((EditText) rows.getChildAt(1).findViewById(R.id.input_rent)).setText("60");
        // With both rents filled but no photo chosen yet, the form still stays.
        tap(form.findViewById(R.id.btnFinish));
        assertTrue(current(main) instanceof RentTractor1);

        form.findViewById(R.id.ivUploadTraImage).performClick();
        // The photo tap starts an activity, which in turn starts an ACTION_PICK for a result.
        Activity gallery = follow(main);
        Intent pickPhoto = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickPhoto.getAction());
        File photo = new File(gallery.getCacheDir(), "taken.png");
        try (OutputStream o = new FileOutputStream(photo)) {
            picture(Color.rgb(20, 120, 40)).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // The picker's answer is a file URI to a PNG written into the cache.
        shadowOf(gallery).receiveResult(pickPhoto, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // That activity's result is then passed back to main as its own answer.
        shadowOf(main).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        Bitmap shown = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.ivUploadTraImage)).getDrawable()).getBitmap();
        // The photo shown on the form is 1080 pixels wide.
        assertEquals(1080, shown.getWidth());
        // The screen turns off while the upload is out; it is answered all the same.
        ActivityController<? extends Activity> screen = followed;
        // The tap and the pause and stop all happen while this test holds the server's monitor.
        synchronized (server) {
            tap(form.findViewById(R.id.btnFinish));
            screen.pause().stop();
        }
        // A wait whose condition already holds, made after the lock is released and before the
        // screen resumes.
        waitFor(() -> true);
        screen.restart().start().resume();
        waitFor(() -> current(main) instanceof Home);

        JSONObject held = newest();
        assertEquals("Greenacre", held.getJSONObject("rent_tractor_brand").getString("brand_name"));
        JSONObject stored = held.getJSONObject("stored");
        // Radius and note are joined with "|" so one assertion covers both.
        assertEquals("15|With trolley", stored.getInt("radius") + "|" + stored.getString("note"));
        JSONArray impls = held.getJSONArray("rent_tractor_implements");
        StringBuilder got = new StringBuilder();
        for (int i = 0; i < impls.length(); i++) {
            JSONObject impl = impls.getJSONObject(i);
            // Each implement becomes "name rate/unit;", so row 0 gives "Thresher 900/Hour;".
            got.append(impl.getJSONObject("implement_type").getString("implement_type_name")).append(' ').append(impl.getString("rate"))
                    .append('/').append(impl.getJSONObject("unit").getString("unit_name")).append(';');
        }
        assertEquals("Thresher 900/Hour;Trolley 60/Acre;", got.toString());
        // Only the single gallery photo is stored.
        assertEquals(1, stored.getJSONArray("images").length());
    }

    /**
     * Two listings, the later with radius 35; the list shows the newer one first.
     */
    @Test
    public void myRentTractorsFromDashboardAndDrawerOpenDetails() throws Exception {
        listing(401, "20");
        int newer = listing(402, "35");
        MainActivity main = (MainActivity) launch();
        Home home = (Home) current(main);
        // Dashboard entry into the same list the drawer opens.
        tap(home.getView().findViewById(R.id.rvUploadRent));
        waitFor(() -> current(main) instanceof MyRentTrList);
        // Waits for both rows and takes the first, the listing with radius 35.
        View row = myRentTractors(main, 2);
        assertEquals("Redsoil RS 60|4WD|35|60", text(row, R.id.tvTractorName) + "|" + text(row, R.id.tvDrive) + "|"
                + text(row, R.id.tv_redius) + "|" + text(row, R.id.tvHP));
        // Upload date as two-digit day, two-digit month and four-digit year.
        assertTrue(text(row, R.id.tvUploadDate).matches("\\d\\d-\\d\\d-\\d{4}"));
        row.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(RentTractorDetails.class.getName(), details.getComponent().getClassName());
        // The details screen gets the id of the row tapped through the tractorId extra.
        assertEquals(newer, details.getIntExtra("tractorId", 0));
    }

    /** A row bound again, after a delete, to a tractor whose photos never went up shows no photo of the row before. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reboundRowOfTractorWithoutPhotoDropsOldPhoto() throws Exception {
        // An older listing through the wizard's endpoint with no photos, model 401, so its row has
        // nothing to load.
        call("POST", "tractor/rent/insert", "{\"brand\":{\"brand_id\":4},\"tractor_model\":{\"tractor_model_id\":401},\"tractor_year\":\"2012\","
                + "\"tractor_month\":\"Sept\",\"hours\":\"0 - 1000 Hrs\",\"implement_type_list\":[],\"radious\":10}", token);
        listing(402, "35");
        MainActivity main = (MainActivity) launch();
        View row = myRentTractors(main, 2);
        // Waits until the newer row has really shown its green photo, so the holder carries one
        // before it is rebound.
        waitFor(() -> green(row.findViewById(R.id.ivImage)));
        row.findViewById(R.id.ivTrash).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        RecyclerView list = current(main).getView().findViewById(R.id.rv_my_rent_tr);
        // Waits until the list has shrunk to one item and that item has a bound holder.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Redsoil RS 39", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tvTractorName));
        // The rebound holder must not keep the green photo of the deleted row.
        assertTrue(!green(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivImage)));
    }

    /**
     * Details reached from my list show the tractor, the owner and each implement with its rate
     * and unit.
     */
    @Test
    public void rentTractorDetailsShowTractorOwnerAndImplements() throws Exception {
        listing(402, "35");
        MainActivity main = (MainActivity) launch();
        myRentTractors(main, 1).performClick();
        Activity details = follow(main);
        // Implements arrive after the rest, so their container is the last thing to fill.
        waitFor(() -> ((LinearLayout) details.findViewById(R.id.llImpsList)).getChildCount() > 0);
        assertEquals("Redsoil RS 60|60|4WD|Ravi Singh|Ludhiana", text(details, R.id.tvTractorName) + "|" + text(details, R.id.tvHP) + "|"
                + text(details, R.id.tvDrive) + "|" + text(details, R.id.tvOwnerName) + "|" + text(details, R.id.tvCity));
        // The list holds one group, whose children are the implement rows.
        ViewGroup impls = (ViewGroup) ((ViewGroup) details.findViewById(R.id.llImpsList)).getChildAt(0);
        // Rates and units as listing() sent them: 500 per hour, then 40 per acre.
        assertEquals("500/Hour Rotavator 40/Acre Thresher", text(impls.getChildAt(0), R.id.tvRate) + " " + text(impls.getChildAt(0), R.id.tvImpName)
                + " " + text(impls.getChildAt(1), R.id.tvRate) + " " + text(impls.getChildAt(1), R.id.tvImpName));
        details.findViewById(R.id.ivShare).performClick();
        // Share starts a chooser; the real share intent travels in its EXTRA_INTENT.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text carries the model name in quotes.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\"Redsoil RS 60\""));
    }

    /** Details asked for just before the screen stops show once it is back. */
    @Test
    public void detailsAskedBeforeStopShowAfterReturn() throws Exception {
        int id = listing(402, "35");
        ActivityController<RentTractorDetails> screen = Robolectric.buildActivity(RentTractorDetails.class,
                new Intent(RuntimeEnvironment.getApplication(), RentTractorDetails.class).putExtra("tractorId", id));
        // Setup, pause and stop all happen while the server's monitor is held.
        synchronized (server) {
            screen.setup().pause().stop();
        }
        // Resuming must still bring the details in.
        screen.restart().start().resume();
        waitFor(() -> !text(screen.get(), R.id.tvTractorName).isEmpty());
        assertEquals("Redsoil RS 60", text(screen.get(), R.id.tvTractorName));
    }

    /** The link's second-to-last path segment is the Base64 of the id; it wins over an id extra. */
    @Test
    public void linkOpensDetailsOfTheEncodedId() throws Exception {
        // The linked id and a different one, so the test can tell which one the screen used.
        int linked = listing(401, "20");
        int other = listing(402, "35");
        // Both link hosts, https and plain http, must reach the same screen.
        for (String link : new String[]{"https://example.org/rent-tractor/", "http://www.example.in/rent-tractor/"}) {
            // The id's decimal text is Base64-encoded without line breaks and placed before a name
            // slug as the last segment.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link + Base64.encodeToString(String.valueOf(linked).getBytes(), Base64.NO_WRAP) + "/redsoil-rs-39"))
                    .addCategory(Intent.CATEGORY_BROWSABLE);
            // The manifest's filters must resolve this browsable view intent to the details
            // screen.
            assertEquals(RentTractorDetails.class.getName(),
                    RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
            // An id extra for the other listing is added on purpose; the link's id must win.
            Activity details = Robolectric.buildActivity(RentTractorDetails.class, view.setClass(RuntimeEnvironment.getApplication(), RentTractorDetails.class)
                    .putExtra("tractorId", other)).setup().get();
            waitFor(() -> !text(details, R.id.tvTractorName).isEmpty());
            // Model 401 is the listing the link encodes.
            assertEquals("Redsoil RS 39", text(details, R.id.tvTractorName));
        }
    }

    /** Insert from the stored draft, then its photos under the id the insert gave back; then the draft is gone. */
    @Test
    public void submitSendsDraftThenPhotosUnderReturnedId() throws Exception {
        // A listing already on the server, so the draft's insert is not the only one.
        listing(401, "20");
        SharedPreferenceUtils pref = draft();
        // Built straight onto the last wizard screen; the earlier steps exist only as the draft in
        // preferences.
        RentTractorOther other = Robolectric.buildActivity(RentTractorOther.class).setup().get();
        ((EditText) other.findViewById(R.id.et_working_radius)).setText("12");
        other.findViewById(R.id.cv_update_rent_tractor).performClick();
        waitFor(other::isFinishing);
        JSONObject held = newest();
        JSONObject stored = held.getJSONObject("stored");
        // The note was never set, so the joined string ends in "|".
        assertEquals("2012|Sept|3001 - 4000 Hrs|12|", stored.getString("year") + "|" + stored.getString("month") + "|"
                + stored.getString("hours") + "|" + stored.getInt("radius") + "|" + stored.getString("note"));
        // Model id 501 comes from the draft.
        assertEquals(501, held.getJSONObject("tractor_model").getInt("tractor_model_id"));
        JSONObject impl = held.getJSONArray("rent_tractor_implements").getJSONObject(0);
        assertEquals("Thresher 900 Acre", impl.getJSONObject("implement_type").getString("implement_type_name") + " " + impl.getString("rate")
                + " " + impl.getJSONObject("unit").getString("unit_name"));
        // Only photos 1 and 2 had data, so two images are stored.
        assertEquals(2, stored.getJSONArray("images").length());
        // Each draft key, read with "" as default, must be gone after a successful submit.
        for (String key : new String[]{"RENTBRANDID", "RENTMODELID", "RENTYEAR", "RENTMONTH", "RENTHOUR", "IMPLEMENTIMAGELIST", "RENTIMAGE1"}) {
            assertEquals(key, "", pref.getStringValue(key, ""));
        }
    }

    /** A refused insert keeps the draft, stays on the screen and sends no photos. */
    @Test
    public void refusedInsertKeepsDraft() throws Exception {
        SharedPreferenceUtils pref = draft();
        RentTractorOther other = Robolectric.buildActivity(RentTractorOther.class).setup().get();
        ((EditText) other.findViewById(R.id.et_working_radius)).setText("0");
        other.findViewById(R.id.cv_update_rent_tractor).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please enter the working radius", ShadowToast.getTextOfLatestToast());
        // The screen stays open and the implement list and first photo remain in preferences.
        assertTrue(!other.isFinishing() && pref.getImplementImageList().contains("Thresher") && !pref.getRentImage1().isEmpty());
        // Page one of my listings is empty, so nothing was inserted.
        assertEquals(0, call("GET", "tractor/rent/my?page=1", null, token).getJSONArray("data").length());
    }

    /** An implement that the server refuses, or whose upload fails, closes the wait and says why; nothing is added. */
    @Test
    public void refusedOrFailedImplementUploadSaysWhy() throws Exception {
        RentTractorImplement impl = Robolectric.buildActivity(RentTractorImplement.class).setup().get();
        // Expected toasts in loop order: a zero rent, then a failing request.
        String[] said = {"Please enter the rent of Cultivator", impl.getString(R.string.something_went_wrong)};
        for (int i = 0; i < 2; i++) {
            // The second pass stores an expired token so the request fails rather than being
            // refused for its rent.
            if (i == 1) {
                SharedPreferenceUtils.getInstance(impl).setValue("TOKEN_ID", "expired");
            }
            addImplement(impl, i, "Cultivator", i == 0 ? "0" : "300");
            // The latest dialog is the wait shown while the implement goes up.
            Dialog wait = ShadowDialog.getLatestDialog();
            waitFor(() -> !wait.isShowing());
            assertEquals(said[i], ShadowToast.getTextOfLatestToast());
        }
        // Neither attempt added a row.
        assertEquals(0, ((RecyclerView) impl.findViewById(R.id.rv_implement_list)).getAdapter().getItemCount());
    }

    /** A draft whose implement list or brand is gone closes the wait and says so. */
    @Test
    public void brokenDraftClosesWaitAndSaysSo() throws Exception {
        // draft() rewrites every key on each pass, so exactly one key is missing at a time.
        for (String key : new String[]{"IMPLEMENTIMAGELIST", "RENTBRANDID"}) {
            draft().removeKey(key);
            RentTractorOther other = Robolectric.buildActivity(RentTractorOther.class).setup().get();
            ((EditText) other.findViewById(R.id.et_working_radius)).setText("12");
            other.findViewById(R.id.cv_update_rent_tractor).performClick();
            // The wait dialog must already be closed after the click.
            assertTrue(key, !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(other.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Opens my rent tractors from the drawer; once the list shows that many rows, its first row. */
    private View myRentTractors(MainActivity main, int rows) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_item_my_up_rent_tr, 0);
        // The list sits in the fragment the drawer item shows.
        RecyclerView list = current(main).getView().findViewById(R.id.rv_my_rent_tr);
        // A holder at position rows - 1 means at least that many rows are bound.
        waitFor(() -> list.findViewHolderForAdapterPosition(rows - 1) != null);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** What the wizard's steps store before its last screen: two of the four photos. */
    private SharedPreferenceUtils draft() throws Exception {
        SharedPreferenceUtils pref = SharedPreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
        // Brand, model, year, month and hours are stored as text, as the earlier wizard steps
        // leave them.
        pref.setRentBrandId("5");
        pref.setRentModelId("501");
        pref.setRentYear("2012");
        pref.setRentMonth("Sept");
        pref.setRentHour("3001 - 4000 Hrs");
        // One implement as a JSON array: Thresher at 900 per Acre.
        pref.setImplementImageList("[{\"implement_type_name\":\"Thresher\",\"implement_type_id\":4,\"rate\":\"900\",\"unit_name\":\"Acre\",\"unit_id\":\"3\"}]");
        // Base64.DEFAULT is used here, so the stored text may contain line breaks.
        pref.setRentImage1(Base64.encodeToString(jpeg(Color.RED), Base64.DEFAULT));
        pref.setRentImage2(Base64.encodeToString(jpeg(Color.BLUE), Base64.DEFAULT));
        // Empty strings for photos 3 and 4, so only two photos count.
        pref.setRentImage3("");
        pref.setRentImage4("");
        return pref;
    }

    /** A rent listing of mine, put up through the one-page form's endpoint: Rotavator per hour, Thresher per acre. */
    private int listing(int model, String radius) throws Exception {
        // The photo goes inside the JSON as a data URI of Base64 without line breaks.
        String image = "data:image/png;base64," + Base64.encodeToString(jpeg(Color.GREEN), Base64.NO_WRAP);
        // The body names the seller by id, so this request sends no token; radius goes as a
        // string.
        String body = "{\"seller\":" + me + ",\"manufacturer_id\":4,\"model_id\":" + model
                + ",\"radius\":\"" + radius + "\",\"note\":\"\",\"tractor_image\":\"" + image + "\",\"implements\":["
                + "{\"implement_rate\":\"500\",\"implement_rate_per\":\"Per Hour\",\"implement_type_master_id\":1},"
                + "{\"implement_rate\":\"40\",\"implement_rate_per\":\"Per Acre\",\"implement_type_master_id\":4}]}";
        // A plain HTTP POST to the form's endpoint under AppConfig.WEB_URL rather than through
        // call().
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.WEB_URL + "insert-rent-tractor").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            // The new listing's id is read from data.rent_tractor_id in the response.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getInt("rent_tractor_id");
        }
    }

    /** My newest rent listing as its details show it, and under "stored" as the server holds it. */
    private JSONObject newest() throws Exception {
        // Takes the first item of page one of my listings as the newest one.
        int id = call("GET", "tractor/rent/my?page=1", null, token).getJSONArray("data").getJSONObject(0).getInt("id");
        // The details response gets the server's own record of that id added under "stored".
        return call("POST", "tractor/rent", "{\"rent_tractor_id\":" + id + "}", token).getJSONObject("data")
                .put("stored", new JSONObject(server.tractor(id)));
    }

    private static byte[] jpeg(int color) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 80, so the bytes are lossy; green() allows for that.
        picture(color).compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /** Adds one implement through the dialog: type from the picker, rate, photo; taps add. */
    private void addImplement(RentTractorImplement impl, int n, String type, String rate) throws Exception {
        // Opens the add dialog; the type picker, rent field and photo all live in it.
        impl.findViewById(R.id.cv_add_impl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.et_type).performClick();
        choose(impl, type);
        ((EditText) dialog.findViewById(R.id.et_rent)).setText(rate);
        // Each implement photo differs in red: 30 times n.
        camera(impl, dialog.findViewById(R.id.ivImplement), Color.rgb(30 * n, 150, 60));
        // Submitting the dialog sends the implement; the caller waits for the list to grow.
        dialog.findViewById(R.id.add_impl_item).performClick();
    }

    /** Whether the view shows a loaded photo: the green one of listing(). */
    private static boolean green(ImageView view) {
        // No drawable, or one that is not a bitmap, counts as no photo.
        if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Samples the centre pixel, away from any edge effects of scaling.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Thresholds, not exact equality, because the green was saved as JPEG and may have been
        // scaled.
        return Color.green(c) > 200 && Color.red(c) < 60 && Color.blue(c) < 60;
    }

    /** The n-th cell of a grid built as rows of cells. */
    private static View cell(LinearLayout grid, int n, int perRow) {
        // n = 3 with two per row gives row 1, cell 1.
        return ((ViewGroup) grid.getChildAt(n / perRow)).getChildAt(n % perRow);
    }

    /** Taps a photo view, chooses the camera and answers as the camera and the crop screen do. */
    private void camera(Activity host, View tile, int color) throws Exception {
        tile.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent capture = shadowOf(host).getNextStartedActivityForResult().intent;
        // The camera is told to write its photo to this EXTRA_OUTPUT URI.
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The PNG is written where the screen expects the capture.
        try (OutputStream o = host.getContentResolver().openOutputStream(out)) {
            picture(color).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // RESULT_OK with no data intent, since the photo is already at the output URI.
        shadowOf(host).receiveResult(capture, Activity.RESULT_OK, null);
        crop(host);
    }

    /** Taps a photo view, chooses the gallery and answers as a photo app whose pick has no file path, then as the crop screen. */
    private void gallery(Activity host, View tile, int color) {
        tile.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        // A content URI with no file behind it.
        Uri photo = Uri.parse("content://com.example.photos/item/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture(color).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Reading the URI yields the PNG bytes.
        shadowOf(host.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        // A one-row cursor that returns null for any column, so a path lookup finds no file path.
        shadowOf(host.getContentResolver()).setCursor(photo, new BaseCursor() {
            @Override public int getCount() { return 1; }
            @Override public void registerContentObserver(ContentObserver observer) { }
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return null; }
            @Override public void close() { }
        });
        // The pick answers with the content URI as its data.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        crop(host);
    }

    /** Runs the crop screen that the host started last and hands its answer back. */
    private void crop(Activity host) {
        // The last activity the host started for a result is the crop screen.
        Intent crop = shadowOf(host).getNextStartedActivityForResult().intent;
        // Only onCreate is run; the result code and intent are then read from the shadow.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        // Whatever the crop screen set is handed back to the host as its result.
        shadowOf(host).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }
}
