/*
 * Shared helpers for the app's activities: phone validation, keyboard handling, one reusable
 * blocking progress dialog and a styled offline snackbar. The dialog lives in a field, so show and
 * dismiss calls on the same activity act on the same dialog.
 */
package com.beldatro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

public class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    public boolean isValidPhone(String phone) {
        // Null or empty input is rejected before the pattern runs, so the matcher is never given
        // null.
        return !TextUtils.isEmpty(phone) && Constants.PHONE.matcher(phone).matches();
    }

    public void hideSoftKeyboard(Activity activity) {
        Constants.hideSoftKeyboard(activity);
    }

    public void requestFocus(View view) {
        // The keyboard is forced open only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public void showProgressDialog(String message) {
        // Created once per activity and made non-cancelable, so a back press or an outside tap
        // cannot close it and only dismissProgressDialog does.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        // The message is replaced even while the dialog is showing, so a second call updates the
        // text instead of stacking a second dialog.
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void showOrUpdateProgressDialog(String message) {
        showProgressDialog(message);
    }

    public void dismissProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The offline snackbar of MainActivity, shown on the given view.
     */
    public void noInternetConnection(View parent) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Two spaces, and the icon span covers only the second one (range 1 to 2), leaving a space
        // before the icon; the message follows after one more space.
        ssb.append(" ").append(" ");
        ssb.setSpan(new ImageSpan(this, R.drawable.ic_no_network), ssb.length() - 1, ssb.length(), 0);
        ssb.append(" " + getResources().getString(R.string.no_internet_connection));
        Snackbar snackbar = Snackbar.make(parent, ssb, Snackbar.LENGTH_LONG)
                .setAction("setting", view -> startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0));
        snackbar.setActionTextColor(getResources().getColor(R.color.white));
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }
}
