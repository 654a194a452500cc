/*
 * Runs the email confirmation screen that shows where a code was sent, checks the code the user
 * types, and sends it to a server on a background task, with a second task asking for the code to
 * be sent again. Both tasks build a JSON POST, parse the reply's "result" field, and report back
 * on the UI thread, where a success opens Login or hides the resend link. The verifyTask and
 * resendTask fields hold the running tasks and are cleared when they finish or are cancelled.
 * Separately, onCreate sets up a banner chain that tries one ad view after another in the same
 * container when each fails.
 */
package com.hm.soft.mywallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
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
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class Verify extends AppCompatActivity {
	/**
	 * Each entry is "email:code". VerifyTask reads these only when the server exchange throws or
	 * yields no response.
	 */
	private  static  final  String[] LOCAL_ACCOUNTS={
			"foo@example.com:hello","bar@example.com:world"
	};


	// UI references.
	EditText codeInput;
	TextView signUpView,resendView,messageView;
	/**
	 * Opened on the "sub" file and read only for the four purchase flags that decide whether ads
	 * are requested.
	 */
	SharedPreferences  prefs;
	// Values passed in with the intent.
	String email;
	/**
	 * Filled from the "email" intent extra. It is handed to each task and forwarded to Login after
	 * a successful check.
	 */
	String message;
	// Keep track of the verify task to ensure we can cancel it if requested.
	private Verify.VerifyTask verifyTask = null;
	/**
	 * Replaced on every resend click. It is cleared in showResendResult or onCancelled.
	 */
	private Verify.ResendTask resendTask = null;
	LinearLayout contentLayout;
	LinearLayout progressLayout;
	/**
	 * Shared container for the fallback ads. Each failing step calls removeAllViews before adding
	 * the next ad view, so only one fallback ad is ever attached.
	 */
	private LinearLayout startAppLayout;
	private AdView facebookAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		try{
			prefs = getSharedPreferences("sub", Context.MODE_PRIVATE);
		}
		catch (Exception ae){

		}
		try{
			contentLayout = (LinearLayout)findViewById(R.id.cotentlayout);
			progressLayout = (LinearLayout)findViewById(R.id.progress_layout);
			messageView=(TextView)findViewById(R.id.message);
			if(getIntent().getExtras()!=null)
			{
				// Only the "email" and "message" keys are picked up, and any other extras are
				// ignored.
				for( String key : getIntent().getExtras().keySet() ) {
					if(key.equals("email"))
					{
						String value=getIntent().getExtras().getString(key);
						email=value;
						// The prompt shows the address exactly as received. If no "email" extra
						// arrives, the layout's own text stays.
						messageView.setText("A confirmation code send by\""+email+"\"" + "\n"+"Please check Inbox or Spam Folder");
						String domain= value.substring(value.lastIndexOf("@")+1);
					}
					if(key.equals("message"))
					{
						String value=getIntent().getExtras().getString(key);
						message=value;
					}
				}
			}
			// Set up the verify form.
			codeInput = (EditText) findViewById(R.id.password_Confirm);

			signUpView=(TextView)findViewById(R.id.signUp);
			signUpView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
					if (inputMethodManager != null) {
						inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					}
					// A second tap while a request is pending is ignored rather than queued.
					if (verifyTask != null) {
						return;
					}

					// Store values at the time of the verify attempt.
				String code = codeInput.getText().toString();

					boolean cancel = false;
					View focusView = null;
					// Empty input and input that is too short get the same error. For example,
					// "1234567" (7 chars) fails isCodeValid and "12345678" (8 chars) passes.
					if (TextUtils.isEmpty(code)) {
						codeInput.setError("This confirmation code is too short");
						focusView = codeInput;
						cancel = true;
					}

					// Check for a valid code, if the user entered one.
					if (!TextUtils.isEmpty(code) && !isCodeValid(code)) {
						codeInput.setError("This confirmation code is too short");
						focusView = codeInput;
						cancel = true;
					}

					// focusView is always set when cancel is true, because both branches that set
					// cancel also set it.
					if (cancel) {
						// There was an error; don't attempt verify and focus the first
						// form field with an error.
						focusView.requestFocus();
					} else {
						// Show a progress spinner, and kick off a background task to
						// perform the user verify attempt.
						contentLayout.setVisibility(View.GONE);
						progressLayout.setVisibility(View.VISIBLE);
						verifyTask = new VerifyTask(email, code);
						verifyTask.execute((Void) null);
					}
				}
			});

			resendView=(TextView)findViewById(R.id.resend);
			resendView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Sends the stored email without checking input. Each click starts a new task.
					resendTask = new ResendTask(email);
					resendTask.execute((Void) null);
				}
			});
			// The banner stays hidden until it actually loads. If it fails, the listener falls
			// back to a com.facebook.ads AdView, then a BannerView, then an Mrec, all in
			// startAppLayout.
			final com.google.android.gms.ads.AdView adView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
			adView.setVisibility(View.GONE);

			//Set the AdListener.
			adView.setAdListener(new com.google.android.gms.ads.AdListener() {
									 @Override
									 public void onAdLoaded() {

										 // Showing the banner also hides the fallback container,
										 // so the two never appear together.
										 if(adView.getVisibility()==View.GONE)
										 {
											 adView.setVisibility(View.VISIBLE);
											 startAppLayout=(LinearLayout)findViewById(R.id.adViewStartApp);
											 startAppLayout.setVisibility(View.GONE);
										 }
									 }

									 @Override
									 public void onAdFailedToLoad(int errorCode) {
										 adView.setVisibility(View.GONE);
										 startAppLayout=(LinearLayout)findViewById(R.id.adViewStartApp);

										 facebookAd = new AdView(getApplicationContext(), "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.RECTANGLE_HEIGHT_250);
										 // The container is cleared before the new view is added,
										 // because this callback can run more than once.
										 startAppLayout.removeAllViews();
										 startAppLayout.addView(facebookAd);
										 // Set the listeners
										 facebookAd.setAdListener(new AbstractAdListener() {

											 @Override
											 public void onAdClicked(Ad ad) {

											 }

											 @Override
											 public void onAdLoaded(Ad ad) {

												 startAppLayout.setVisibility(View.VISIBLE);
											 }

											 @Override
											 public void onError(Ad ad, AdError e) {
												 super.onError(ad, e);
												 // The failed view is removed and the container
												 // hidden before the next fallback is built.
												 startAppLayout.setVisibility(View.GONE);
												 startAppLayout.removeAllViews();
												 final BannerView bannerView = new BannerView(getApplicationContext());
												 bannerView.setPlacementId("YOUR_APPNEXT_PLACEMENT_ID");
												 bannerView.setBannerSize(BannerSize.MEDIUM_RECTANGLE);
												 startAppLayout.addView(bannerView);
												 bannerView.loadAd(new BannerAdRequest());

												 bannerView.setBannerListener(new BannerListener() {

													 @Override
													 public void onError(AppnextError error) {
														 super.onError(error);
														 startAppLayout.setVisibility(View.GONE);
														 startAppLayout.removeAllViews();
														 Mrec startAppBannerAd=new Mrec(getApplicationContext());
														 // These rules centre the Mrec horizontally and pin
														 // it to the bottom of its parent.
														 RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
																 RelativeLayout.LayoutParams.WRAP_CONTENT,
																 RelativeLayout.LayoutParams.WRAP_CONTENT);
														 rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
														 rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
														 startAppLayout.addView(startAppBannerAd, rl);
														 startAppLayout.setVisibility(View.VISIBLE);
													 }

													 @Override
													 public void adImpression() {
														 super.adImpression();
													 }

													 @Override
													 public void onAdClicked() {
														 super.onAdClicked();
													 }

													 @Override
													 public void onAdLoaded(String placementID) {
														 super.onAdLoaded(placementID);
														 startAppLayout.setVisibility(View.VISIBLE);
													 }
												 });

											 }

											 @Override
											 public void onLoggingImpression(Ad ad) {

											 }
										 });
										 facebookAd.loadAd();
									 }
								 }
			);

			// If any purchase flag is true, no ad request is made and the banner stays GONE.
			if (prefs.getBoolean("purchase1", false) ||prefs.getBoolean("purchase2", false) || prefs.getBoolean("purchase3", false) || prefs.getBoolean("purchase4", false)) {

			}else {
				adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
			}

		}
		catch (Exception ae){

		}
	}
	/**
	 * check Verify Code lenth is validate.
	 */
	private boolean isCodeValid(String code) {
		// Strictly more than 7 characters, so the minimum accepted length is 8.
		return code.length()>7;
	}
	/**
	 * doInBackground runs the network call off the UI thread, and onPostExecute hands the Boolean
	 * back on the UI thread.
	 */
	public class VerifyTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return sendVerifyRequest(params);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            showVerifyResult(success);
        }

        @Override
        protected void onCancelled() {
            verifyTask = null;
        }

        private final String email;
        private final String code;

        VerifyTask(String email, String code) {
            this.email = email;
            this.code = code;
        }
        /**
         * Posts {"operation":"very","user":{"email":…,"code":…}} with a 10 s connection timeout.
         * It returns true only when the reply's "result" field equals "success", and any other
         * value returns false. Network errors, unparsable JSON or a missing "result" field are
         * printed and fall through to the local check below.
         */
        protected Boolean sendVerifyRequest(Void... params) {

            try {
                final String URL = "https://api.example/api_v4/";
                // Sending side
                HttpClient httpClient = new DefaultHttpClient();
                // Setting Timeout for Internet Connection
                final HttpParams httpParams = httpClient.getParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                JSONObject infoWrapper = new JSONObject();
                JSONObject jsonInfo = new JSONObject();
                HttpPost httpPost = new HttpPost(URL);

                jsonInfo.put("email", email);
                jsonInfo.put("code", code);
                infoWrapper.put("operation", "very");
                infoWrapper.put("user", jsonInfo);

                StringEntity se = new StringEntity(infoWrapper.toString());
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                        "application/json"));

                httpPost.setHeader("User-Agent", getPackageName().toString());
                httpPost.setEntity(se);
                // Final Sending Part
                HttpResponse response = httpClient.execute(httpPost);
                // Receiving side

                if (response != null) {
                    InputStream in = response.getEntity().getContent();// Get
                    // the
                    // data
                    // in
                    // the
                    // InputStream
                    final String dataString = readStream(in);
                    final JSONObject json = new JSONObject(dataString);

                    final String status = json.getString("result");


                    if(status.equals("success")){

                        return  true;
                    }
                    else {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when the request threw or returned no response. An interrupt during the
            // pause counts as failure.
            try {
                // Simulate network access.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;

            }
            for (String credential : LOCAL_ACCOUNTS) {
                String[] pieces = credential.split(":");
                if (pieces[0].equals(email)) {
                    // Account exists, return true if the code matches.
                    return pieces[1].equals(code);
                }
            }

            return false;
        }
        /**
         * verifyTask is cleared first so the user can try again after a failure.
         */
        protected void showVerifyResult(final Boolean success) {
            try {
                verifyTask = null;

                if (success) {
                    // On success, Login receives the email and this screen is finished. On
                    // failure, the form is restored with an error on the code field.
                    Intent intent = new Intent(getApplicationContext(), Login.class);
                    intent.putExtra("email", email);
                    startActivity(intent);
                    finish();
                    Toast.makeText(getApplicationContext(), "Email Verify Successfully", Toast.LENGTH_LONG).show();
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    codeInput.setError("Confirmation code invalid");
                    codeInput.requestFocus();

                }
            }
            catch (Exception e){}
        }

    }
	/**
	 * Same thread split as VerifyTask. The outcome is shown through the resend link and a toast.
	 */
	public class ResendTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return sendResendRequest(params);
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			showResendResult(success);
		}
		/**
		 * Holds the server's "result" text, or a fixed connection message after an exception. The
		 * failure toast displays it.
		 */
		private String result;
		private final String email;

		ResendTask(String email) {
			this.email = email;
		}

		/**
		 * Posts {"operation":"ResendCode","user":{"email":…}} with a 10 s connection timeout.
		 * Unlike verification, an exception returns false immediately instead of falling through.
		 */
		protected Boolean sendResendRequest(Void... params) {
			HttpClient httpClient = new DefaultHttpClient();
			// Setting Timeout for Internet Connection
			final HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			final  JSONObject infoWrapper = new JSONObject();
			final JSONObject jsonInfo = new JSONObject();
			try {
				final String URL = "https://api.example/apinew/";
				HttpPost httpPost = new HttpPost(URL);

				jsonInfo.put("email", email);
                infoWrapper.put("operation", "ResendCode");
				infoWrapper.put("user", jsonInfo);

				StringEntity se = new StringEntity(infoWrapper.toString());
				se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));

				httpPost.setHeader("User-Agent", getPackageName().toString());
				httpPost.setEntity(se);
				HttpResponse response = httpClient.execute(httpPost);

				if (response != null) {
					InputStream in = response.getEntity().getContent();
					final String dataString = readStream(in);
					final JSONObject json = new JSONObject(dataString);

					result = json.getString("result");

					if (result.equals("success")) {

						return true;
					} else {
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = "Internet connection cannot be established";
				return false;
			}
			// Reached only when execute returned no response. After the pause this path reports
			// success.
			try {
				// Simulate network access.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				return false;

			}
			return true;
		}

		/**
		 * resendTask is cleared before the UI is updated.
		 */
		protected void showResendResult(final Boolean success) {
			try {
				resendTask = null;
				if (success) {
					// After one successful resend the link is hidden and disabled for the rest of
					// this activity's life.
					resendView.setVisibility(View.INVISIBLE);
					resendView.setEnabled(false);
					Toast.makeText(getApplicationContext(), "E-Mail Verify Code Resend Successfully", Toast.LENGTH_LONG).show();
				} else {
					resendView.setVisibility(View.VISIBLE);
					resendView.setEnabled(true);
					// If the server replied with something other than "success", the toast shows
					// that raw result value.
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
				}
			}
			catch (Exception e){

			}
		}

		@Override
		protected void onCancelled() {
			resendTask = null;
		}
	}
	/**
	 * The "\\A" delimiter matches only at the start of input, so next() returns the whole stream
	 * as one token. An empty stream yields "", which makes the later JSONObject parse throw.
	 */
	private String readStream(InputStream is) {

		Scanner s = new Scanner(is).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}
}
