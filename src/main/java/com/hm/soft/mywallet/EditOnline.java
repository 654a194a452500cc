/*
 * Edits one entry held by a remote ledger service, posting only when the note, date or amount
 * differs from the original. onCreate reads intent extras and login preferences, fills the fields
 * and date parts from the "ddMMyyyy" original date, starts the fallback banner chain, and wires
 * the icon and save button. The save click builds an EditRecordTask that posts JSON off the main
 * thread. onEditFinished then either clears the cached month entry and closes, or restores the
 * form. The click handler, onCreateDialog, dateSetListener and cancelListener share dayValue,
 * monthValue and yearValue, and the saved date is built from these parts, not from dateField.
 */
package com.hm.soft.mywallet;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.ads.banner.Mrec;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class EditOnline extends AppCompatActivity {

    private LinearLayout startAppLayout;
    private AdView fbAdView;
    /**
     * Holds the purchase flags that decide whether ads load.
     */
    SharedPreferences subPrefs;
    /**
     * Holds the account values sent with each edit.
     */
    SharedPreferences loginPrefs;

    DecimalFormat twoDigitFormat;
    String dayValue, monthValue, yearValue;
    /**
     * Account values from "login". email defaults to "", while uniqueId and newUserFlag default to
     * their own current value, so they stay null when their keys are absent. newUserFlag "1"
     * selects the first endpoint and adds user_id to the request.
     */
    String email, uniqueId, newUserFlag;

    /**
     * contentLayout holds the form and progressLayout the waiting view. Starting a request swaps
     * them, and a failed request swaps them back.
     */
    LinearLayout contentLayout, progressLayout;
    TextView messageView;
    Button saveButton;
    EditText dateField, noteField, amountField;
    DatePickerDialog dateDialog;
    ImageView dateIcon;

    /**
     * Original entry values. originalDate is "ddMMyyyy" text, compared with the joined date parts
     * to tell whether the date changed. monthKey comes from "tdate" and is the "data" preference
     * key emptied after a successful save.
     */
    String originalDate, originalNote, originalAmount, typeArg, monthKey;
    int recordId, requestFlag;

    /**
     * The running request, set back to null when it finishes or is cancelled.
     */
    private EditRecordTask editTask = null;

    public EditOnline() {
        twoDigitFormat = new DecimalFormat("00");
    }

    /**
     * Stores the picker's zero-based month as month+1 and shows the date as dd/MM/yyyy. The joined
     * parts, such as "07032024", are what the save click compares and sends.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            try {
                dayValue = twoDigitFormat.format(dayOfMonth);
                monthValue = twoDigitFormat.format(month+1);
                yearValue = twoDigitFormat.format(year);
                dateField.setText(dayValue + "/" + monthValue + "/" + yearValue);
            }

            catch (Exception e) {
            }

        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        try {
            subPrefs = getSharedPreferences("sub", MODE_PRIVATE);
        } catch (Exception e) {

        }
        try {
            contentLayout = (LinearLayout) findViewById(R.id.cotentlayout);
            progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
            messageView = (TextView) findViewById(R.id.message);

            // Each recognised key is copied. "id" and "Requst" must be numeric strings, because a
            // failed parseInt jumps to the final catch and skips the rest of setup.
            if (getIntent().getExtras() != null) {
                for (String key : getIntent().getExtras().keySet()) {

                    if (key.equals("txt1")) {
                        originalDate = getIntent().getExtras().getString(key);
                    }

                    if (key.equals("txt2")) {
                        originalNote = getIntent().getExtras().getString(key);
                    }

                    if (key.equals("txt3")) {
                        originalAmount = getIntent().getExtras().getString(key);
                    }

                    if (key.equals("type")) {
                        typeArg = getIntent().getExtras().getString(key);
                    }

                    if (key.equals("id")) {
                        recordId = Integer.parseInt(getIntent()
                                .getExtras().getString(key));
                    }

                    if (key.equals("tdate")) {
                        monthKey = getIntent().getExtras().getString(key);
                    }

                    if (key.equals("Requst")) {
                        requestFlag = Integer.parseInt(getIntent()
                                .getExtras().getString(key));
                    }

                }
            }

            loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
            email = loginPrefs.getString("email", "");
            uniqueId = loginPrefs.getString("unique_id", uniqueId);
            newUserFlag = loginPrefs.getString("new_user", newUserFlag);

            FrameLayout layout = (FrameLayout) findViewById(R.id.date);
            com.google.android.gms.ads.AdView adView = (com.google.android.gms.ads.AdView) this.findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
            // The Google banner starts hidden and is shown on load, which also hides the fallback
            // container. On failure that container gets a Facebook AdView, and if that also fails,
            // a StartApp Mrec.
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdLoaded() {
                    if (adView.getVisibility() == View.GONE) {
                        adView.setVisibility(View.VISIBLE);
                        startAppLayout = (LinearLayout) findViewById(R.id.adViewStartApp);
                        startAppLayout.setVisibility(View.GONE);

                    }

                }

                @Override
                public void onAdFailedToLoad(int code) {
                    adView.setVisibility(View.GONE);
                    startAppLayout = (LinearLayout) findViewById(R.id.adViewStartApp);

                    fbAdView = new AdView(getApplicationContext(), "YOUR_FACEBOOK_PLACEMENT_ID",
                            com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
                    // The container is emptied before the Facebook view is added, so no earlier
                    // fallback view remains.
                    startAppLayout.removeAllViews();
                    startAppLayout.addView(fbAdView);
                    fbAdView.setAdListener(new AbstractAdListener() {

                        @Override
                        public void onError(Ad ad, AdError error) {
                            super.onError(ad, error);
                            // Last fallback. The Mrec is centred and bottom-aligned, and the
                            // container is shown at once.
                            startAppLayout.setVisibility(View.GONE);
                            startAppLayout.removeAllViews();
                            Mrec startAppAd = new Mrec(
                                    getApplicationContext());
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.addRule(
                                    RelativeLayout.CENTER_HORIZONTAL);
                            layoutParams.addRule(
                                    RelativeLayout.ALIGN_PARENT_BOTTOM);
                            startAppLayout
                                    .addView(startAppAd, layoutParams);
                            startAppLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            startAppLayout
                                    .setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });

                    fbAdView.loadAd();

                }
            });

            // Ads are requested only when none of the four purchase flags in "sub" is true.
            // Otherwise the Google banner stays hidden and no fallback starts.
            if (!subPrefs.getBoolean("purchase1", false) && !subPrefs.getBoolean("purchase2", false) && !subPrefs.getBoolean("purchase3", false) && !subPrefs.getBoolean("purchase4", false)) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }


            dateField = findViewById(R.id.txt1);
            noteField = findViewById(R.id.txt2);
            amountField = findViewById(R.id.txt3);
            dateIcon = (ImageView) findViewById(R.id.getdate1);

            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // Splits the original "ddMMyyyy" date: "05032024" is shown as "05/03/2024" and sets
            // the parts to "05", "03", "2024". An unparseable date leaves the field and every part
            // as "".
            dateField.setText(formatDate("ddMMyyyy", "dd/MM/yyyy", originalDate));
            dayValue = formatDate("ddMMyyyy", "dd", originalDate);
            monthValue = formatDate("ddMMyyyy", "MM", originalDate);
            yearValue = formatDate("ddMMyyyy", "yyyy", originalDate);


            noteField.setText(originalNote);
            amountField.setText(originalAmount);


            dateIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // DatePickerDialog expects a zero-based month
                    monthValue = String.valueOf(Integer
                            .valueOf(monthValue) - 1);
                    showDialog(0);
                }
            });

            saveButton = (Button) findViewById(R.id.button);

            saveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    InputMethodManager imm = (InputMethodManager) getApplicationContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);


                    // Nothing is sent only when the note, the joined date (for example
                    // "05"+"03"+"2024" = "05032024") and the amount all match the originals. That
                    // case shows "Edit Failed!" and closes. An unchanged note is sent as "." in
                    // the category slot, and a changed note is sent as its new text.
                    if (originalNote.equals(noteField
                            .getText().toString())) {
                        if (originalDate.equals(dayValue + monthValue + yearValue)) {
                            if (originalAmount.equals(amountField.getText().toString())) {
                                Toast.makeText(getApplicationContext(),
                                        "Edit Failed!",
                                        Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                // Hides the form and shows progress until onEditFinished restores
                                // the form or closes the activity.
                                contentLayout.setVisibility(View.GONE);
                                progressLayout.setVisibility(View.VISIBLE);

                                // byDay joins all three parts, for example "05032024", and byMonth
                                // joins month and year, "032024".
                                editTask = new EditRecordTask(email, String.valueOf(recordId), amountField
                                        .getText().toString(), ".", String.valueOf(dayValue + monthValue + yearValue), String.valueOf(monthValue + yearValue));
                                editTask.execute((Void) null);

                            }
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.VISIBLE);

                            editTask = new EditRecordTask(email, String.valueOf(recordId), amountField
                                    .getText().toString(), ".", String.valueOf(dayValue + monthValue + yearValue), String.valueOf(monthValue + yearValue));
                            editTask.execute((Void) null);

                        }
                    } else {
                        contentLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.VISIBLE);

                        editTask = new EditRecordTask(email, String.valueOf(recordId), amountField
                                .getText().toString(), noteField
                                .getText().toString(), String.valueOf(dayValue + monthValue + yearValue), String.valueOf(monthValue + yearValue));
                        editTask.execute((Void) null);

                    }

                }
            });

        } catch (Exception e) {

        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                try {
                    // monthValue is zero-based here after the icon click. If the picker is
                    // cancelled, cancelListener raises it again.
                    dateDialog = new DatePickerDialog(this, dateSetListener,
                            Integer.valueOf(yearValue), Integer.valueOf(monthValue),
                            Integer.valueOf(dayValue));
                    dateDialog.setOnCancelListener(cancelListener);
                    return dateDialog;
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return null;
    }

    // Keeps the shown date parts when the picker is dismissed: the month goes back to one-based
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {

            try {

                monthValue = twoDigitFormat.format(Integer.valueOf(monthValue) + 1);

            } catch (Exception e) {
            }
        }
    };

    /**
     * "\\A" matches only at the start of input, so the whole stream comes back as one token, and
     * an empty stream gives "".
     */
    private String readStream(InputStream is) {
        Scanner s = new Scanner(is).useDelimiter("\\A");

        return s.hasNext() ? s.next() : "";

    }

    /**
     * Parses inputDate with inputPattern and writes it with outputPattern in the default locale,
     * so "ddMMyyyy" to "MM" turns "05032024" into "03". A ParseException yields "", and any other
     * exception reaches the caller.
     */
    public static String formatDate(String inputPattern, String outputPattern,
                                    String inputDate) {

        SimpleDateFormat inputFormat = null;

        SimpleDateFormat outputFormat = null;

        String formattedDate = "";

        try {

            inputFormat = new SimpleDateFormat(inputPattern, Locale.getDefault());

            outputFormat = new SimpleDateFormat(outputPattern, Locale.getDefault());

            Date date = inputFormat.parse(inputDate);

            formattedDate = outputFormat.format(date);

        } catch (ParseException e) {

            logError("ContentValues", "ParseException - dateFormat");

        }

        return formattedDate;
    }

    private static void logError(String tag, String msg) {
    }

    /**
     * Posts one edit off the main thread and passes to onPostExecute whether the service answered
     * "success".
     */
    public class EditRecordTask extends AsyncTask<Void, Void, Boolean> {

        private final String email;
        private final String recordId;
        private final String amount;
        private final String category;
        private final String byDay;
        private final String byMonth;

        EditRecordTask(String email, String recordId, String amount, String category, String byDay, String byMonth) {

            this.email = email;
            this.recordId = recordId;
            this.amount = amount;
            this.category = category;
            this.byDay = byDay;
            this.byMonth = byMonth;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return sendRequest(params);
        }

        /**
         * Uses a 10-second connection timeout. The posted body is
         * {"operation":"edite_new","user":{...}} encoded as UTF-8, sent with the package name as
         * User-Agent.
         */
        protected Boolean sendRequest(Void... params) {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
                HttpResponse response;
                JSONObject json = new JSONObject();
                JSONObject parameter = new JSONObject();
                HttpPost post;

                // The first endpoint also receives user_id from the login preferences.
                if (newUserFlag.equals("1")) {
                    post = new HttpPost(
                            "https://ledger-service.example/api_v4/");
                    parameter.put("user_id", uniqueId);

                } else {
                    post = new HttpPost(
                            "https://ledger-service.example/apinew/");

                }
                // The id sent is the activity's int recordId. by_day and by_month are added only
                // when the joined date differs from originalDate.
                if (byDay.equals(originalDate)) {
                    parameter.put("id", EditOnline.this.recordId);
                    parameter.put("email", email);
                    parameter.put("amount", amount);
                    parameter.put("category", category);
                } else {
                    parameter.put("id", EditOnline.this.recordId);
                    parameter.put("email", email);
                    parameter.put("amount", amount);
                    parameter.put("category", category);
                    parameter.put("by_day", byDay);
                    parameter.put("by_month", byMonth);
                }

                json.put("operation", "edite_new");
                json.put("user", parameter);
                StringEntity se = new StringEntity(json.toString());

                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                        "application/json"));

                post.setHeader("User-Agent", getPackageName());

                StringEntity mystringEntity = new StringEntity(
                        json.toString(), HTTP.UTF_8);
                post.setEntity(mystringEntity);
                response = client.execute(post);

                // The whole response body is read as text and parsed as JSON. Only a "result" of
                // "success" returns true, and any exception along the way returns false.
                if (response != null) {

                    InputStream inputStream = response.getEntity().getContent();

                    String responseString = readStream(inputStream);
                    JSONObject responseJson = new JSONObject(responseString);
                    String result = responseJson.getString("result");
                    if (result.equals("success")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // Reached only when execute returned null: waits two seconds and then reports success.
            try {
                Thread.sleep(2000);
                return true;
            } catch (InterruptedException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            onEditFinished(success);
        }

        /**
         * Runs on the main thread, and any exception inside is swallowed. On success it sets the
         * monthKey entry in "data" to "", calls AdState.getInstance().setEnabled(true), shows a
         * toast and closes. On failure the form returns so the user can try again.
         */
        protected void onEditFinished(final Boolean success) {
            try {

                editTask = null;

                if (success) {

                    SharedPreferences prefs = getSharedPreferences("data",
                            MODE_PRIVATE);

                    SharedPreferences.Editor editor = prefs.edit();


                    editor.putString(monthKey, "");


                    editor.apply();

                    AdState.getInstance().setEnabled(true);
                    Toast.makeText(getApplicationContext(),
                            "Successfully Edit",
                            Toast.LENGTH_LONG).show();

                    finish();

                } else {

                    contentLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Edit fail",
                            Toast.LENGTH_LONG).show();


                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the reference so the cancelled task is not kept.
            editTask = null;

        }
    }
}
