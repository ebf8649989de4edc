/*
 * Exercises the used-tractor screens end to end against the stub server. Tests first put sellers
 * and listings on the server through the helpers: seller signs a number in by OTP and writes a
 * profile, insert posts a listing, and sell adds six photos in one multipart request. Only then do
 * tests sign in the device user and launch the app. The app's screens are reached through the
 * drawer (open), and helpers wait for lists to fill (loaded), count tractor rows (rows) and step
 * the main looper (settle). holdRequests and awayAndBack are called as a pair: the first stops the
 * app's request queue, the second restarts it while the activity is stopped.
 */
package com.beldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.andexert.library.RippleView;
import com.beldatro.adapter.ListFilterCityItemAdapter;
import com.beldatro.dashboard.Home;
import com.beldatro.model.Brand;
import com.beldatro.model.Model;
import com.beldatro.usedTractor.EnquiryActivity;
import com.beldatro.usedTractor.GetUsedTrSellerDetails;
import com.beldatro.usedTractor.OthersUsedTractorList;
import com.beldatro.usedTractor.OthersUsedTractorListFilter;
import com.beldatro.usedTractor.SafetyTipsActivity;
import com.beldatro.usedTractor.UsedTractorDetails;
import com.beldatro.usedTractor.UsedTractorsList;
import com.beldatro.usedTractor.filter.ListFilterBrandItemAdapter;
import com.beldatro.usedTractor.filter.ListFilterModelItemAdapter;
import com.beldatro.util.SharedPreferenceUtils;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Other sellers' used tractors (list, filter, details, seller contact) and my own listings
 * (all / pending / sold, interested buyers). Listings are put on the server as the sell wizard's
 * last step sends them: the insert, then the six photos as multipart.
 */
public class UsedTractorsTest extends AppTest {

    // ---------------------------------------------------------------- jobs

    @Test
    public void browseOthersListings() throws Exception {
        // Amar's profile city is 4, which the card below shows as Ludhiana; the returned token is
        // what later server calls and sells for Amar need.
        String amar = seller("9000000001", "Amar", 4);
        int t1 = sell(amar, 4, 401, 300000, "1200");
        sell(amar, 5, 501, 450000, "800");
        // Ravi signs in last, so the app runs as Ravi and his own listing must not appear among
        // other sellers' listings.
        sell(signedIn("9876543210", "Ravi").getToken(), 6, 601, 100000, "500");
        MainActivity main = (MainActivity) launch();

        Fragment list = open(main, R.id.nav_item_all_up_old_tr);
        RecyclerView rv = loaded(list);
        // Three listings exist but one is Ravi's, so two rows are expected; rows counts only
        // tractor rows, not empty-view or progress rows.
        assertEquals(2, rows(rv));
        // Position 1 is expected to hold t1, the earlier of Amar's two listings, so the expected
        // order puts the later listing first.
        View card = row(rv, 1);
        assertEquals("Redsoil RS 39", text(card, R.id.tvTractorName));
        // 300000 is expected with Indian digit grouping: 3,00,000.
        assertEquals("\u20B9 3,00,000", text(card, R.id.tvPrice));
        assertEquals("1200", text(card, R.id.tvHrsDriven));
        assertEquals("2019", text(card, R.id.tvModelYear));
        assertEquals("Amar Singh", text(card, R.id.tvSeller));
        assertEquals("Ludhiana", text(card, R.id.tvCity));

        // Tapping the card and its seller button each start an activity, read back through the
        // shadow's queue of started intents in order.
        card.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(UsedTractorDetails.class.getName(), details.getComponent().getClassName());
        // The tractor id travels as a String extra, hence the "" + t1 comparison.
        assertEquals("" + t1, details.getStringExtra("tractorId"));
        card.findViewById(R.id.btnSellerDetails).performClick();
        Intent seller = shadowOf(main).getNextStartedActivity();
        assertEquals(GetUsedTrSellerDetails.class.getName(), seller.getComponent().getClassName());
        assertEquals("" + t1, seller.getStringExtra("tractorId"));
        // The filter icon replaces the list with the filter fragment after the looper settles.
        list.getView().findViewById(R.id.filter_icon).performClick();
        settle();
        assertTrue(current(main) instanceof OthersUsedTractorListFilter);
    }

    @Test
    public void listLoadFailsOrWaitsForTheReturn() throws Exception {
        // One listing by another seller, so a successful load yields exactly one row.
        sell(seller("9000000001", "Amar", 4), 4, 401, 300000, "1200");
        signedIn("9876543210", "Ravi");
        MainActivity main = (MainActivity) launch();
        SharedPreferenceUtils pref = SharedPreferenceUtils.getInstance(main);
        // The valid token is saved here so it can be restored after the failed load below.
        String token = pref.getStringValue("TOKEN_ID", "");
        // A failed load (here an expired session) leaves the filter button to tap.
        pref.setValue("TOKEN_ID", "expired");
        Fragment list = open(main, R.id.nav_item_all_up_old_tr);
        // A condition that is true at once still lets the failed request's reply be handled before
        // the check.
        waitFor(() -> true);
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.filter_icon).getVisibility());
        // A load still on its way while the app is away arrives on return.
        pref.setValue("TOKEN_ID", token);
        // Requests queued from here on are not sent until awayAndBack restarts the queue.
        holdRequests();
        list = open(main, R.id.nav_item_all_up_old_tr);
        // The reply reaches the list while the activity is stopped, and the single row must still
        // be there after resume.
        awayAndBack(main);
        assertEquals(1, rows(loaded(list)));
    }

    @Test
    public void filterNarrowsTheList() throws Exception {
        // Amar is in city 4 and Dev in city 1, so the city filter separates their otherwise equal
        // listings.
        String amar = seller("9000000001", "Amar", 4), dev = seller("9000000002", "Dev", 1);
        sell(amar, 4, 401, 300000, "1200");
        sell(amar, 4, 401, 900000, "1200");
        sell(amar, 4, 401, 400000, "above 10000 Hrs");
        sell(amar, 4, 402, 300000, "1200");
        // Of the six listings only Amar's first passes every filter below: the 900000 one fails
        // price, the "above 10000 Hrs" one fails hours, model 402 fails model, Dev's brand-4 one
        // fails city and Dev's brand-5 one fails brand.
        sell(dev, 4, 401, 300000, "1200");
        sell(dev, 5, 501, 300000, "1200");
        signedIn("9876543210", "Ravi");
        MainActivity main = (MainActivity) launch();
        loaded(open(main, R.id.nav_item_all_up_old_tr));
        current(main).getView().findViewById(R.id.filter_icon).performClick();
        settle();

        View fv = current(main).getView();
        RecyclerView tabs = fv.findViewById(R.id.filter_list), sub = fv.findViewById(R.id.filter_sub_item);
        // The Brand tab is shown first and lists three brands.
        waitFor(() -> sub.getAdapter() instanceof ListFilterBrandItemAdapter && sub.getAdapter().getItemCount() == 3);
        // With no brand checked the Model tab offers every model; then only the checked brand's.
        row(tabs, 1).performClick();
        // Tab 1 is Model; twelve models across all brands are expected while no brand is checked.
        waitFor(() -> sub.getAdapter() instanceof ListFilterModelItemAdapter && sub.getAdapter().getItemCount() == 12);
        row(tabs, 0).performClick();
        // check ticks a row by its label and fails if no row has that label.
        check(sub, "Redsoil");
        row(tabs, 1).performClick();
        // After Redsoil is checked the model list shrinks to two, and the progress bar must be
        // gone before the list is read.
        waitFor(() -> sub.getAdapter().getItemCount() == 2 && fv.findViewById(R.id.subListProgressBar).getVisibility() == View.GONE);
        // One more second of looper time lets any late update finish before the model names are
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        List<String> models = new ArrayList<>();
        for (Model m : ((ListFilterModelItemAdapter) sub.getAdapter()).getModelNameList()) {
            models.add(m.getName());
        }
        // The checked brand's models are expected in this order.
        assertEquals(List.of("RS 39", "RS 60"), models);
        check(sub, "RS 39");
        // Tabs 2 and 3 are price and hours; each seek bar sets an upper limit, 600000 and 5000
        // here.
        row(tabs, 2).performClick();
        ((SeekBar) fv.findViewById(R.id.priceSeekBar)).setProgress(600000);
        row(tabs, 3).performClick();
        ((SeekBar) fv.findViewById(R.id.hoursSeekBar)).setProgress(5000);
        row(tabs, 4).performClick();
        // Tab 4 is City, with ten cities before any search text.
        waitFor(() -> sub.getAdapter() instanceof ListFilterCityItemAdapter && sub.getAdapter().getItemCount() == 10);
        ((EditText) fv.findViewById(R.id.etFilter)).setText("Ludh");
        // Typing "Ludh" narrows the ten cities to one.
        waitFor(() -> sub.getAdapter().getItemCount() == 1);
        check(sub, "Ludhiana");
        // Back from the background (the database given time to answer), the City tab still shows
        // the cities.
        awayAndBack(main);
        // Half a second of real time, not looper time, is waited so the database can answer after
        // the return.
        long back = System.nanoTime();
        waitFor(() -> System.nanoTime() - back > 500_000_000L);
        assertTrue(sub.getAdapter() instanceof ListFilterCityItemAdapter);
        // Apply opens the filtered list in place of the filter.
        tap((RippleView) fv.findViewById(R.id.riApplyFilter));
        settle();

        RecyclerView rv = loaded(current(main));
        // One row remains, Amar's first listing, as traced above.
        assertEquals(1, rows(rv));
        assertEquals("\u20B9 3,00,000", text(row(rv, 0), R.id.tvPrice));
        assertEquals("Ludhiana", text(row(rv, 0), R.id.tvCity));
    }

    @Test
    public void detailsFromListAndLink() throws Exception {
        String amar = seller("9000000001", "Amar", 4);
        int t1 = sell(amar, 4, 401, 300000, "1200");
        signedIn("9876543210", "Ravi");
        MainActivity main = (MainActivity) launch();
        SharedPreferenceUtils pref = SharedPreferenceUtils.getInstance(main);
        // The banner data stored under "allBanner" must be present before the list is opened.
        waitFor(() -> !pref.getStringValue("allBanner", "").isEmpty());
        row(loaded(open(main, R.id.nav_item_all_up_old_tr)), 0).performClick();
        // follow opens the activity that the list card started.
        UsedTractorDetails details = follow(main);
        // llProgress hides once the details load has finished, so fields can be read.
        waitFor(() -> details.findViewById(R.id.llProgress).getVisibility() == View.GONE);

        assertEquals("Redsoil RS 39", text(details, R.id.tvTractorName));
        assertEquals("\u20B9 3,00,000", text(details, R.id.tvPrice));
        assertEquals("Amar Singh", text(details, R.id.tvSeller));
        assertEquals("Ludhiana", text(details, R.id.tvCity));
        assertEquals("Redsoil", text(details, R.id.tvManufactuter));
        assertEquals("RS 39", text(details, R.id.tvModel));
        // tvYear is expected to join the listing's month and year, "Jan" and "2019" as insert
        // sends them.
        assertEquals("Jan 2019", text(details, R.id.tvYear));
        assertEquals("1200", text(details, R.id.tvDriven));
        // The field named for registration date is expected to hold the RTO number that insert
        // sends.
        assertEquals("PB10AB1234", text(details, R.id.tvRegistrationDate));
        // The upload date is today in dd/MM/yyyy, because the listing was made during this test.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()), text(details, R.id.tvUploadDate));
        // This is the first opening of the listing's details, so one view is expected.
        assertEquals("1", text(details, R.id.tvViews));
        assertEquals(View.GONE, details.findViewById(R.id.ivSold).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnSellerDetails).getVisibility());
        assertTrue(text(details, R.id.tv_disclaimer).length() > 0);

        details.findViewById(R.id.ivShare).performClick();
        // Share starts a chooser; the actual share intent is its EXTRA_INTENT.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\"Redsoil RS 39\""));
        details.findViewById(R.id.btn_safety_tips).performClick();
        // The tips still on their way while the app is away show on return.
        holdRequests();
        SafetyTipsActivity tips = follow(details);
        awayAndBack(tips);
        waitFor(() -> text(tips, R.id.tv_tips).length() > 0);
        assertTrue(text(tips, R.id.tv_tips).contains("\u0938\u0941\u0930\u0915\u094d\u0937\u093f\u0924"));

        // The link carries the tractor id as Base64 without line breaks: an id of 12 becomes MTI=.
        String id64 = Base64.encodeToString(("" + t1).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/used-tractor/" + id64 + "/redsoil-rs-39"));
        // The link must resolve to the details activity through the app's declared intent filters.
        assertEquals(UsedTractorDetails.class.getName(), main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        UsedTractorDetails linked = Robolectric.buildActivity(UsedTractorDetails.class, link).setup().get();
        waitFor(() -> text(linked, R.id.tvTractorName).length() > 0);
        assertEquals("Redsoil RS 39", text(linked, R.id.tvTractorName));
        // Opening through the link is the second details load, so views go from 1 to 2.
        assertEquals("2", text(linked, R.id.tvViews));

        // Opened without a tractor id, the screen stays, with no progress shown.
        UsedTractorDetails bare = Robolectric.buildActivity(UsedTractorDetails.class, new Intent(main, UsedTractorDetails.class)).setup().get();
        // With no tractorId extra, no load starts, so the progress view stays hidden.
        assertEquals(View.GONE, bare.findViewById(R.id.llProgress).getVisibility());
    }

    @Test
    public void sellerDetailsShowContactAndRecordTheBuyer() throws Exception {
        String amar = seller("9000000001", "Amar", 4);
        int t1 = sell(amar, 4, 401, 300000, "1200");
        signedIn("9876543210", "Ravi");
        MainActivity main = (MainActivity) launch();
        row(loaded(open(main, R.id.nav_item_all_up_old_tr)), 0).findViewById(R.id.btnSellerDetails).performClick();
        GetUsedTrSellerDetails contact = follow(main);
        // The contact fields fill in only after the seller request answers.
        waitFor(() -> text(contact, R.id.tvMobile).length() > 0);
        assertEquals("9000000001", text(contact, R.id.tvMobile));
        assertEquals("Amar Singh", text(contact, R.id.tvSeller));
        assertEquals("amar@example.com", text(contact, R.id.tvEmail));

        // Opening the seller's contact records Ravi as an interested buyer; the server is asked
        // with Amar's token, as the owner.
        JSONArray buyers = call("GET", "interested/buyer/old/" + t1, null, amar).getJSONArray("data");
        assertEquals(1, buyers.length());
        assertEquals("9876543210", buyers.getJSONObject(0).getJSONObject("user").getString("mobile"));
    }

    @Test
    public void myListingsOpenDeleteAndCountBuyers() throws Exception {
        // Kiran only asks about a listing; Kiran's token is used for the call below.
        String kiran = seller("9000000003", "Kiran", 1);
        sell(seller("9000000001", "Amar", 4), 5, 501, 450000, "800");
        // Ravi signs in before his two listings are made, so they are his own.
        String me = signedIn("9876543210", "Ravi").getToken();
        int asked = sell(me, 4, 401, 300000, "1200");
        sell(me, 6, 601, 200000, "900");
        // Kiran fetching seller details of Ravi's first listing records one interested buyer on
        // it.
        call("GET", "tractor/old/seller/" + asked, null, kiran);
        MainActivity main = (MainActivity) launch();

        // Only Ravi's two listings show, not Amar's.
        RecyclerView rv = loaded(open(main, R.id.nav_item_my_up_all_tr));
        assertEquals(2, rows(rv));
        // Row 0 is expected to be Ravi's later listing; row 1, the one Kiran asked about, shows
        // one interested buyer.
        assertEquals("Hilltop HT 36", text(row(rv, 0), R.id.tvNewTractorName));
        assertEquals("1", text(row(rv, 1), R.id.tvIntrestedBuyersCount));
        row(rv, 1).performClick();
        UsedTractorDetails details = follow(main);
        waitFor(() -> details.findViewById(R.id.llProgress).getVisibility() == View.GONE);
        assertEquals("Redsoil RS 39", text(details, R.id.tvTractorName));
        // On the owner's own listing the seller-details button is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.btnSellerDetails).getVisibility());

        // The trash icon asks for confirmation; the positive button of the latest dialog confirms
        // the delete.
        row(rv, 0).findViewById(R.id.ivTrash).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list is read again from the current fragment, because the delete may rebuild it.
        waitFor(() -> rows(list(current(main))) == 1);
        assertEquals("Redsoil RS 39", text(row(list(current(main)), 0), R.id.tvNewTractorName));
        open(main, R.id.nav_item_home);
        // The home screen's uploaded count drops to 1 after one of two listings is deleted.
        waitFor(() -> text(main, R.id.tvUploadedCount).equals("1"));
    }

    @Test
    public void interestedBuyersOfMyTractor() throws Exception {
        String kiran = seller("9000000003", "Kiran", 1);
        int asked = sell(signedIn("9876543210", "Ravi").getToken(), 4, 401, 300000, "1200");
        // Kiran's seller-details request makes Kiran the one enquiry on Ravi's listing.
        call("GET", "tractor/old/seller/" + asked, null, kiran);
        MainActivity main = (MainActivity) launch();
        row(loaded(open(main, R.id.nav_item_my_up_all_tr)), 0).findViewById(R.id.ivIntrestedBuyers).performClick();
        EnquiryActivity enquiries = follow(main);
        RecyclerView rv = enquiries.findViewById(R.id.my_Recycler_view);
        // The enquiry list has no adapter until its request answers.
        waitFor(() -> rv.getAdapter() != null && rows(rv) == 1);
        View buyer = row(rv, 0);
        assertEquals("Kiran Singh", text(buyer, R.id.tvName));
        // The enquiry date is today in dd-MM-yyyy, a different pattern from the details screen's
        // upload date.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()), text(buyer, R.id.tvDate));
        assertEquals("kiran@example.com", text(buyer, R.id.tvEmail));
        assertEquals("9000000003", text(buyer, R.id.tvMobile));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void listsPageToTheLastPage() throws Exception {
        // 23 listings at prices 100000 to 100022 fill two full pages of ten and a last page of
        // three.
        String amar = seller("9000000001", "Amar", 4);
        for (int i = 0; i < 23; i++) {
            sell(amar, 4, 401, 100000 + i, "1200");
        }
        String me = signedIn("9876543210", "Ravi").getToken();
        for (int i = 0; i < 12; i++) {
            sell(me, 6, 601, 200000 + i, "900");
        }
        MainActivity main = (MainActivity) launch();
        RecyclerView others = loaded(open(main, R.id.nav_item_all_up_old_tr));
        // The list is told of every row that the later pages add, where they are added.
        List<String> told = new ArrayList<>();
        // The observer records each range the adapter inserts while paging.
        others.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                told.add(start + "+" + count);
            }
        });
        pageToEnd(others, 23);
        // Pages 2 and 3 are expected to add 10 rows at position 10, then 3 at position 20.
        assertEquals(List.of("10+10", "20+3"), told);
        // The list's static tractorsArray must hold all 23 once paging ends.
        assertEquals(23, OthersUsedTractorList.tractorsArray.size());
        // The last row is the first listing made, at 100000, since the expected order puts later
        // listings first.
        assertEquals("\u20B9 1,00,000", text(row(others, 22), R.id.tvPrice));
        // Ravi's 12 listings give a full page of ten and one of two.
        RecyclerView mine = pageToEnd(loaded(open(main, R.id.nav_item_my_up_all_tr)), 12);
        assertEquals("\u20B9 2,00,000", text(row(mine, 11), R.id.tvNewTractorPrice));
    }

    @Test
    public void reusedCardDropsTheEarlierPhoto() throws Exception {
        String me = signedIn("9876543210", "Ravi").getToken();
        // insert alone makes a listing without photos; the later sell has photos and is expected
        // at row 0.
        insert(me, 6, 601, 200000, "900");
        sell(me, 4, 401, 300000, "1200");
        MainActivity main = (MainActivity) launch();
        RecyclerView rv = loaded(open(main, R.id.nav_item_my_up_all_tr));
        ImageView photo = row(rv, 0).findViewById(R.id.ivNewTractorImage);
        // The photo counts as shown once its bitmap is as wide as the image view, that is, after
        // it has been scaled to fit.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == photo.getWidth());
        Drawable shown = photo.getDrawable();
        // The card bound again to the listing without photos, as when scrolled, no longer shows it.
        rv.getAdapter().bindViewHolder(rv.findViewHolderForAdapterPosition(0), 1);
        waitFor(() -> photo.getDrawable() != shown);
    }

    @Test
    public void filterJsonWrittenAndRestored() throws Exception {
        signedIn("9876543210", "Ravi");
        MainActivity main = (MainActivity) launch();
        // The filter arrives as a JSON string under the "filter" argument, as the list hands it to
        // the filter fragment.
        String written = "{\"brands\":[{\"brand_id\":4}],\"models\":[{\"tractor_model_id\":401}],\"year\":[],"
                + "\"price\":{\"price_to\":600000,\"price_from\":0},\"state\":[],\"city\":[{\"city_id\":4}],"
                + "\"driven\":{\"max_driven\":5000,\"min_driven\":0}}";
        Bundle args = new Bundle();
        args.putString("filter", written);
        OthersUsedTractorListFilter filter = new OthersUsedTractorListFilter();
        filter.setArguments(args);
        // The fragment is put straight into the container, not through the drawer, so it starts
        // from the given arguments alone.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.containerView, filter).commit();
        settle();

        View fv = filter.getView();
        // Seek bars are restored from price_to and max_driven.
        assertEquals(600000, ((SeekBar) fv.findViewById(R.id.priceSeekBar)).getProgress());
        assertEquals(5000, ((SeekBar) fv.findViewById(R.id.hoursSeekBar)).getProgress());
        RecyclerView sub = fv.findViewById(R.id.filter_sub_item);
        waitFor(() -> sub.getAdapter() instanceof ListFilterBrandItemAdapter && sub.getAdapter().getItemCount() == 3);
        for (Brand b : ((ListFilterBrandItemAdapter) sub.getAdapter()).getBrandNameList()) {
            // Only brand 4, named in the JSON, starts checked.
            assertEquals(b.getId() == 4, b.getSelected());
        }
        // Applied before the Model and City tabs are opened, the restored choice goes out as it came.
        JSONObject out = applied(main, fv), in = new JSONObject(written);
        for (String key : new String[]{"brands", "models", "price", "city", "driven"}) {
            // Each compared key must come out exactly as written; year and state are not compared.
            assertEquals(key, in.get(key).toString(), out.get(key).toString());
        }

        // Back shows the filter again; a model unchecked there stays so on a return to its tab.
        main.getSupportFragmentManager().popBackStackImmediate();
        settle();
        View again = current(main).getView();
        RecyclerView tabs = again.findViewById(R.id.filter_list), models = again.findViewById(R.id.filter_sub_item);
        row(tabs, 1).performClick();
        // Brand 4 is still checked, so the Model tab lists its two models.
        waitFor(() -> models.getAdapter() instanceof ListFilterModelItemAdapter && models.getAdapter().getItemCount() == 2
                && again.findViewById(R.id.subListProgressBar).getVisibility() == View.GONE);
        // RS 39 was restored as checked, so check here toggles it off.
        check(models, "RS 39");
        row(tabs, 2).performClick();
        // Leaving the Model tab and coming back must keep RS 39 unchecked.
        row(tabs, 1).performClick();
        waitFor(() -> models.getAdapter().getItemCount() == 2 && again.findViewById(R.id.subListProgressBar).getVisibility() == View.GONE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (Model m : ((ListFilterModelItemAdapter) models.getAdapter()).getModelNameList()) {
            assertEquals(m.getName(), false, m.getSelected());
        }
        row(tabs, 4).performClick();
        // The City tab is opened before applying, and the restored city must still go out
        // unchanged.
        waitFor(() -> models.getAdapter() instanceof ListFilterCityItemAdapter && models.getAdapter().getItemCount() == 10);
        out = applied(main, again);
        // With RS 39 unchecked no model is sent.
        assertEquals("[]", out.get("models").toString());
        for (String key : new String[]{"brands", "price", "city", "driven"}) {
            assertEquals(key, in.get(key).toString(), out.get(key).toString());
        }

        // Back again; Clear All then applies no choice at all.
        main.getSupportFragmentManager().popBackStackImmediate();
        settle();
        View last = current(main).getView();
        // Returning again, the price bar still shows the restored 600000.
        assertEquals(600000, ((SeekBar) last.findViewById(R.id.priceSeekBar)).getProgress());
        last.findViewById(R.id.btnClearAll).performClick();
        // Clear All resets the seek bars to their upper ends, 1500000 and 50000.
        assertEquals(1500000, ((SeekBar) last.findViewById(R.id.priceSeekBar)).getProgress());
        assertEquals(50000, ((SeekBar) last.findViewById(R.id.hoursSeekBar)).getProgress());
        out = applied(main, last);
        // After Clear All, brands, models and cities all go out empty.
        assertEquals("[][][]", out.get("brands").toString() + out.get("models") + out.get("city"));
        assertEquals(1500000, out.getJSONObject("price").getInt("price_to"));
        assertEquals(50000, out.getJSONObject("driven").getInt("max_driven"));
    }

    @Test
    public void sellerButtonHiddenOnOwnAndSoldListings() throws Exception {
        String amar = seller("9000000001", "Amar", 4);
        int open = sell(amar, 4, 401, 300000, "1200"), sold = sell(amar, 5, 501, 300000, "1200");
        // Amar marks the second listing sold on the server before any app screen opens.
        call("POST", "tractor/old/sold/" + sold, null, amar);
        // Ravi signs in before sellerButton runs, so his own listing is seen as his.
        int mine = sell(signedIn("9876543210", "Ravi").getToken(), 6, 601, 300000, "1200");
        // Only an unsold listing by another seller shows the seller-details button.
        assertEquals(View.VISIBLE, sellerButton(open));
        assertEquals(View.GONE, sellerButton(sold));
        assertEquals(View.GONE, sellerButton(mine));
    }

    @Test
    public void soldAndUnsoldMoveListingsBetweenLists() throws Exception {
        sell(signedIn("9876543210", "Ravi").getToken(), 4, 401, 300000, "1200");
        MainActivity main = (MainActivity) launch();

        // A new listing starts in the pending (unsold) list.
        RecyclerView pending = loaded(open(main, R.id.nav_item_my_up_pending_tr));
        assertEquals(1, rows(pending));
        // Marking it sold removes it from the pending list.
        row(pending, 0).findViewById(R.id.btnSoldStatus).performClick();
        waitFor(() -> rows(list(current(main))) == 0);
        Home home = (Home) open(main, R.id.nav_item_home);
        // The home counts are expected to show one sold and none in stock.
        waitFor(() -> text(main, R.id.tvSoldCount).equals("1") && text(main, R.id.tvInStock).equals("0"));
        // The sold-tractors card on home opens a UsedTractorsList of sold listings.
        tap((RippleView) home.getView().findViewById(R.id.rvSoldTractor));
        settle();

        RecyclerView sold = loaded(current(main));
        assertTrue(current(main) instanceof UsedTractorsList);
        assertEquals(1, rows(sold));
        assertEquals(View.VISIBLE, row(sold, 0).findViewById(R.id.ivSold).getVisibility());
        // The same status button on a sold row marks it unsold, moving it back to pending.
        row(sold, 0).findViewById(R.id.btnSoldStatus).performClick();
        waitFor(() -> rows(list(current(main))) == 0);
        assertEquals(1, rows(loaded(open(main, R.id.nav_item_my_up_pending_tr))));
    }

    // ---------------------------------------------------------------- helpers

    /** A seller with a profile in the given city (of its state), signed in on the server only. */
    private String seller(String mobile, String name, int cityId) throws Exception {
        // The stub server keeps the OTP it sends, and server.otp reads it back for the login.
        call("POST", "user/seller/otp", "{\"mobile\":\"" + mobile + "\"}", null);
        String token = call("POST", "user/seller/login", "{\"mobile\":\"" + mobile + "\",\"otp\":\""
                + server.otp(mobile) + "\"}", null).getJSONObject("data").getString("token");
        // Cities map to states in blocks: 1–3 to state 1, 4–5 to 2, 6–8 to 3, and any higher id to
        // 4; city 4 gives state 2.
        int stateId = cityId <= 3 ? 1 : cityId <= 5 ? 2 : cityId <= 8 ? 3 : 4;
        call("PUT", "seller/profile", "{\"first_name\":\"" + name + "\",\"last_name\":\"Singh\",\"email\":\""
                + name.toLowerCase(Locale.US) + "@example.com\",\"state\":{\"state_id\":" + stateId
                + "},\"city\":{\"city_id\":" + cityId + "}}", token);
        return token;
    }

    /** The sell wizard's upload: the insert, then the six photos in one multipart request. */
    private int sell(String token, int brand, int model, int price, String hours) throws Exception {
        int id = insert(token, brand, model, price, hours);
        // Each of the six photo parts carries the same PNG bytes.
        byte[] png = Files.readAllBytes(Paths.get("stubs/server/img/brand_1.png"));
        // The time-based boundary string separates the parts and is repeated in the Content-Type
        // header.
        String boundary = "apiclient-" + System.currentTimeMillis();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first part names the listing that the photos belong to.
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"used_tractor_id\"\r\n\r\n" + id + "\r\n").getBytes(StandardCharsets.UTF_8));
        for (String part : new String[]{"right_image", "left_image", "front_side_image", "back_side_image", "front_tyre_image", "back_tyre_image"}) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"1.png\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(png);
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The closing boundary ends with two dashes after the last photo part.
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.URL + "tractor/old/upload/images").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The token is sent as the whole Authorization value, without a scheme prefix.
        c.setRequestProperty("Authorization", token);
        c.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
        c.getOutputStream().write(out.toByteArray());
        JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // The reply is the failure message, so a rejected upload shows the server's answer.
        assertEquals(reply.toString(), false, reply.getBoolean("error"));
        return id;
    }

    /** The insert alone: a listing without photos. */
    private int insert(String token, int brand, int model, int price, String hours) throws Exception {
        // Year, month and RTO number are fixed, which is why details show "Jan 2019" and
        // PB10AB1234 for every listing.
        JSONObject body = new JSONObject().put("brand", new JSONObject().put("brand_id", brand))
                .put("tractor_model", new JSONObject().put("tractor_model_id", model))
                .put("tractor_year", "2019").put("tractor_month", "Jan").put("tractor_price", price)
                .put("rto_no", "PB10AB1234").put("hours", hours).put("tractor_rc_doc", 1).put("noc", 1)
                .put("tractor_owner", "1").put("engine_condition", "Good").put("tyre_condition", "Good").put("about_us", "");
        // The new listing's id is read from data.used_tractor_id.
        return call("POST", "tractor/old/insert", body.toString(), token).getJSONObject("data").getInt("used_tractor_id");
    }

    /** The app's requests wait, as on a slow network, until awayAndBack lets them go. */
    private static void holdRequests() {
        // Stopping the app's request queue keeps new requests from being sent until it is started
        // again.
        AppController.getInstance().getRequestQueue().stop();
    }

    /** The app goes to the background and comes back; held requests go on while it is away. */
    private static void awayAndBack(Activity activity) {
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(activity);
        i.callActivityOnStop(activity);
        // The queue restarts between stop and restart, so replies arrive while the activity is
        // stopped and must show after resume.
        AppController.getInstance().getRequestQueue().start();
        i.callActivityOnRestart(activity);
        i.callActivityOnStart(activity);
        i.callActivityOnResume(activity);
    }

    /**
     * Opens details for the given id as the signed-in user and returns the seller button's
     * visibility once loading ends.
     */
    private int sellerButton(int tractorId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UsedTractorDetails.class).putExtra("tractorId", "" + tractorId);
        UsedTractorDetails details = Robolectric.buildActivity(UsedTractorDetails.class, intent).setup().get();
        waitFor(() -> details.findViewById(R.id.llProgress).getVisibility() == View.GONE);
        return details.findViewById(R.id.btnSellerDetails).getVisibility();
    }

    /** Applies the filter shown: the filter JSON that the list it opens is given. */
    private JSONObject applied(MainActivity main, View filter) throws Exception {
        tap((RippleView) filter.findViewById(R.id.riApplyFilter));
        settle();
        // The list that apply opens receives the filter as its "filterValue" argument.
        return new JSONObject(current(main).getArguments().getString("filterValue"));
    }

    /**
     * Selects a drawer item by its menu id, lets the fragment change settle and returns the
     * fragment now shown.
     */
    private Fragment open(MainActivity main, int drawerItem) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        settle();
        return current(main);
    }

    private RecyclerView list(Fragment f) {
        // Lists on these screens share the my_Recycler_view id.
        return f.getView().findViewById(R.id.my_Recycler_view);
    }

    /**
     * Waits until the list has an adapter, then settles once more so rows are laid out.
     */
    private RecyclerView loaded(Fragment f) {
        RecyclerView rv = list(f);
        waitFor(() -> rv.getAdapter() != null);
        settle();
        return rv;
    }

    /** Tractor rows of a list (view type 1), without the empty-view and progress rows. */
    private int rows(RecyclerView rv) {
        int n = 0;
        // With no adapter the loop never runs and the count is 0.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            n += rv.getAdapter().getItemViewType(i) == 1 ? 1 : 0;
        }
        return n;
    }

    /** Scrolls to the end until the list holds all rows, then once more: no row or request is left. */
    private RecyclerView pageToEnd(RecyclerView rv, int total) {
        // Each round scrolls to the last item and gives the main looper 2.1 seconds, until all
        // rows are loaded.
        waitFor(() -> {
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
            return rows(rv) == total;
        });
        // One more scroll and three seconds make sure no further page or progress row follows: the
        // item count must then equal total, for example exactly 23.
        rv.scrollToPosition(total - 1);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(total, rv.getAdapter().getItemCount());
        return rv;
    }

    /**
     * Scrolls first so the holder for the position exists; a position with no holder fails with a
     * null pointer.
     */
    private View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        settle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Ticks the box of the row named so. */
    private void check(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            if (text(row, R.id.filter_name).equals(name)) {
                // Clicking the box toggles it, so a box already ticked is unticked.
                row.findViewById(R.id.cbSelect).performClick();
                return;
            }
        }
        // Fails the test when no row has the given label.
        throw new AssertionError("no row " + name);
    }

    private void settle() {
        // 100 ms of looper time runs posted work and short delays.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
