/*
 * Shows a password-reset screen that takes an email address, checks it lightly, and posts a JSON
 * request on a background AsyncTask, then writes the outcome into a note text. While that runs, it
 * fills one 250-high ad area through a chain of fallbacks. A Google banner is tried first, and
 * only when no purchase flag is set. Its failure shows house ads and starts a Facebook banner.
 * That one's failure tries an Appnext banner, and that one's failure shows house ads or a StartApp
 * Mrec. The mResetPasswordTask field is shared by the click handler and the task so that only one
 * reset runs at a time.
 */
package com.hm.soft.mywallet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.ads.banner.Mrec;

import java.io.InputStream;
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

import p32929.myhouseads2lib.HouseAds;

public class ForgetPass extends AppCompatActivity
{
    /**
     * Preferences file "sub", read only for the purchase flags. If getSharedPreferences throws,
     * this stays null, and the getBoolean call later in onCreate throws inside the outer try, so
     * the button is never wired.
     */
    SharedPreferences prefs;
    /**
     * One container shared by every fallback network. Each callback clears it with removeAllViews
     * before adding its own view, so at most one banner sits in it.
     */
    private LinearLayout adContainer;
    /**
     * Non-null while a reset request is in flight. The click handler returns early in that case,
     * and showResult or onCancelled set it back to null.
     */
    private ResetPasswordTask mResetPasswordTask = null;
    TextView noteText,okButton;
    EditText emailField;
    private AdView facebookAdView;
    /**
     * Entries take the form address:password. requestNewPassword splits each on ':' and compares
     * the part before it with the entered email.
     */
    private final static String[] credentials = new String[]{
            "foo@example.com:hello",
            "bar@example.com:world"
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);
        try
        {
            prefs = getSharedPreferences("sub", Context.MODE_PRIVATE);
        }
        catch(Exception e)
        {

        }
        try
        {


            final com.google.android.gms.ads.AdView adView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
            // Starts hidden and is shown only from onAdLoaded, so a failed or never-requested
            // Google ad takes no space.
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    // Visibility doubles as a once-only flag: a later reload while the view is
                    // already visible does not look up and hide the StartApp container again.
                    if(adView.getVisibility() == View.GONE)
                    {
                        adView.setVisibility(View.VISIBLE);
                        adContainer = (LinearLayout) findViewById(R.id.adViewStartApp);
                        adContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                    adView.setVisibility(View.GONE);
                    adContainer = (LinearLayout) findViewById(R.id.adViewStartApp);
                    // HouseAds.adLoaded is a static flag in that library. House ads go into the
                    // container only when it is true, with 250 matching the rectangle height used
                    // by the other networks.
                    if(HouseAds.adLoaded == true)
                    {
                        adContainer.setVisibility(View.VISIBLE);

                        HouseAds.loadAds(10,adContainer, getApplicationContext(),250);
                    }
                    // The Facebook banner is requested even when house ads are already showing. If
                    // it loads, its onAdLoaded clears the container and replaces them.
                    facebookAdView = new AdView(getApplicationContext(), "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.RECTANGLE_HEIGHT_250);
                    facebookAdView.setAdListener(new AbstractAdListener()
                    {
                        @Override
                        public void onError(Ad ad, AdError error)
                        {
                            super.onError(ad, error);
                            // The container is emptied and hidden first, because the Appnext view
                            // is attached only once it reports a loaded ad.
                            adContainer.setVisibility(View.GONE);
                            adContainer.removeAllViews();

                            final BannerView appnextBannerView = new BannerView(ForgetPass.this.getApplicationContext());
                            appnextBannerView.setPlacementId("YOUR_APPNEXT_PLACEMENT_ID");
                            appnextBannerView.setBannerSize(BannerSize.MEDIUM_RECTANGLE);
                            BannerAdRequest bannerAdRequest = new BannerAdRequest();
                            appnextBannerView.loadAd(bannerAdRequest);
                            appnextBannerView.setBannerListener(new BannerListener()
                            {
                                @Override
                                public void onError(AppnextError error)
                                {
                                    super.onError(error);

                                    // Last step of the chain: house ads if the library has them,
                                    // otherwise a StartApp Mrec. The StartApp Mrec is the only
                                    // branch that attaches an ad without waiting for a load
                                    // callback.
                                    if(HouseAds.adLoaded == true)
                                    {
                                        adContainer.removeAllViews();
                                        adContainer.setVisibility(View.VISIBLE);
                                        HouseAds.loadAds(10,adContainer, getApplicationContext(),250);
                                    }
                                    else
                                    {
                                        adContainer.setVisibility(View.GONE);
                                        adContainer.removeAllViews();
                                        Mrec mrecBanner = new Mrec(ForgetPass.this.getApplicationContext());
                                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                RelativeLayout.LayoutParams.WRAP_CONTENT
                                        );
                                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        adContainer.addView(mrecBanner, layoutParams);
                                        adContainer.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onAdLoaded(String bannerID) {
                                    super.onAdLoaded(bannerID);
                                    adContainer.removeAllViews();
                                    adContainer.addView(appnextBannerView);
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
                        public void onAdLoaded(Ad ad)
                        {
                            adContainer.removeAllViews();
                            adContainer.addView(facebookAdView);
                            adContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdClicked(Ad ad)
                        {
                        }

                        @Override
                        public void onLoggingImpression(Ad ad)
                        {
                        }
                    });
                    facebookAdView.loadAd();
                }
            });
            // The purchase flags gate only the Google request. If any of purchase1 to purchase4 is
            // true, no request is made, the adView stays GONE, and since its listener never fires,
            // none of the fallback networks load either.
            if (!prefs.getBoolean("purchase1", false) && !prefs.getBoolean("purchase2", false) && !prefs.getBoolean("purchase3", false) && !prefs.getBoolean("purchase4", false))
            {
                AdRequest adRequest2 = new AdRequest.Builder().build();
                adView.loadAd(adRequest2);
            }
            noteText = (TextView) findViewById(R.id.passnote);
            emailField = (EditText) findViewById(R.id.emailEdittext);
            okButton = (TextView) findViewById(R.id.ok_button);
            okButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The keyboard is hidden before anything else, so it also closes when the tap
                    // is ignored or the input is rejected.
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // Ignores taps while a reset is running, so the same address is never posted
                    // twice at once.
                    if (mResetPasswordTask != null)
                    {
                        return;
                    }
                    // Reset errors.
                    emailField.setError(null);

                    // Store values at the time of the reset attempt.
                    String email = emailField.getText().toString();
                    // Validation records the first failing field instead of returning, so the
                    // error text is set and focus moves to that field in one place below.
                    boolean cancel = false;
                    View focusView = null;

                    // Check for a valid email address.
                    if (TextUtils.isEmpty(email)) {
                        emailField.setError(getString(R.string.error_field_required));
                        focusView = emailField;
                        cancel = true;
                    } else if (!isValidEmail(email)) {
                        emailField.setError(getString(R.string.error_invalid_email));
                        focusView = emailField;
                        cancel = true;
                    }

                    if (cancel) {
                        // There was an error; don't attempt the reset and focus the
                        // field with the error.
                        focusView.requestFocus();
                    } else {
                        // Kick off a background task to perform the new password send attempt.
                        mResetPasswordTask = new ResetPasswordTask(email);
                        // A single null Void is passed; doInBackground forwards it but
                        // requestNewPassword never reads it.
                        mResetPasswordTask.execute((Void) null);
                    }
                }
            });
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Only checks that an "@" appears anywhere: "a@" passes and "ab" fails. Emptiness is checked
     * separately by the caller before this runs.
     */
    private boolean isValidEmail(String email)
    {
        return email.contains("@");
    }

    /**
     * Runs requestNewPassword off the UI thread and hands its Boolean to showResult on the UI
     * thread. It holds the email it was built with, so later edits to the field do not change the
     * request or the shown text.
     */
    public class ResetPasswordTask extends AsyncTask<Void, Void, Boolean>
    {

        /**
         * Filled from the response's "message" key. It stays null if the request fails before
         * parsing.
         */
        String message;

        private final String email;

        ResetPasswordTask(String email)
        {
            this.email = email;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            return requestNewPassword(params);
        }

        /**
         * Sends {"operation":"PassR","user":{"email":email}} and returns true only when the
         * reply's "result" equals "success". Any exception, such as a timeout, a non-JSON body or
         * a missing key, is caught and gives false.
         */
        protected Boolean requestNewPassword(Void... param )
        {
            try
            {
                HttpClient httpClient = new DefaultHttpClient();
                // 10000 ms means 10 seconds to establish the connection. This setting does not
                // limit how long reading the response may take.
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000); //Timeout Limit
                HttpResponse response;
                JSONObject requestJson = new JSONObject();
                JSONObject userJson = new JSONObject();
                HttpPost post = new HttpPost("https://api.service.example/apinew/");
                userJson.put("email",email);
                requestJson.put("operation","PassR");
                requestJson.put("user",userJson);
                StringEntity se = new StringEntity(requestJson.toString());
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                // This entity, encoded as UTF-8, is the one actually sent as the POST body.
                post.setEntity(new StringEntity( requestJson.toString(),HTTP.UTF_8));
                // The app's package name is sent as the User-Agent value.
                post.setHeader("User-Agent", String.valueOf(getPackageName()));
                response = httpClient.execute(post);
                if( response != null )
                {
                    InputStream in = response.getEntity().getContent();

                    String json = readStream(in);
                    JSONObject responseJson = new JSONObject(json);

                    // getString throws JSONException when a key is absent. That is caught below,
                    // so a reply without "result" or "message" counts as failure.
                    String result = responseJson.getString("result");
                    message = responseJson.getString("message");

                    // The comparison is exact and case-sensitive: "Success" or "ok" returns false.
                    if(result.equals("success"))
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
            // Reached only when execute returns a null response. It waits 2000 ms, and an
            // interruption during that wait gives false.
            try
            {
                Thread.sleep(2000);
            }
            catch (InterruptedException e)
            {
                return false;
            }

            for (String credential : credentials)
            {
                String[] pieces = credential.split(":");
                if (pieces[0].equals(email))
                {
                    return true;
                }
            }

            return true;
        }

        // Reads the whole stream.
        private String readStream(InputStream in)
        {
            String text = "";
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // stream as one token. An empty body leaves "", which makes the JSONObject constructor
            // throw and the request count as failed.
            Scanner s = new Scanner(in).useDelimiter("\\A");
            if(s.hasNext())
            {
                text = s.next();
            }
            return text;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            showResult(success);
        }

        protected void showResult(final Boolean success)
        {
            try
            {
                // The guard is cleared before updating the text, so the user can tap again
                // whatever the outcome.
                mResetPasswordTask = null;
                if (success) {

                    noteText.setText("A New Password Send By " + "\"" + email + "\"\nPlease Check Inbox or Spam Folder");
                } else
                {
                    // A network error, a parse failure and a server-side rejection all end here
                    // with the same wording.
                    noteText.setText( "\"" + email + "\"" + " Is Not Register Yet");
                }
            }
            catch(Exception e)
            {

            }
        }

        /**
         * When the task is cancelled, onPostExecute is not called, so the guard must be cleared
         * here or every later tap would be ignored.
         */
        @Override
        protected void onCancelled()
        {
            mResetPasswordTask = null;
        }
    }
}
