/*
 * Main screen after login: a navigation drawer whose header shows the signed-in user's profile and
 * whose menu swaps fragments into one container or starts the sell and rent activities. onCreate
 * fills the session by injection and reads the user into the static user field. When a connection
 * is up it asks the server for the current version. It then runs a profile check that may start a
 * compulsory profile edit and finish this screen, and loads the home fragment. The static user is
 * read again from the session on every onResume, and both the header and the profile check read
 * it. A back press first closes the drawer, then unwinds the fragment back stack, and only after
 * that needs a second press within two seconds to leave.
 */
package com.beldatro;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.beldatro.dashboard.Home;
import com.beldatro.model.User;
import com.beldatro.model.Version;
import com.beldatro.rent.MyRentTrList;
import com.beldatro.rent.RentTractor1;
import com.beldatro.rent.rentTractorNewUi.RentTractorBrand;
import com.beldatro.sell.SellTractor1;
import com.beldatro.sell.sellTractorNewUi.SellTractorBrand;
import com.beldatro.usedTractor.OthersUsedTractorList;
import com.beldatro.usedTractor.OthersUsedTractorListFilter;
import com.beldatro.usedTractor.UsedTractorsList;
import com.beldatro.user.EditProfileActivity;
import com.beldatro.user.Feedback;
import com.beldatro.user.LoginActivity;
import com.beldatro.user.UserSessionManager;
import com.beldatro.util.SharedPreferenceUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * Hosts every drawer fragment in the containerView frame; the static user and GOOGLE_PLAY_URL are
 * shared with any code that reads them through the class.
 */
public class MainActivity extends BaseActivity {

    /**
     * Tag under which the version request joins the shared request queue.
     */
    private static final String TAG_CHECK_UPDATE = "checkUpdate";
    /**
     * Static, so it holds whichever user the session returned last; onCreate and onResume
     * overwrite it, and the helpers check it for null before using it.
     */
    public static User user;
    public static String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=com.beldatro";
    public Toolbar toolbar;
    private NavigationView mNavigationView;
    private DrawerLayout mDrawerLayout;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    private CircleImageView civUserImage;
    private TextView tvUserName, tvAddress;
    private ImageView user_picture;
    private TextView user_name, user_email;
    /**
     * Set by showUpdatePopup and read again by the dialog's No,Thanks handler when it is tapped.
     */
    private int version = 0;
    private LinearLayout llRating, llShare, llFeedback, llProgress;
    private String TAG;
    private SharedPreferenceUtils pref;
    /**
     * Set by the first back press at the root and cleared by a delayed runnable after 2000 ms; a
     * press while it is set leaves the activity.
     */
    private boolean doubleBackToExitPressedOnce;
    public LinearLayout llParentLayout;
    /**
     * Package-private so the injector class in this package can assign it directly.
     */
    @Inject
    UserSessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((AppController) getApplicationContext()).getAppComponent().inject(this);
        TAG = getClass().getSimpleName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        toolbar = findViewById(R.id.toolbar);
        pref = new SharedPreferenceUtils(this);
        llProgress = findViewById(R.id.llProgress);
        llParentLayout = findViewById(R.id.parentLayout);


        mDrawerLayout = findViewById(R.id.drawerLayout);

        mNavigationView = findViewById(R.id.nav_view);
        View headerLayout = mNavigationView.getHeaderView(0); // 0-index header

        civUserImage = headerLayout.findViewById(R.id.civUserImage);
        tvUserName = headerLayout.findViewById(R.id.tvUserName);
        tvAddress = headerLayout.findViewById(R.id.tvAddress);

        user = new User();
        // The new User is overwritten at once by what the session returns, so only the session's
        // value matters.
        user = this.session.getUser();

        // Without a connection the version check is skipped and a snackbar offers the system
        // settings instead.
        if (Utils.isConnectionAvailable(this)) {
            checkForUpdate();
        } else {
            noInternetConnection();
        }

        llShare = findViewById(R.id.llShare);
        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                String text = "Hey! Check out KhetiGaadi Seller Zone app. upload old tractors  . Download Free App Now! https://goo.gl/Un92JS ";
                i.putExtra(Intent.EXTRA_TEXT, text);
                // If no app can take the share intent the exception is swallowed and the tap does
                // nothing.
                try {
                    startActivity(Intent.createChooser(i, "Select an action"));
                } catch (ActivityNotFoundException exception) {

                }

            }
        });
        llRating = findViewById(R.id.llRating);
        llRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market: scheme needs a store app to handle it; as in the share handler,
                // when none is installed the exception is swallowed and the tap does nothing.
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException exception) {

                }
            }
        });
        llFeedback = findViewById(R.id.llFeedback);
        llFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragmentManager = getSupportFragmentManager();
                mFragmentTransaction = mFragmentManager.beginTransaction();
                FrameLayout fl = findViewById(R.id.containerView);
                // Added to the back stack under this class's simple name, so a back press returns
                // to the fragment shown before Feedback.
                mFragmentTransaction.replace(fl.getId(), new Feedback()).addToBackStack(TAG).commit();
                mDrawerLayout.closeDrawers();
            }
        });
        // The profile check runs before the header is filled and Home is loaded; finish() there
        // does not stop the rest of onCreate.
        checkProfileAndForceToUpdate();
        initProfileDetails();
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        // Home is committed without addToBackStack, so with Home showing the back stack is empty
        // and back presses reach the double-press exit.
        mFragmentTransaction.replace(R.id.containerView, new Home()).commit(); /** replace a Fragment with Frame Layout*/

        /**Handling menu item click event*/
        mNavigationView.setNavigationItemSelectedListener(menuItem -> {
            // The transaction is begun before the back stack is cleared and committed after, so
            // the new fragment replaces whatever the pops left in the container.
            FragmentTransaction transaction = mFragmentManager.beginTransaction();

            /** Closing drawer on item click*/
            mDrawerLayout.closeDrawers();
            FragmentManager fragmentManager = getSupportFragmentManager();

            try {
                // The count is read once and popBackStackImmediate removes one entry per call
                // synchronously, so 3 entries give 3 pops and an empty stack; every menu choice
                // therefore starts from a fresh stack.
                int backStackCount = fragmentManager.getBackStackEntryCount();
                for (int i = 0; i < backStackCount; i++) {
                    fragmentManager.popBackStackImmediate();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            switch (menuItem.getItemId()) {
                case R.id.nav_item_home:
                    // Home Fragment
                    transaction.replace(R.id.containerView, new Home()).addToBackStack(TAG).commit();
                    break;
                case R.id.nav_item_sell:
                    // The sell and rent flows are separate activities. CLEAR_TASK acts only
                    // together with NEW_TASK, so this activity stays at the root of the task; the
                    // flows come back to it with CLEAR_TOP.
                    Intent i = new Intent(this, SellTractorBrand.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    break;
                case R.id.nav_item_rent:
                    Intent j = new Intent(this, RentTractorBrand.class);
                    j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(j);
                    break;
                case R.id.nav_item_sell_form:
                    transaction.replace(R.id.containerView, new SellTractor1()).addToBackStack(TAG).commit();
                    break;
                case R.id.nav_item_rent_form:
                    transaction.replace(R.id.containerView, new RentTractor1()).addToBackStack(TAG).commit();
                    break;

                case R.id.nav_item_my_up_rent_tr:
                    transaction.replace(R.id.containerView, new MyRentTrList()).addToBackStack(TAG).commit();
                    break;
                case R.id.nav_item_my_up_all_tr:
                    // The three list entries build the same fragment class and differ only in the
                    // filter argument: all, pending or sold.
                    UsedTractorsList usedTractorsList = new UsedTractorsList();
                    Bundle bundle = new Bundle();
                    bundle.putString("filter", "all");
                    usedTractorsList.setArguments(bundle);

                    transaction.replace(R.id.containerView, usedTractorsList).addToBackStack(TAG).commit();
                    break;
                case R.id.nav_item_all_up_old_tr:
                    transaction.replace(R.id.containerView, OthersUsedTractorList.newInstance()).addToBackStack(TAG).commit();
                    break;
                case R.id.nav_item_my_up_pending_tr:
                    /**
                     * PENDING TRACTOR
                     */
                    UsedTractorsList usedTractorsList2 = new UsedTractorsList();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("filter", "pending");
                    usedTractorsList2.setArguments(bundle2);

                    transaction.replace(R.id.containerView, usedTractorsList2).addToBackStack(TAG).commit();
                    break;
                case R.id.nav_item_my_up_sold_tr:

                    UsedTractorsList usedTractorsList3 = new UsedTractorsList();
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("filter", "sold");
                    usedTractorsList3.setArguments(bundle3);

                    transaction.replace(R.id.containerView, usedTractorsList3).addToBackStack(TAG).commit();
                    break;

                // Logout only opens the confirmation dialog; the session is cleared only if the
                // user confirms.
                case R.id.nav_item_Logout:
                    logout();
                    break;

            }
            // Returning false leaves the tapped menu item unmarked as selected in the drawer.
            return false;
        });

        // The same app_name string serves as both the open and the close description of the
        // toggle.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                toolbar,
                R.string.app_name,
                R.string.app_name);

        // Set the drawer toggle as the DrawerListener
        actionBarDrawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.dark_grey));
        mDrawerLayout.addDrawerListener(actionBarDrawerToggle); /** finally we set the drawer toggle sync State*/
        actionBarDrawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A profile saved from the header is shown when this screen comes back to the front.
        user = session.getUser();
        initProfileDetails();
    }

    private void initProfileDetails() {
        // Each header field is set only when its data is present, so a missing field keeps the
        // layout's default; with a null user no click listeners are attached.
        if (user != null) {
            if (user.getProfileImage() != null) {
                // The full image address is the stored image path prefix followed by the user's
                // file name, decoded before loading.
                String image = pref.getUserImagePath() + user.getProfileImage();
                Glide.with(this).load(Constants.decodeURL(image)).into(civUserImage);
            }
            if (user.getFname() != null) {
                // A missing last name leaves the first name alone.
                tvUserName.setText(user.getFname().concat(user.getLname() == null ? "" : " " + user.getLname()));
            }
            if (user.getCity() != null && user.getState() != null) {
                // Shown as city, state, and only when both are present.
                tvAddress.setText(user.getCity().getName().concat(", " + user.getState().getName()));
            }
            tvUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, EditProfileActivity.class));
                    mDrawerLayout.closeDrawers();
                }
            });
            civUserImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, EditProfileActivity.class));
                    mDrawerLayout.closeDrawers();
                }
            });
        }
    }

    /**
     * The profile counts as invalid when the state or its name is empty, when the mobile fails
     * validateMobile, or when the first name is empty; the checks stop at the first failure. An
     * invalid profile starts the edit screen with isCompalsory set to true and finishes this
     * screen; a null user skips the check.
     */
    private void checkProfileAndForceToUpdate() {
        boolean isValid = true;
        if (user != null) {
            if (user.getState() == null || user.getState().getName().equals("")) {
                isValid = false;
            } else if (!validateMobile(user.getMobile())) {
                isValid = false;
            } else if (user.getFname() == null || user.getFname().equals("")) {
                isValid = false;
            }
            if (!isValid) {
                Intent iUpdate = new Intent(this, EditProfileActivity.class);
                iUpdate.putExtra("isCompalsory", true);
                startActivity(iUpdate);
                finish();
            }
        }
    }

    /**
     * Null fails at once; any other value is decided by isValidPhone.
     */
    private boolean validateMobile(String mobile) {
        if (mobile == null) return false;
        if (!isValidPhone(mobile)) return false;
        return true;
    }

    /**
     * Parses a JSON string and reads the user_email, dealership_name and image keys in that order;
     * a parse error or missing key throws, is printed, and leaves the views not yet reached
     * unchanged.
     */
    public void setUserProfile(String user) {
        try {
            JSONObject object = new JSONObject(user);
            user_email.setText(object.get("user_email").toString());
            user_name.setText(object.get("dealership_name").toString());
            Picasso.with(this).load(Utils.decodeURL(object.get("image").toString()))
                    .into(user_picture);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only YES clears the session, opens the login screen and finishes this one; NO just closes
     * the dialog.
     */
    private void logout() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Logout");

        builder.setMessage("Are you sure you want to logout?");
        builder.setPositiveButton("YES", (dialog, which) -> {
            dialog.dismiss();
            session.logoutUser();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        });
        builder.setNegativeButton("NO", (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog alert = builder.create();
        alert.show();

    }


    private void checkForUpdate() {
        // Expects a body like {"error":false,"data":{...}}; the data object is mapped by Gson into
        // a Version and handed to showUpdatePopup, while error true or a parse failure shows
        // nothing.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.URL + "seller/version-code",
                response -> {
                    try {
                        JSONObject object = new JSONObject(response);

                        if (!object.getBoolean("error")) {
                            JSONObject dataObj = object.getJSONObject("data");
                            Gson gson = new Gson();

                            Version resp = gson.fromJson(dataObj.toString(), Version.class);
                            showUpdatePopup(resp);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }, error -> {
            Log.e(TAG, "checkForUpdate Error: " + error.getMessage());

        });
        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, TAG_CHECK_UPDATE);
    }

    /**
     * Shows a dialog when the installed versionCode is below the server's current version. If the
     * package lookup fails, version stays 0, so the dialog is always shown. A screen that is
     * finishing (sent to the compulsory profile edit, or left) shows none.
     */
    private void showUpdatePopup(Version resp) {
        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // For example, installed 5 and current 7 shows the dialog; installed 7 and current 7 shows
        // nothing.
        if (version < resp.getCurrentVersion() && !isFinishing()) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(getResources().getString(R.string.new_version_avalible));
            b.setMessage(resp.getWhatsNew());
            b.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Uri uri = Uri.parse(GOOGLE_PLAY_URL);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });

            // Not cancelable, so the dialog closes only through one of its two buttons.
            b.setCancelable(false);
            b.setNegativeButton("No,Thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Declining at or below the minimum closes the screen: installed 5 with
                    // minimum 5 finishes, while installed 6 with minimum 5 only cancels the dialog
                    // and the user carries on.
                    if (version <= resp.getMinimumVersion()) {
                        finish();
                    } else {
                        if (dialog != null)
                            dialog.cancel();
                        else
                            finish();
                    }
                }
            });
            b.create().show();
        }
    }

    @Override
    public void onBackPressed() {

        /** Checking for fragment count on backstack */
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else

            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                FragmentManager fm = getSupportFragmentManager();
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.containerView);
                // popBackStack only queues its pop, so the entry count does not shrink while the
                // loop runs; each pass logs an entry name, and when the container shows
                // OthersUsedTractorList it also queues inclusive pops for that list's tag and its
                // filter's tag.
                for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                    Log.i(MainActivity.class.getSimpleName(), "Found fragment: " + fm.getBackStackEntryAt(i).getName());
                    if (currentFragment instanceof OthersUsedTractorList) {
                        fm.popBackStack(OthersUsedTractorList.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        fm.popBackStack(OthersUsedTractorListFilter.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
                // One more queued pop, run on every back press that finds entries on the stack.
                getSupportFragmentManager().popBackStack();
            } else {

                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                    return;
                }

                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Please click BACK again to exit.", Toast.LENGTH_SHORT).show();

                // The runnable resets the flag on this thread after 2000 ms: two presses 1.5 s
                // apart leave the app, while presses 2.5 s apart show the toast again.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);

            }
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to pass.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.
                    hideSoftInputFromWindow(getCurrentFocus().
                            getWindowToken(), 0);
        }
    }

    public void noInternetConnection() {

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Two spaces are appended and the icon span covers only the last one, index 1 to 2,
        // leaving a leading space before the icon and the message text.
        ssb.append(" ").append(" ");
        ImageSpan imageSpan = new ImageSpan(MainActivity.this, R.drawable.ic_no_network);
        ssb.setSpan(imageSpan, ssb.length() - 1, ssb.length(), 0);


        ssb.append(" " + getResources().getString(R.string.no_internet_connection));
        Snackbar snackbar = Snackbar.make(llParentLayout, ssb, Snackbar.LENGTH_LONG)
                .setAction("setting",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the system settings screen so the user can turn a
                                // connection on; the result is not handled here.
                                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                            }
                        });

        snackbar.setActionTextColor(getResources().getColor(R.color.white));
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // The snackbar's own text view is recolored so the message stays readable on the
        // primary-color background.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }

}
