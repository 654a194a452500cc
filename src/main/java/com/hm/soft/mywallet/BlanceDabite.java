/*
 * Records one expense entry (date, note and amount) and either posts it to a remote API or writes
 * it to the local BalanceDatabase, depending on the "online" intent extra. The day, month and year
 * fields are shared by the date picker callbacks, the save handler and the background task, and
 * month changes between one-based and zero-based around the picker. An ad view is filled by a
 * chain of ad networks unless a purchase flag is set. In online mode, SaveExpenseTask sends JSON
 * off the main thread and then finishes the activity with RESULT_OK, or shows the form again on
 * failure.
 */
package com.hm.soft.mywallet;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.ads.banner.Mrec;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

import p32929.myhouseads2lib.HouseAds;

public class BlanceDabite extends AppCompatActivity {

    /**
     * dateInput holds the date shown as dd/MM/yyyy, noteInput the free-text note sent as
     * "category", and amountInput the amount.
     */
    EditText dateInput, noteInput, amountInput;
    Button saveButton;
    ImageView dateButton;
    DatePickerDialog datePicker;
    /**
     * day, month and year are kept as zero-padded strings from dateFormat, except while the picker
     * is open, when month holds the zero-based value without padding.
     */
    String day, month, year, note, email, loginResult, uniqueId, newUser;
    SharedPreferences loginPrefs, subPrefs;
    /**
     * Pads to at least two digits, so 3 becomes "03" and 12 stays "12". Years keep all four
     * digits.
     */
    DecimalFormat dateFormat = new DecimalFormat("00");
    /**
     * Stays empty unless the launching intent carries an "online" extra. Only the exact value
     * "online" selects the network save path.
     */
    String mode = "";
    private LinearLayout adContainer;
    private com.facebook.ads.AdView facebookAd;
    /**
     * Both are filled only by prepareAmounts and are used only by the offline save.
     */
    private String amount, zeroValue;
    LinearLayout contentLayout, progressLayout;
    TextView messageView;
    SharedPreferences.Editor editor;

    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        // The picker reports a zero-based month, so the month is shifted back to one-based here.
        // Picking 5 March 2024 arrives as (2024, 2, 5) and is stored as "05", "03", "2024".
        public void onDateSet(DatePicker view, int selectedyear, int selectedmonth, int selectedday) {
            try {
                day = dateFormat.format(selectedday);
                month = dateFormat.format(selectedmonth + 1);
                year = dateFormat.format(selectedyear);

                dateInput.setText(day + "/" + month + "/" + year);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Keeps the shown date when the picker is cancelled. The click handler has already made month
     * zero-based, so without this reset the next save or picker open would use a month one too
     * low.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            try {
                month = dateFormat.format(Integer.valueOf(month) + 1);

            } catch (Exception e) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blance_dabite);

        try {
            subPrefs = getSharedPreferences("sub", MODE_PRIVATE);
        } catch (Exception e) {
        }

        try {
            if (getIntent().getExtras() != null) {
                // Scans every extra key for "online" and takes its string value as the save mode.
                for (String key : getIntent().getExtras().keySet()) {
                    if (key.equals("online")) {
                        mode = getIntent().getExtras().getString(key);
                    }
                }
            }

            contentLayout = (LinearLayout) findViewById(R.id.cotentlayout);
            progressLayout = (LinearLayout) findViewById(R.id.progress_layout);

            messageView = (TextView) findViewById(R.id.message);

            loginPrefs = getApplicationContext().getSharedPreferences("login", MODE_PRIVATE);
            // The email, unique id and new-user flag are read only after a successful login.
            // Otherwise they stay null, which the background task depends on.
            loginResult = loginPrefs.getString("result", "");
            if (loginResult.equals("success")) {
                email = loginPrefs.getString("email", "");
                // The default passed is the field's current value, which is null during creation.
                uniqueId = loginPrefs.getString("unique_id", uniqueId);
                newUser = loginPrefs.getString("new_user", newUser);
            }

            final com.google.android.gms.ads.AdView adView = (com.google.android.gms.ads.AdView) BlanceDabite.this.findViewById(R.id.adView);
            // The view stays hidden until a banner actually loads, so nothing is shown for users
            // who skip the ad request.
            adView.setVisibility(View.GONE);

            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    // The GONE check means only the first successful load makes the AdMob view
                    // visible and hides the fallback container.
                    if (adView.getVisibility() == View.GONE) {
                        adView.setVisibility(View.VISIBLE);
                        adContainer = (LinearLayout) findViewById(R.id.adViewStartApp);
                        adContainer.setVisibility(View.GONE);
                    }
                }

                // Fallback chain: house ads, then Facebook, then Appnext, then StartApp
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adView.setVisibility(View.GONE);
                    adContainer = (LinearLayout) findViewById(R.id.adViewStartApp);
                    // House ads are shown at once when available, but a Facebook ad is still
                    // requested. If it loads, it replaces the container's contents.
                    if (HouseAds.adLoaded) {
                        adContainer.setVisibility(View.VISIBLE);
                        HouseAds.loadAds(10, adContainer, getApplicationContext(), 250);
                    }
                    facebookAd = new AdView(getApplicationContext(), "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.RECTANGLE_HEIGHT_250);
                    facebookAd.setAdListener(new AbstractAdListener() {
                        @Override
                        public void onError(com.facebook.ads.Ad ad, AdError adError) {
                            super.onError(ad, adError);
                            adContainer.setVisibility(View.GONE);
                            adContainer.removeAllViews();
                            final BannerView appnextBanner = new BannerView(getApplicationContext());
                            appnextBanner.setPlacementId("YOUR_APPNEXT_PLACEMENT_ID");
                            appnextBanner.setBannerSize(BannerSize.MEDIUM_RECTANGLE);
                            appnextBanner.loadAd(new BannerAdRequest());
                            appnextBanner.setBannerListener(new BannerListener() {
                                @Override
                                public void onError(AppnextError error) {
                                    super.onError(error);
                                    // After Appnext fails, house ads are preferred if loaded.
                                    // Otherwise a StartApp Mrec is added as the last option.
                                    if (HouseAds.adLoaded) {
                                        adContainer.removeAllViews();
                                        adContainer.setVisibility(View.VISIBLE);
                                        HouseAds.loadAds(10, adContainer, getApplicationContext(), 250);
                                    } else {
                                        adContainer.setVisibility(View.GONE);
                                        adContainer.removeAllViews();
                                        Mrec mrecAdView = new Mrec(getApplicationContext());
                                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        adContainer.addView(mrecAdView, layoutParams);
                                        adContainer.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onAdLoaded(String bannerID) {
                                    super.onAdLoaded(bannerID);
                                    // Removing first keeps the Appnext banner as the container's
                                    // only child.
                                    adContainer.removeAllViews();
                                    adContainer.addView(appnextBanner);
                                    adContainer.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void adImpression() {
                                    super.adImpression();
                                }

                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                }
                            });
                        }

                        @Override
                        public void onAdLoaded(com.facebook.ads.Ad ad) {
                            adContainer.removeAllViews();
                            adContainer.addView(facebookAd);
                            adContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdClicked(com.facebook.ads.Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(com.facebook.ads.Ad ad) {

                        }
                    });

                    facebookAd.loadAd();
                }
            });
            // Ads are requested only when none of the four purchase flags is set. If any flag is
            // true, the AdMob view stays GONE and no fallback runs, because the chain starts only
            // from its failure callback.
            if (!subPrefs.getBoolean("purchase1", false) &&
                    !subPrefs.getBoolean("purchase2", false) &&
                    !subPrefs.getBoolean("purchase3", false) &&
                    !subPrefs.getBoolean("purchase4", false)) {
                adView.loadAd(new AdRequest.Builder().build());
            }

            dateInput = (EditText) findViewById(R.id.txt1);
            noteInput = (EditText) findViewById(R.id.txt2);
            amountInput = (EditText) findViewById(R.id.txt3);
            dateButton = (ImageView) findViewById(R.id.getdate1);

            // Keeps the soft keyboard closed when the screen opens, so the date field does not
            // pull it up at once.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            Calendar calender = Calendar.getInstance();

            // Starts the form on today's date, with the month converted from Calendar's zero-based
            // value to one-based.
            day = dateFormat.format(calender.get(Calendar.DAY_OF_MONTH));
            month = dateFormat.format(calender.get(Calendar.MONTH) + 1);
            year = dateFormat.format(calender.get(Calendar.YEAR));

            dateInput.setText(day + "/" + month + "/" + year);

            dateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // DatePickerDialog expects a zero-based month
                    month = String.valueOf(Integer.valueOf(month) - 1);
                    showDialog(0);
                }
            });

            saveButton = (Button) findViewById(R.id.button);
            saveButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before either path, since both may replace or close the
                    // form.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    if (mode.equals("online")) {
                        // An empty amount or a lone "." is rejected with a field error, and no
                        // request is sent.
                        if (amountInput.getText().toString().isEmpty() || amountInput.getText().toString().equals(".")) {
                            amountInput.setError(null);
                            amountInput.setError(getString(R.string.error_field_required));
                            EditText focusView = amountInput;

                        } else {
                            // Swaps the form for the progress layout. onPostExecute restores it if
                            // the save fails.
                            contentLayout.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.VISIBLE);

                            // The two key strings join zero-padded parts: 5 March 2024 gives
                            // month+year "032024" and day+month+year "05032024".
                            saveTask = new SaveExpenseTask(
                                    email,
                                    dateInput.getText().toString(),
                                    noteInput.getText().toString(),
                                    amountInput.getText().toString(),
                                    "Expense",
                                    "-",
                                    String.valueOf(month + year),
                                    String.valueOf(day + month + year));
                            // Keeping the task in saveTask holds a reference to the running save
                            // until onPostExecute or onCancelled clears it.
                            saveTask.execute((Void) null);
                        }
                    } else {
                        BalanceDatabase db = new BalanceDatabase(getApplicationContext());

                        // Must run before the balance updates, because those read amount and
                        // zeroValue.
                        prepareAmounts();

                        // The balance tables are updated even for an empty amount, which
                        // prepareAmounts turns into "0.0". The entry itself is added only when the
                        // amount is usable.
                        db.updateDailyBalance(new QueryItem(zeroValue, amount, zeroValue, month + year));
                        db.updateTotalBalance(new QueryItem(zeroValue, amount, zeroValue, month + year));

                        if (noteInput.getText().toString().isEmpty()) {
                            // An empty note is saved as "NA" in the offline record.
                            note = "NA";
                        } else {
                            note = noteInput.getText().toString();
                        }

                        if (!amountInput.getText().toString().isEmpty() && !amountInput.getText().toString().equals(".")) {
                            db.addContact(new QueryItem(dateInput.getText().toString(),
                                    note,
                                    amountInput.getText().toString(),
                                    "Expense",
                                    "-",
                                    String.valueOf(month + year),
                                    String.valueOf(day + month + year)));
                        }

                        // Both save paths return RESULT_OK, so the calling screen can refresh. The
                        // offline path finishes right after its writes.
                        Intent returnIntent = new Intent();
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                }
            });

        } catch (Exception e) {
        }

    }

    private void prepareAmounts() {
        // The conditional mixes int and double, so both branches become double. An empty field
        // gives "0.0", and "7" gives "7.0". Any other text that does not parse throws
        // NumberFormatException.
        amount = String.valueOf(amountInput.getText().toString().isEmpty() ||
                amountInput.getText().toString().equals(".") ? 0 : Double.parseDouble(amountInput.getText().toString()));
        zeroValue = String.valueOf(0.00);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                try {
                    // The month here is zero-based, because the date button's click handler
                    // lowered it just before showDialog. If a stored value does not parse, the
                    // exception is printed and null is returned.
                    datePicker = new DatePickerDialog(this, dateListener, Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day));
                    // Hides the calendar grid, leaving only the spinner-style date fields.
                    datePicker.getDatePicker().setCalendarViewShown(false);
                    // Registers the listener that restores the one-based month when the user backs
                    // out without choosing a date.
                    datePicker.setOnCancelListener(cancelListener);
                    return datePicker;
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return null;
    }

    private SaveExpenseTask saveTask = null;

    /**
     * Runs the network save off the UI thread. doInBackground builds and sends the JSON and
     * decides success, and onPostExecute updates the screen and preferences on the main thread.
     */
    public class SaveExpenseTask extends AsyncTask<Void, Void, Boolean> {

        private final String email;
        private final String date;
        private final String category;
        private final String amount;
        private final String type;
        private final String balanceType;
        private final String byMonth;
        private final String byDay;
        /**
         * Filled from the server reply. message also gets a fixed text when the request throws, so
         * the failure toast always has something to show.
         */
        String result;
        String message;

        SaveExpenseTask(String email, String date, String category, String amount, String type, String balanceType, String byMonth, String byDay) {
            this.email = email;
            this.date = date;
            this.category = category;
            this.amount = amount;
            this.type = type;
            this.balanceType = balanceType;
            this.byMonth = byMonth;
            this.byDay = byDay;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
                HttpResponse response;

                JSONObject jsonObject = new JSONObject();
                JSONObject jsonObjectUser = new JSONObject();
                HttpPost httpPost;

                // A new-user flag of "1" picks one endpoint and adds user_id to the payload. Any
                // other value picks the other endpoint. If newUser is null, the exception is
                // caught below and the save fails with the connection message.
                if (newUser.equals("1")) {
                    httpPost = new HttpPost("https://expense-api.example/api_v4/");
                    jsonObjectUser.put("user_id", uniqueId);
                } else
                    httpPost = new HttpPost("https://expense-api.example/apinew/");

                // The date passed to the constructor is not sent. The server gets the date only
                // through the by_day and by_month keys.
                jsonObjectUser.put("email", email);
                jsonObjectUser.put("category", category);
                jsonObjectUser.put("amount", amount);
                jsonObjectUser.put("balance_type", balanceType);
                jsonObjectUser.put("by_day", byDay);
                jsonObjectUser.put("by_month", byMonth);

                // The payload has the shape {"operation":"data","user":{...}}. The nested user
                // object carries the fields above.
                jsonObject.put("operation", "data");
                jsonObject.put("user", jsonObjectUser);

                StringEntity serverRequest = new StringEntity(jsonObject.toString());
                serverRequest.setContentType(new BasicHeader("Content-Type", "application/json"));

                // The entity is built from the same JSON text and encoded as UTF-8.
                httpPost.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
                // The app's package name is sent as the User-Agent header.
                httpPost.setHeader("User-Agent", String.valueOf(getPackageName()));

                response = httpclient.execute(httpPost);

                if (response != null) {
                    InputStream is = response.getEntity().getContent();
                    String responseString = readStream(is);
                    // The reply must be JSON with both "result" and "message". If either key is
                    // missing, getString throws, and the save fails with the connection message.
                    JSONObject jRoot = new JSONObject(responseString);
                    result = jRoot.getString("result");
                    message = jRoot.getString("message");

                    // Only a result of exactly "success" counts as success. The server's message
                    // is kept for the failure toast.
                    if (result.equals("success")) return true;
                    else
                        return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = "Internet connection cannot be established";
                return false;
            }
            try {
                // Reached only when execute returned null. Control then pauses for two seconds and
                // reports success, unless the sleep is interrupted.
                Thread.sleep(2000);
            } catch (InterruptedException e) {

                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            try {
                // Clears the task reference first, so a later save can store a new task.
                saveTask = null;

                if (success) {
                    SharedPreferences dataPrefs = getSharedPreferences("data", MODE_PRIVATE);
                    editor = dataPrefs.edit();
                    // Writes an empty string under the month key, for example "032024", in the
                    // "data" preferences after a successful upload.
                    editor.putString(month + year, "");
                    editor.apply();

                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();

                    // Shows the server's result text. The toast is created after finish() but
                    // still displays, because it uses the application context.
                    Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onCancelled() {
            saveTask = null;
        }
    }

    private String readStream(InputStream is) {
        // The "\A" delimiter matches only the start of input, so the whole stream comes back as
        // one token. An empty body returns "" and then fails JSON parsing in the caller.
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
