/*
 * Records a credit entry (date, description, amount) in one of two ways. With the "online" extra
 * it posts the entry as JSON to a remote API on a background task; otherwise it writes it through
 * BalanceDatabase. Either way it returns RESULT_OK to the caller. onCreate reads the login and
 * subscription preferences, sets up a chain of fallback banner ads, pre-fills today's date and
 * wires the date picker and submit button. The day, month and year strings are shared by the
 * picker callbacks, the submit handler and SubmitTask. While the picker is open, month is held
 * zero-based.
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
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.startapp.android.publish.ads.banner.Mrec;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

import p32929.myhouseads2lib.HouseAds;

public class BlanceCradit extends AppCompatActivity {
    
	LinearLayout contentLayout;
    LinearLayout progressLayout;
    TextView messageView;
    EditText dateField,descriptionField,amountField;
    ImageView dateButton;
    Button submitButton;
    SharedPreferences loginPrefs,subPrefs;
    SharedPreferences.Editor editor;
    /**
     * Login state copied from the "login" preferences; email, uniqueId and newUser are only read
     * when result is "success", otherwise they keep their initial null.
     */
    String result,email,uniqueId,newUser;
    /**
     * Pads to at least two integer digits, so 7 becomes "07" and 12 stays "12"; a four-digit year
     * passes through unchanged.
     */
    DecimalFormat formatter = new DecimalFormat("00");
    /**
     * Two-digit day and month plus year, concatenated into keys: month "03" and day "07" give a
     * month key starting "03" and a day key starting "0703", each followed by the year.
     */
    String day,month,year,category;
    /**
     * Stays empty unless the launching intent carries an "online" extra; the submit handler
     * compares it to "online" to pick the network path.
     */
    String mode="";
    /**
     * Filled by updateAmounts just before the offline balance updates read them.
     */
    private String amountValue;
    private String zeroValue;
    private LinearLayout adContainer;
    private AdView facebookAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blance_cradit);
        try
        {
            subPrefs = getSharedPreferences("sub", 0);
        }catch (Exception e){}
        try
        {
            if(getIntent().getExtras() != null){
                // Scans every extra for the key "online" and copies its string value into mode, so
                // only an extra whose value is also "online" enables the network path.
                for (String key : getIntent().getExtras().keySet()){
                    if(key.equals("online")) {
                        mode = getIntent().getExtras().getString(key);
                    }
                }
            }
               contentLayout = (LinearLayout) findViewById(R.id.cotentlayout);
               progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
               messageView = (TextView) findViewById(R.id.message);
               loginPrefs = getApplicationContext().getSharedPreferences("login", MODE_PRIVATE);
               result = loginPrefs.getString("result", "");
           	if (result.equals("success")){
           		email = loginPrefs.getString("email","");
           		// The fallback is the field's current value, which is still null here, so a
           		// missing key leaves it null.
           		uniqueId = loginPrefs.getString("unique_id",uniqueId);
       		    newUser = loginPrefs.getString("new_user",newUser);
           	}


                final com.google.android.gms.ads.AdView adView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);

                // Set visibility to GONE
                adView.setVisibility(View.GONE);

                // Set an AdListener to change visibility to VISIBLE when an ad is successfully loaded
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // When the primary banner loads, it is shown and the fallback container is
                        // hidden so only one ad occupies the screen.
                        if (adView.getVisibility() == View.GONE) {
                            adView.setVisibility(View.VISIBLE);
                            adContainer = (LinearLayout)findViewById(R.id.adViewStartApp);
                            adContainer.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        adView.setVisibility(View.GONE);
                        adContainer = (LinearLayout) findViewById(R.id.adViewStartApp);
                        if (HouseAds.adLoaded) {
                            adContainer.setVisibility(View.VISIBLE);
                            HouseAds.loadAds(10, adContainer, getApplicationContext(), 250);
                        }
                            // Created regardless of the house-ad branch above, so a successful
                            // Facebook load replaces any house ad already in the container.
                            facebookAd = new AdView(getApplicationContext(), "FACEBOOK_PLACEMENT_ID", AdSize.RECTANGLE_HEIGHT_250);
                            facebookAd.setAdListener(new AbstractAdListener() {
                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    super.onError(ad, adError);
                                    adContainer.setVisibility(View.GONE);
                                    // The container is emptied before the next network is tried so
                                    // no stale view stays visible while the Appnext banner loads.
                                    adContainer.removeAllViews();
                                            // Example for Mediumrec rectangle(300x250) size, inside BannerView
                                            {
                                                final BannerView bannerView = new BannerView(getApplicationContext());
                                                bannerView.setPlacementId("APPNEXT_PLACEMENT_ID"); // set your placementId here
                                                bannerView.setBannerSize(BannerSize.MEDIUM_RECTANGLE);
                                                bannerView.loadAd(new BannerAdRequest());
                                                bannerView.setBannerListener(new BannerListener() {
                                                    @Override
                                                    public void onError(final AppnextError error) {
                                                        super.onError(error);
                                                        if (HouseAds.adLoaded) {
                                                            adContainer.removeAllViews();
                                                            adContainer.setVisibility(View.VISIBLE);
                                                            HouseAds.loadAds(10, adContainer, getApplicationContext(), 250);
                                                        } else {
                                                            adContainer.setVisibility(View.GONE);
                                                            adContainer.removeAllViews();
                                                            Mrec mrec = new Mrec(getApplicationContext());
                                                            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                                            rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                                            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                                            adContainer.addView(mrec, rlp);
                                                            adContainer.setVisibility(View.VISIBLE);
                                                        }
                                                    }

                                                    @Override
                                                    public void onAdLoaded(final String bannerId) {
                                                        super.onAdLoaded(bannerId);
                                                        // Clearing first keeps a single banner in the
                                                        // container even if an earlier fallback already
                                                        // added one.
                                                        adContainer.removeAllViews();
                                                        adContainer.addView(bannerView);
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
                                        }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    adContainer.removeAllViews();
                                    //add facebook adview to ad container
                                    adContainer.addView(facebookAd);
                                    adContainer.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAdClicked(Ad ad) {

                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {

                                }
                            });
                            //load ad
                            facebookAd.loadAd();
                        }
                });

            // The primary ad is only requested when none of purchase1 to purchase4 is set;
            // otherwise adView stays GONE and, with no failure callback, the fallback chain never
            // starts.
            if (!subPrefs.getBoolean("purchase1", false) && !subPrefs.getBoolean("purchase2", false) && !subPrefs.getBoolean("purchase3", false) && !subPrefs.getBoolean("purchase4", false)) {
                //load the ad
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                        .build();
                adView.loadAd(adRequest);
            }
        //call the edittexts
        dateField = (EditText) findViewById(R.id.txt1);
        descriptionField = (EditText) findViewById(R.id.txt2);
        amountField = (EditText) findViewById(R.id.txt3);
        dateButton=(ImageView) findViewById(R.id.getdate1);
        // Keeps the soft keyboard closed when the form opens, since the date comes from the
        // picker.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final Calendar c = Calendar.getInstance();
    	// Calendar.MONTH is zero-based, hence the +1: a MONTH value of 2 is stored as "03".
    	day = formatter.format(c.get(Calendar.DAY_OF_MONTH));
    	month = formatter.format(c.get(Calendar.MONTH) + 1);
    	year = formatter.format(c.get(Calendar.YEAR));
    	dateField.setText(day + "/" + month + "/" + year);
        dateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// the date picker expects a zero-based month
				month = String.valueOf((Integer.valueOf(month)-1));
	    		// Id 0 is the only case onCreateDialog handles.
	    		showDialog(0);
			}
			
	    });
        //call button
        submitButton = (Button) findViewById(R.id.button);
        submitButton.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(final View v) {
            	
            	InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
            	// Hides the keyboard so the progress layout or the finishing activity is not
            	// covered.
            	inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0); 
            	if (mode.equals("online")){
            		// An empty field or a lone "." cannot be sent as an amount, so the field shows
            		// the required error and nothing is submitted.
            		if(amountField.getText().toString().isEmpty()||amountField.getText().toString().equals(".") ){
                        amountField.setError(null);
                        amountField.setError(getString(R.string.error_field_required));
                        
                        EditText focusView = amountField;
                        
               } else {
	            	// The form is swapped for the progress view while the task runs; onPostExecute
	            	// restores it only on failure.
	            	contentLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                // The description is passed as the category (possibly empty, unlike the offline
                // "NA"), with sign "+", the month-plus-year key and the day-month-year key;
                // SubmitTask does not put type or date into the request.
                submitTask = new SubmitTask(email,dateField.getText().toString(),descriptionField.getText().toString(),amountField.getText().toString(),"Credit","+",String.valueOf(month + year),String.valueOf(day + month + year));
                submitTask.execute((Void) null);
                }
            	}
            	else
            	{
            		
            		// Offline path: all writes go to the local database and the activity finishes
            		// without waiting.
            		BalanceDatabase db = new BalanceDatabase(getApplicationContext());
            		// Must run before the QueryItems below are built, since they read amountValue
            		// and zeroValue.
            		updateAmounts();
            		
            		// Both balance updates run even when the amount is empty, in which case
            		// amountValue is "0.0".
            		db.updateDailyBalance(new QueryItem(amountValue,zeroValue,amountValue,month+year));
            		db.updateTotalBalance(new QueryItem(amountValue,zeroValue,amountValue,month+year));
  				  // An empty description is stored as "NA" so the entry always has a category.
  				  if (descriptionField.getText().toString().isEmpty()){
					  category = "NA";
					  
    	          }
					  
					  else{
						  category = descriptionField.getText().toString();
					  }
				  // The entry row is only added for a non-empty amount other than ".", but the
				  // activity still returns RESULT_OK and finishes either way.
				  if(amountField.getText().toString().isEmpty()||amountField.getText().toString().equals(".") ){
  				    
                  } else {
            	      db.addContact(new QueryItem(dateField.getText().toString(),category,amountField.getText().toString(),"Credit","+",String.valueOf(month + year),String.valueOf(day + month + year)));
            		
                      } 
				  Intent returnIntent = new Intent();
                  setResult(RESULT_OK, returnIntent);
                  finish();
                  
            	}
            
            }
        });
    }
    catch (Exception e){
		 
    }
}
    
    /**
     * Turns the amount field into a double string: empty or "." gives "0.0", "12" gives "12.0",
     * "12.5" stays "12.5". zeroValue is always "0.0". Other text that Double.parseDouble rejects
     * throws NumberFormatException to the caller.
     */
    private void updateAmounts() {
    	double amount = 0;
    	if (!amountField.getText().toString().isEmpty()&&!amountField.getText().toString().equals(".")){
    		amount = Double.parseDouble(amountField.getText().toString());
    	}
    	
    	amountValue = String.valueOf(amount);
    	zeroValue = String.valueOf(0.00);
		
	}

	@Override
    protected Dialog onCreateDialog(int id) {
        
		try {
			switch (id) {
	        case 0:
	            // month is zero-based here because the click handler shifted it; all three strings
	            // are parsed back to ints for the picker's initial date.
	            datePicker = new DatePickerDialog(this, dateSetListener,Integer.valueOf(year),Integer.valueOf(month),Integer.valueOf(day));
	                datePicker.setOnCancelListener(cancelListener);
	        		
	        		return datePicker; 

	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        // Returned for any id other than 0, or when one of the date strings fails to parse.
        return null;
    }

    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int selectedYear,
                                      int selectedMonth, int selectedDay) {
                	try {
                		// DatePicker reports a zero-based month, so +1 restores the one-based
                		// two-digit form: selectedMonth 2 becomes "03".
                		day = formatter.format(selectedDay);
                	    month = formatter.format(selectedMonth + 1);
                	    year = formatter.format(selectedYear);
                	    dateField.setText(day + "/" + month + "/" + year);
                	
                	} catch (Exception e) {
                	}
                   

                }
            };
            
    DatePickerDialog datePicker;

    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        
        @Override
        public void onCancel(DialogInterface dialog) {
        	try {
		    	// Cancelling leaves the zero-based value from the click handler, so it is shifted
		    	// back: "2" becomes "03".
		    	month = formatter.format(Integer.valueOf(month) + 1);
        	
        	} catch (Exception e) {
        	}
        }
    };    
    
	/**
	 * Holds the running task; onPostExecute and onCancelled reset it to null.
	 */
	private SubmitTask submitTask = null;
	
	/**
	 * Sends one credit entry to the server off the UI thread; result and message are set in
	 * doInBackground and read in onPostExecute.
	 */
	public class SubmitTask extends AsyncTask<Void, Void, Boolean> {
               
        String result;
        String message;
        /**
         * month and day shadow the activity's fields and hold the month-plus-year and
         * day-month-year keys passed in by the submit handler.
         */
        private final String email,date,category,amount,type,sign,month,day;

        SubmitTask(String email,String date,String category,String amount,String type,String sign,String month,String day) {
        	this.email=email;
        	this.date=date;
        	this.category=category;
        	this.amount=amount;
        	this.type=type;
        	this.sign=sign;
        	this.month=month;
        	this.day=day;
        }


        @Override
        protected Boolean doInBackground(Void... voids) {
        	
        	try {
					DefaultHttpClient httpclient= new DefaultHttpClient();
					// Connecting gives up after 10000 ms, which surfaces as an exception and the
					// connection message below.
					HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),10000); 
					HttpPost httppost;
					JSONObject users = new JSONObject();
					JSONObject group = new JSONObject();
			        // A newUser of "1" selects the first endpoint and adds user_id to the payload;
			        // any other value uses the second endpoint without it.
			        if (newUser.equals("1")){
			        	httppost = new HttpPost("https://api.example/api_v4/");
			        	users.put("user_id", uniqueId);
			        } else{
			        	httppost = new HttpPost("https://api.example/apinew/");
			        }
			        users.put("email", email);
			        users.put("category", category);
			        users.put("amount", amount);
					users.put("balance_type", sign);
					users.put("by_day", day);
					users.put("by_month", month);
					// The request body has the shape {"operation":"data","user":{email, category,
					// amount, balance_type, by_day, by_month}}.
					group.put("operation", "data");
					group.put("user", users);              	
			            StringEntity entity = new StringEntity(group.toString());
			            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			            // This UTF-8 entity is the one actually attached to the request.
			            StringEntity params =new StringEntity(group.toString(), "UTF-8");
			            httppost.setEntity(params);
			            // The app's package name is sent as the User-Agent.
			            httppost.setHeader("User-Agent", getPackageName());
				        HttpResponse response = httpclient.execute(httppost);
				        if (response!= null) {
						  InputStream is = response.getEntity().getContent();
				          String jsonString = readStream(is);
				          JSONObject jsonObject = new JSONObject(jsonString);
				          // Both "result" and "message" must be present; if either is missing,
				          // getString throws and the catch reports a connection failure.
				          result = jsonObject.getString("result");
				          message = jsonObject.getString("message");
				          // Only a result of exactly "success" counts as success.
				          if (result.equals("success")){
				        	return true;
				          } else {
				        	  return false;
				          }
				        }
			} catch (Exception e) {
				e.printStackTrace();
		    	// Every failure, including a malformed JSON reply, is shown to the user as this
		    	// connection message.
		    	message = "Internet connection cannot be established";
		    	return false;
		    }
            
            // Reached only when execute returns null; the task waits two seconds and then reports
            // success.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            } return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
        	try {
		        submitTask = null;
	            if (success) {
	            	// On success, an empty string is written to the "data" preferences under the
	            	// activity's month-plus-year key. The caller gets RESULT_OK and the toast
	            	// shows the server's result string.
	            	SharedPreferences userPrefs = getSharedPreferences("data", MODE_PRIVATE);
					editor = userPrefs.edit();
					editor.putString(BlanceCradit.this.month+year,"");
	                editor.apply();
	                Intent returnIntent = new Intent();
	                setResult(RESULT_OK, returnIntent);
	            	finish();
	            	Toast.makeText(getApplicationContext(),result, Toast.LENGTH_LONG).show();
	        } else {
	        	// On failure, the form comes back with its inputs intact so the user can retry,
	        	// and the message set in doInBackground is shown.
	        	contentLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
	            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	        }
        	} catch (Exception e) {
        	}
        }

        @Override
        protected void onCancelled() {
        	submitTask = null;
        }
    }
	
	private String readStream(InputStream in) {
		  // The "\\A" delimiter matches only at the start of input, so the whole stream comes back
		  // as one token; an empty stream yields "".
		  Scanner s = new Scanner(in).useDelimiter("\\A");
		  return s.hasNext() ? s.next() : "";
		 }
}
