/*
 * Shows a sign-up form, checks it on the main thread, and posts the details as JSON to a remote
 * "register" operation from a background AsyncTask. onCreate wires up the form and starts a chain
 * of banner ads, where each fallback banner is built only when the previous network reports an
 * error. Ads are requested only while no purchase flag is set. The click handler keeps at most one
 * RegisterTask running through the registerTask field, which handleResult and onCancelled clear
 * again. On a true result the credentials are saved to the "login" preferences, and the reply's
 * type picks the next screen, Login or Verify.
 */
package com.hm.soft.mywallet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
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
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.startapp.android.publish.ads.banner.Banner;

import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class Register extends AppCompatActivity {

    /**
     * Entries are "email:password" pairs split on ':'; doInBackground reads them only when the
     * HTTP call gives back a null response.
     */
    private static final String[] demoAccounts = {
            "foo@example.com:hello",
            "bar@example.com:world"
    };
    /**
     * Non-null while a registration request is in flight; the click handler returns early while it
     * is set, so taps never start a second task.
     */
    private Register.RegisterTask registerTask = null;

    // UI references.
    AutoCompleteTextView nameInput;
    AutoCompleteTextView emailInput;
    EditText passwordInput;
    EditText confirmPasswordInput;
    TextView signUpButton;
    LinearLayout progressLayout;
    TextView messageView;
    //Session
    SharedPreferences loginPreferences;
    SharedPreferences.Editor loginPreferencesEditor;

    //Ads
    SharedPreferences subPreferences;
    /**
     * Shared slot for whichever fallback banner is current; each step in the chain empties it
     * before adding its own view.
     */
    private LinearLayout startAppAdContainer;
    private AdView facebookAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // The result feeds the purchase-flag check below; if this lookup fails, the field stays
        // null.
        try{
            subPreferences = getSharedPreferences("sub", Context.MODE_PRIVATE);
        } catch (Exception e) {
        }

        // Ad setup and form wiring share this one try, so an exception anywhere in it skips every
        // later step, including the sign-up click listener.
        try {
            final com.google.android.gms.ads.AdView adView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
            // The AdMob view starts hidden and appears only from onAdLoaded, so a failed or
            // skipped request never leaves an empty gap.
            adView.setVisibility(View.GONE); //hide the adView
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Only the first load swaps views; later refreshes find the view already
                    // visible and leave the fallback container as it is.
                    if (adView.getVisibility() == View.GONE) {
                        adView.setVisibility(View.VISIBLE);
                        startAppAdContainer = (LinearLayout) findViewById(R.id.adViewStartApp);
                        startAppAdContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adView.setVisibility(View.GONE); //hide the adView

                    startAppAdContainer = (LinearLayout) findViewById(R.id.adViewStartApp);
                    // First fallback: a Facebook banner in the shared container, which stays at
                    // its layout default visibility until onAdLoaded below.
                    facebookAdView = new AdView(getApplicationContext(), "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);

                    startAppAdContainer.removeAllViews();
                    startAppAdContainer.addView(facebookAdView);
                    facebookAdView.setAdListener(new AbstractAdListener() {
                        @Override
                        public void onError(final Ad ad, AdError error) {
                            super.onError(ad, error);

                            // Second fallback: the failed Facebook view is removed and an Appnext
                            // banner takes its place in the same container.
                            startAppAdContainer.setVisibility(View.GONE);
                            startAppAdContainer.removeAllViews();

                            final BannerView bannerView = new com.appnext.banners.BannerView(getApplicationContext());
                            bannerView.setPlacementId("YOUR_APPNEXT_PLACEMENT_ID");
                            bannerView.setBannerSize(BannerSize.LARGE_BANNER);

                            startAppAdContainer.addView(bannerView);

                            final BannerAdRequest bannerAdRequest = new BannerAdRequest();
                            bannerView.loadAd(bannerAdRequest);

                            // The listener is attached after loadAd was called, so it only sees
                            // callbacks delivered after this point.
                            bannerView.setBannerListener(new BannerListener() {
                                @Override
                                public void onError(AppnextError error) {
                                    super.onError(error);
                                    // Last fallback: a StartApp Banner, centred and
                                    // bottom-aligned, with the container made visible at once
                                    // instead of waiting for a load callback.
                                    startAppAdContainer.setVisibility(View.GONE);
                                    startAppAdContainer.removeAllViews();

                                    final Banner startAppBanner = new Banner(getApplicationContext());

                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    startAppAdContainer.addView(startAppBanner, layoutParams);

                                    startAppAdContainer.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAdLoaded(String bannerId) {
                                    super.onAdLoaded(bannerId);
                                    startAppAdContainer.setVisibility(View.VISIBLE);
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
                            startAppAdContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                        }
                    });
                    facebookAdView.loadAd();
                }
            });

            // Any one of the four purchase flags set to true turns off the AdMob request; in that
            // case onAdFailedToLoad never fires, so the fallbacks never load either.
            if(!subPreferences.getBoolean("purchase1", false) && !subPreferences.getBoolean("purchase2", false) && !subPreferences.getBoolean("purchase3", false) && !subPreferences.getBoolean("purchase4", false)){
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }

            progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
            messageView = (TextView) findViewById(R.id.message);

            nameInput = (AutoCompleteTextView) findViewById(R.id.name);
            emailInput = (AutoCompleteTextView) findViewById(R.id.email);
            passwordInput = (EditText) findViewById(R.id.password);
            confirmPasswordInput = (EditText) findViewById(R.id.password_Confirm);

            signUpButton = (TextView) findViewById(R.id.signUp);
            signUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The keyboard is hidden before the early return, so even a tap during a
                    // running request still dismisses it.
                    InputMethodManager inputManager = (InputMethodManager)
                            getApplicationContext().getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    if (registerTask != null) {
                        return;
                    }

                    // Reset errors.
                    emailInput.setError(null);
                    passwordInput.setError(null);
                    confirmPasswordInput.setError(null);

                    // Store values at the time of the registration attempt.
                    String name = nameInput.getText().toString();
                    String email = emailInput.getText().toString();
                    String password = passwordInput.getText().toString();
                    String confirmPassword = confirmPasswordInput.getText().toString();

                    // cancel records whether any check failed; focusView ends up as the field of
                    // the last failing check, because each check overwrites it.
                    boolean cancel = false;
                    View focusView = null;

                    // Check every field; the last failing field gets the focus.
                    if (TextUtils.isEmpty(name)) {
                        nameInput.setError(getString(R.string.error_field_required));
                        focusView = nameInput;
                        cancel = true;
                    }
                    if (TextUtils.isEmpty(password)) {
                        passwordInput.setError(getString(R.string.error_invalid_password));
                        focusView = passwordInput;
                        cancel = true;
                    }
                    if (!TextUtils.isEmpty(password) && !isValidPassword(password)) {
                        passwordInput.setError(getString(R.string.error_invalid_password));
                        focusView = passwordInput;
                        cancel = true;
                    }
                    // An empty email fails both this check and isValidEmail, so the invalid-email
                    // message replaces the required-field one. For example, if both the name and
                    // email are blank, focus goes to the email field.
                    if (TextUtils.isEmpty(email)) {
                        emailInput.setError(getString(R.string.error_field_required));
                        focusView = emailInput;
                        cancel = true;
                    }
                    if (!isValidEmail(email)) {
                        emailInput.setError(getString(R.string.error_invalid_email));
                        focusView = emailInput;
                        cancel = true;
                    }
                    // This runs even when both password fields are empty; "" equals "", so a blank
                    // confirmation raises no mismatch there.
                    if (!password.equals(confirmPassword)) {
                        confirmPasswordInput.setError("The password and confirmation password do not match.");
                        focusView = confirmPasswordInput;
                        cancel = true;
                    }

                    if (cancel) {
                        // There was an error; don't attempt registration and focus the
                        // form field with an error.
                        focusView.requestFocus();
                    } else {
                        // Show a progress spinner, and kick off a background task to
                        // perform the user registration attempt.
                        progressLayout.setVisibility(View.VISIBLE);
                        // The progress layout stays visible until handleResult hides it; the
                        // success paths that open another screen never hide it.
                        registerTask = new Register.RegisterTask(name, email,password);
                        registerTask.execute((Void) null);
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    private boolean isValidEmail(String email) {

        // The only rule is the presence of '@': "a@" passes, and an empty string fails.
        return email.contains("@");
    }

    private boolean isValidPassword(String password) {

        // Needs at least six characters: "abcde" (5) fails, and "abcdef" (6) passes.
        return password.length() > 5;
    }

    private String readStream(InputStream is) {
        // The "\A" delimiter matches only at the start of the input, so next() returns the whole
        // stream as one token; an empty stream gives "".
        Scanner scanner = new Scanner(is).useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * Runs the registration request off the UI thread and reports back through onPostExecute. It
     * returns true when the server answered "success" or "failure", and false otherwise.
     */
    public class RegisterTask extends AsyncTask<Void, Void, Boolean> {

        private final String password;
        private final String email;
        private String name;
        String result;
        String message;
        /**
         * Starts as "" so that the type.equals checks in handleResult cannot throw when a reply
         * carries no type.
         */
        String type = "";

        RegisterTask(String name, String email, String password) {
            this.name = name;
            this.email = email;
            this.password = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {


            try {
                HttpClient httpClient = new DefaultHttpClient();
                // Only the connection timeout is set, at 10000 ms (10 s); reading the reply has no
                // limit set here.
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
                JSONObject holder = new JSONObject();
                JSONObject data = new JSONObject();
                HttpPost request = new HttpPost("https://api.service.example/api_v4/");

                data.put("name", name);
                data.put("email", email);
                data.put("password", password);
                // The body is nested as {"operation":"register","user":{name, email, password,
                // new_user}}.
                data.put("new_user", "1");

                holder.put("operation", "register");
                holder.put("user", data);

                StringEntity se = new StringEntity(holder.toString());
                se.setContentType(new BasicHeader("Content-Type", "application/json"));
                // The entity that is sent is a fresh UTF-8 StringEntity built from the same JSON;
                // the package name is sent as the User-Agent.
                request.setEntity(new StringEntity(holder.toString(), "UTF-8"));
                request.setHeader("User-Agent", String.valueOf(getPackageName()));

                final HttpResponse response = httpClient.execute(request);
                // The code after this try runs only when execute returns null; every other path
                // returns or throws inside the block.
                if (response != null) {
                    InputStream in = response.getEntity().getContent(); //Get the data in the entity
                    String responseBody = readStream(in);
                    JSONObject finalResult = new JSONObject(responseBody);
                    // getString throws if the "result" or "message" key is missing, which lands in
                    // the catch below and is reported as a connection failure.
                    result = finalResult.getString("result");
                    message = finalResult.getString("message");
                    // Both "success" and "failure" return true, because the server answered;
                    // handleResult tells them apart using result. A "success" reply without a
                    // "type" key throws and is handled as a connection error.
                    if (result.equals("success")) {
                        type = finalResult.getString("type");
                        return true;
                    } else if (result.equals("failure")) {
                        return true;
                    }
                    return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // This exact text is also the marker that handleResult compares against to choose
                // toast-only handling.
                message = "Internet connection cannot be established";
                return false;

            }

            // The two-second sleep comes before the demo lookup; an interrupt during the sleep
            // ends the task as a failure.
            try {
                // Simulate network access.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            }

            for (String credential : demoAccounts) {
                String[] pieces = credential.split(":");
                if (pieces[0].equals(email)) {
                    // Account exists, return true if the password matches.
                    return pieces[1].equals(password);
                }
            }
            // Registered
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            handleResult(success);
        }

        protected void handleResult(Boolean success) {
            try {
                // Cleared first, so the form accepts a new attempt whatever the outcome and even
                // if a later line throws.
                registerTask = null;

                if (success) {

                    loginPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
                    loginPreferencesEditor = loginPreferences.edit();

                    // This runs for every true result, including "failure", so the typed
                    // credentials are saved before the reply's type or result is looked at.
                    loginPreferencesEditor.putString("result", String.valueOf(this.result));
                    loginPreferencesEditor.putString("email", email);
                    loginPreferencesEditor.putString("name", name);
                    loginPreferencesEditor.putString("pass", password);
                    loginPreferencesEditor.apply();

                    // "verify" leads to Login, and "unverified" leads to Verify with the email,
                    // name and message passed on. Any other type keeps this screen with the
                    // progress layout still showing.
                    if (type.equals("verify")) {
                        Intent intent = new Intent(getApplicationContext(),
                                Login.class);
                        Toast.makeText(getApplicationContext(),
                                message, Toast.LENGTH_LONG).show();
                        startActivity(intent);
                        finish();
                    }
                    if (type.equals("unverified")) {
                        Intent intent = new Intent(getApplicationContext(),
                                Verify.class);

                        intent.putExtra("email", email);
                        intent.putExtra("name", name);
                        intent.putExtra("message", message);

                        Toast.makeText(getApplicationContext(),
                                message, Toast.LENGTH_LONG).show();
                        // Starting Verify Activity
                        startActivity(intent);
                        finish();
                    }
                    // A server "failure" reply shows its message on the email field and restores
                    // the form.
                    if (this.result.equals("failure")) {
                        progressLayout.setVisibility(View.GONE);
                        emailInput.setError(message);
                        emailInput.requestFocus();
                        Toast.makeText(getApplicationContext(),
                                message, Toast.LENGTH_LONG).show();
                    }

                } else {
                    // The marker text set in doInBackground's catch means there is no server
                    // reply, so only a toast is shown; any other false result shows the message on
                    // the email field.
                    if (message.equals("Internet connection cannot be established")) {
                        progressLayout.setVisibility(View.GONE);

                        Toast.makeText(getApplicationContext(),
                                message, Toast.LENGTH_LONG).show();
                    } else {
                        progressLayout.setVisibility(View.GONE);
                        emailInput.setError(message);
                        emailInput.requestFocus();
                        Toast.makeText(getApplicationContext(),
                                message, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the guard so that a cancelled request does not block later sign-up taps.
            registerTask = null;
        }
    }
}
