/*
 * Lets the user change one stored entry's date, note and amount, writes the change to
 * BalanceDatabase and closes. onCreate copies the entry from intent extras into fields and fills
 * the three text fields. It starts the fallback banner chain when no purchase flag is set, and
 * wires the date icon and save button. The date icon, onCreateDialog and dateSetListener share
 * dayValue, monthValue and yearValue: the click makes the month zero-based, the dialog is built
 * from the three parts, and a picked date writes them back and refreshes dateField. Saving adjusts
 * the daily and total sums by the change in amount before rewriting the record.
 */
package com.hm.soft.mywallet;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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

import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.ads.banner.Mrec;

import java.text.DecimalFormat;
import java.util.Calendar;

public class Edit extends AppCompatActivity {

    private LinearLayout startAppLayout;
    private AdView fbAdView;
    SharedPreferences prefs;


    /**
     * Pads to at least two digits, so 5 becomes "05", while a four-digit year such as 2024 stays
     * "2024".
     */
    DecimalFormat twoDigitFormat;
    /**
     * Date parts as text. The date icon click lowers monthValue by one before the picker is built,
     * and a picked date stores a one-based value again.
     */
    String dayValue, monthValue, yearValue;

    Button saveButton;
    EditText dateField, noteField, amountField;
    DatePickerDialog dateDialog;
    ImageView dateIcon;

    /**
     * Values from the launching intent. dateExtra, noteExtra and amountExtra prefill the form.
     * typeArg picks transfer sums for "+" or credit sums for "-" on save, and dateArg is the day
     * whose daily sum is adjusted.
     */
    String dateExtra, noteExtra, amountExtra, typeArg, dateArg;
    /**
     * Parsed from the "id" and "Requst" extras, and left at 0 when those extras are absent.
     * recordId selects the record that addContactRecord rewrites.
     */
    int recordId, requestFlag;


    public Edit() {
        twoDigitFormat = new DecimalFormat("00");
    }

    /**
     * Receives the picker's zero-based month and stores month+1, so picking month index 2, day 7,
     * year 2024 sets dateField to "07/03/2024".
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
            prefs = getSharedPreferences("sub", MODE_PRIVATE);
        } catch (Exception e) {

        }
        try {
            // Each recognised key is copied and other keys are ignored. The "id" and "Requst"
            // extras must be numeric strings, because a failed parseInt jumps to the catch at the
            // end of onCreate and skips all remaining setup.
            if (getIntent().getExtras() != null) {
                for (String key : getIntent().getExtras().keySet()) {

                    if (key.equals("txt1")) {
                        dateExtra = getIntent().getExtras().getString(key);
                    }

                    if (key.equals("txt2")) {
                        noteExtra = getIntent().getExtras().getString(key);
                    }

                    if (key.equals("txt3")) {
                        amountExtra = getIntent().getExtras().getString(key);
                    }

                    if (key.equals("type")) {
                        typeArg = getIntent().getExtras().getString(key);
                    }

                    if (key.equals("id")) {
                        recordId = Integer.parseInt(getIntent()
                                .getExtras().getString(key));
                    }

                    if (key.equals("tdate")) {
                        dateArg = getIntent().getExtras().getString(key);
                    }

                    if (key.equals("Requst")) {
                        requestFlag = Integer.parseInt(getIntent()
                                .getExtras().getString(key));
                    }

                }
            }


            // The Google banner starts hidden and is shown only from onAdLoaded. Each failure
            // hands the adViewStartApp container to the next network: first a Facebook AdView,
            // then an Appnext BannerView, then a StartApp Mrec.
            com.google.android.gms.ads.AdView adView = findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdLoaded() {
                    // Hides the fallback container so that only one banner shows.
                    if (adView.getVisibility() == View.GONE) {
                        adView.setVisibility(View.VISIBLE);
                        startAppLayout = findViewById(R.id.adViewStartApp);
                        startAppLayout.setVisibility(View.GONE);

                    }

                }

                @Override
                public void onAdFailedToLoad(int code) {
                    adView.setVisibility(View.GONE);
                    startAppLayout = findViewById(R.id.adViewStartApp);

                    fbAdView = new AdView(getApplicationContext(), "YOUR_FACEBOOK_PLACEMENT_ID",
                            com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
                    startAppLayout.removeAllViews();
                    startAppLayout.addView(fbAdView);
                    fbAdView.setAdListener(new AbstractAdListener() {

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            super.onError(ad, adError);
                            startAppLayout.setVisibility(View.GONE);
                            startAppLayout.removeAllViews();
                            BannerView myBanner = new BannerView(
                                    getApplicationContext());
                            myBanner.setPlacementId("YOUR_APPNEXT_PLACEMENT_ID");
                            myBanner.setBannerSize(BannerSize.MEDIUM_RECTANGLE);
                            startAppLayout.addView(myBanner);
                            myBanner.loadAd(new BannerAdRequest());
                            myBanner.setBannerListener(new BannerListener() {

                                @Override
                                public void onError(AppnextError error) {
                                    super.onError(error);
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
                                public void onAdLoaded(String bannerId) {
                                    super.onAdLoaded(bannerId);
                                    startAppLayout
                                            .setVisibility(View.VISIBLE);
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

            // Ads are requested only when none of the four purchase flags in the "sub" preferences
            // is true. Otherwise the Google banner stays hidden and no fallback is started.
            if (!prefs.getBoolean("purchase1", false) && !prefs.getBoolean("purchase2", false) && !prefs.getBoolean("purchase3", false) && !prefs.getBoolean("purchase4", false)) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }


            dateField = findViewById(R.id.txt1);
            noteField = findViewById(R.id.txt2);
            amountField = findViewById(R.id.txt3);
            dateIcon = findViewById(R.id.getdate1);

            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // Seeds the date parts with today's date, with the month made one-based: 9 March 2024
            // gives "09", "03", "2024". The picker therefore opens on today even though dateField
            // shows the entry's stored date.
            Calendar cal = Calendar.getInstance();
            dayValue = twoDigitFormat.format(cal.get(Calendar.DAY_OF_MONTH));
            monthValue = twoDigitFormat.format(cal.get(Calendar.MONTH) + 1);
            yearValue = twoDigitFormat.format(cal.get(Calendar.YEAR));


            // dateField shows the date text from "txt1", and it also receives the picked date.
            dateField.setText(dateExtra);
            noteField.setText(noteExtra);
            amountField.setText(amountExtra);


            dateIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // DatePickerDialog expects a zero-based month
                    monthValue = String.valueOf(Integer
                            .valueOf(monthValue) - 1);
                    // Dialog id 0 is the only id that onCreateDialog builds.
                    showDialog(0);
                }
            });

            saveButton = findViewById(R.id.button);

            saveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // Hides the keyboard before the activity finishes.
                    InputMethodManager imm = (InputMethodManager) getApplicationContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    BalanceDatabase db = new BalanceDatabase(
                            getApplicationContext());
                    double oldAmount;
                    // An empty original amount counts as 0, so the whole new amount is added to
                    // the sums; for example, new 40 with type "+" adds "40.0".
                    if (amountExtra.isEmpty()) {
                        oldAmount = 0.0;
                    } else {

                        oldAmount = Double.parseDouble(amountExtra);
                    }

                    // An empty field or a lone "." is not parsed. In that case nothing is written
                    // and the screen simply closes.
                    if (!amountField.getText().toString().isEmpty() && !amountField.getText().toString().equals(".")) {
                        double newAmount = Double.parseDouble(amountField
                                .getText().toString());
                        // For "+" entries only the transfer sums change, by the gap between old
                        // and new. Old 50 and new 80 adds "30.0" to the daily and total transfer,
                        // old 80 and new 50 subtracts "30.0", and equal amounts change neither.
                        if (typeArg.equals("+")) {

                            if (oldAmount > newAmount) {

                                double difference = (oldAmount - newAmount);
                                db.adjustDailyTransfer(
                                        String.valueOf(difference),
                                        dateArg, "-");
                                db.adjustTotalTransfer(
                                        String.valueOf(difference), "-");

                            }

                            if (oldAmount < newAmount) {
                                double difference = (newAmount - oldAmount);

                                db.adjustDailyTransfer(
                                        String.valueOf(difference),
                                        dateArg, "+");
                                db.adjustTotalTransfer(
                                        String.valueOf(difference), "+");

                            }

                        }


                        // For "-" entries the same difference is applied to the credit sums
                        // instead.
                        if (typeArg.equals("-")) {

                            if (oldAmount > newAmount) {

                                double difference = (oldAmount - newAmount);
                                db.adjustDailyCredit(
                                        String.valueOf(difference),
                                        dateArg, "-");
                                db.adjustTotalCredit(
                                        String.valueOf(difference), "-");
                            }

                            if (oldAmount < newAmount) {
                                double difference = (newAmount - oldAmount);
                                db.adjustDailyCredit(
                                        String.valueOf(difference),
                                        dateArg, "+");
                                db.adjustTotalCredit(
                                        String.valueOf(difference), "+");

                            }

                        }
                        // The record is rewritten with the field texts whether or not any sum
                        // changed. It stores the edited date text, while the daily adjustments
                        // above used dateArg.
                        db.addContactRecord(dateField.getText()
                                        .toString(), noteField.getText()
                                        .toString(), amountField.getText().toString(),
                                typeArg, recordId);

                    }
                    // Reached on every path, including when the amount field was empty or ".".
                    finish();
                }
            });

        } catch (Exception e) {

        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the picker from the shared parts, where monthValue is zero-based because the icon
        // click lowered it. A non-numeric part makes valueOf throw; the trace is printed and null
        // is returned.
        switch (id) {
            case 0:
                try {
                    dateDialog = new DatePickerDialog(this, dateSetListener,
                            Integer.valueOf(yearValue), Integer.valueOf(monthValue),
                            Integer.valueOf(dayValue));
                    return dateDialog;
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return null;
    }

}
