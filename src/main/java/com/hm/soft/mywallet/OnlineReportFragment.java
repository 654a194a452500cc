/*
 * Shows a signed-in user's wallet history month by month from a remote JSON service, and can
 * export the shown month to PDF or Excel. On create, MonthListTask posts a getMonth request and
 * fills two parallel month lists. setupSpinners then binds them to a month spinner and a filter
 * spinner. Choosing either one starts MonthDataTask, which fetches that month's entries, filters
 * them by the saved "method" preference and fills the ListView. The totals TextViews and the
 * exports both read the rendered rows back through getItemView, so they only reflect data once a
 * month has loaded. Shared fields carry state between the tasks, the listeners and the exports.
 */
package com.hm.soft.mywallet;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.FontSelector;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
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
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFHeader;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineReportFragment extends android.support.v4.app.Fragment {

	TextView noTransText;
	/**
	 * Set by setupSpinners to the same list object as monthKeyList, so any change to one is seen
	 * through the other.
	 */
	List<String> monthKeys;
	/**
	 * Same list object as monthDisplayList once setupSpinners runs; spinner positions index both
	 * names.
	 */
	List<String> monthLabels;
	String newUser;
	TextView balanceText;
	TextView creditTotalText;
	TextView totalDebitText;
	TextView debitTotalText;
	TextView totalCreditText;
	TextView remainText;
	Spinner monthSpinner;
	Spinner filterSpinner;
	List<String> filterLabels;
	TextView selectedItemView;
	LinearLayoutManager layoutManager;
	EditText searchField;
	ListView listView;
	/**
	 * Rebuilt on every MonthDataTask result and handed to listView, which the totals and export
	 * code then walk row by row.
	 */
	HistoryAdapter transactionAdapter;

	private ImageView loadIcon1, loadIcon2;

	/**
	 * Preferences file "data": holds the cached raw responses, the "method" filter position (0
	 * all, 1 debit, 2 credit) and the "reload" flag.
	 */
	SharedPreferences dataPrefs;
	SharedPreferences.Editor prefsEditor;

	private MonthListTask monthListTask = null;
	private static final String[] demoAccounts = new String[]{
			"foo@example.com:hello",
			"bar@example.com:world"
	};
	/**
	 * Copied from the "login" preferences in onCreateView and sent as plain fields in every
	 * request body.
	 */
	String email, password, loginResult, uniqueId;
	SharedPreferences appPrefs;
	/**
	 * Holds the raw JSON text of the last successful response. Both tasks write it, and their
	 * onPostExecute parses it as an array.
	 */
	String userJson = "";
	/**
	 * Shown in the no-transactions TextView on failure. Only the exception paths set it, so a
	 * plain non-success reply shows whatever it last held.
	 */
	String errorMessage = "";
	/**
	 * Display names such as "March 2021". Kept index-aligned with monthKeyList through sorting and
	 * reversing.
	 */
	ArrayList<String> monthDisplayList = new ArrayList<String>();
	/**
	 * Server month keys in "MMyyyy" form, e.g. "032021". They are sent back as the month parameter
	 * of getMonthData.
	 */
	ArrayList<String> monthKeyList = new ArrayList<String>();
	/**
	 * Display name of the chosen month. Used as a folder name and in titles of the exported files.
	 */
	String selectedMonthName = "";
	private MonthDataTask monthDataTask = null;
	/**
	 * Parallel lists, one element per shown transaction. Index i in each list describes the same
	 * entry and is passed to HistoryAdapter together.
	 */
	ArrayList<String> ids = new ArrayList<String>();
	ArrayList<String> pendingIds = new ArrayList<String>();
	ArrayList<String> categories = new ArrayList<String>();
	ArrayList<String> amounts = new ArrayList<String>();
	ArrayList<String> pendingAmounts = new ArrayList<String>();
	ArrayList<String> balanceTypes = new ArrayList<String>();
	ArrayList<String> byMonths = new ArrayList<String>();
	ArrayList<String> byDays = new ArrayList<String>();
	String totalCreditRaw = "";
	String totalDebitRaw = "";
	String totalBalanceRaw = "";
	/**
	 * Server-side totals from the getMonthData "alltotal" object, kept as strings and formatted to
	 * two decimals for display.
	 */
	String totalCreditValue = "";
	String totalDebitValue = "";
	String availableValue = "";
	private int maxItems = 100;
	boolean shown = false;
	String currency;
	/**
	 * Month key of the current spinner choice. The filter spinner reuses it to refetch the same
	 * month.
	 */
	String selectedMonthKey;
	LinearLayout progressLayout;
	/**
	 * Row count of the list after the last load. exportExcel places the totals, link and print
	 * area relative to it.
	 */
	int itemCount = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Spinners and the search field are looked up on the host activity below, so this fragment
		// needs an activity layout that contains those ids.
		View view = inflater.inflate(R.layout.home_online_new, container, false);
		layoutManager = new LinearLayoutManager(getActivity());


		// Any failure while wiring views or starting the fetch is swallowed, leaving the inflated
		// view with spinners still running.
		try {
			shown = true;


			loadIcon1 = (ImageView)view.findViewById(R.id.load);
			loadIcon2 = (ImageView)view.findViewById(R.id.load1);
			// The two loading icons turn in opposite directions around their own centres, one full
			// turn every 1500 ms, repeating until the progress layout is hidden.
			RotateAnimation anim = new RotateAnimation(360.0f, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(1500);
			//Set animation to ImageViews
			loadIcon1.setAnimation(anim);
			loadIcon1.startAnimation( anim );
			RotateAnimation anim1 = new RotateAnimation(0.0f, 360.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim1.setInterpolator(new LinearInterpolator());
			anim1.setRepeatCount(Animation.INFINITE);
			anim1.setDuration(1500);
			//Set animation to ImageViews
			loadIcon2.setAnimation(anim1);
			loadIcon2.startAnimation( anim1 );
			// "data" caches responses and the filter choice; "login" holds the stored credentials
			// and sign-in result.
			dataPrefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
			appPrefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
			loginResult= appPrefs.getString("result", "");
			balanceText = (TextView) view.findViewById(R.id.totalBlance);
			creditTotalText = (TextView) view.findViewById(R.id.totalBlanceCradite);
			debitTotalText = (TextView) view.findViewById(R.id.totalBlanceDabite);
			remainText = (TextView) view.findViewById(R.id.totalRemain);
			totalCreditText = (TextView) view.findViewById(R.id.totalCredite);
			totalDebitText = (TextView) view.findViewById(R.id.totalDabite);
			monthSpinner = getActivity().findViewById(R.id.spinner);
			filterSpinner = getActivity().findViewById(R.id.spinner2);
			searchField = getActivity().findViewById(R.id.search);
			// Search is hidden because this screen has no text filtering.
			searchField.setVisibility(View.GONE);
			listView = (ListView) view.findViewById(R.id.list1);
			progressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);
			// Only a stored login result of exactly "success" starts a fetch; otherwise the screen
			// stays on its loading state.
			if(loginResult.equals("success")){
				email = appPrefs.getString("email", "");
				password = appPrefs.getString("pass", "");
				// The defaults are the current field values (null at this point), so a missing key
				// leaves the field null.
				uniqueId = appPrefs.getString("unique_id", uniqueId);
				newUser= appPrefs.getString("new_user", newUser);
				// The credentials are copied into the task, so later changes to the fields do not
				// affect a request already running.
				monthListTask = new MonthListTask(email, password);
				monthListTask.execute((Void) null);
			}


		} catch (Exception e) {

		}
		return view;
	}

	@Override
	public void onDestroy() {
		// Only the task references are dropped; a task already running can still call back into
		// onPostExecute.
		super.onDestroy();
		monthListTask = null;
		monthDataTask  = null;
	}
	/**
	 * Fetches the list of months that have data. On success it leaves userJson holding a JSON
	 * array of objects with a "by_month" key.
	 */
	public class MonthListTask  extends AsyncTask<Void, Void, Boolean> {
		private final String email;
		private final String password;
		String result;
		MonthListTask(String email, String password) {
			this.email = email;
			this.password = password;


		}
		@Override
		protected Boolean doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = null;
			// Connection attempts give up after 10 seconds and fall into the catch below as a
			// connection error.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
			JSONObject holder = new JSONObject();
			JSONObject userObj = new JSONObject();
			try {
				// Users flagged "1" go to the v4 endpoint and also send their unique id; everyone
				// else goes to the other endpoint with email and password only.
				if(newUser.equals("1")){
					httppost = new HttpPost("https://service.example/api_v4/");
					userObj.put("user_id", uniqueId);
				}else{
					httppost = new HttpPost("https://service.example/apinew/");
				}
				userObj.put("email", email);
				userObj.put("password", password);
				holder.put("operation", "getMonth");
				holder.put("user", userObj);

				StringEntity se = new StringEntity(holder.toString());
				se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
				// The package name is sent as the User-Agent on every request.
				httppost.setHeader("User-Agent", String
						.valueOf(getActivity().getPackageName()));
				httppost.setEntity(se);

				// Execute the request
				HttpResponse response;
				response = httpclient.execute(httppost);
				if(response != null){
					InputStream in = response.getEntity().getContent();
					// The whole body is read into one string before anything is parsed.
					String jsonTextOnline = readStream(in);
					dataPrefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
					prefsEditor = dataPrefs.edit();
					// The raw body is cached under "month" before parsing, so even an error reply
					// replaces the previous cache.
					prefsEditor.putString("month", String.valueOf(jsonTextOnline));
					prefsEditor.apply();
					JSONObject data = new JSONObject(jsonTextOnline);
					result = data.getString("result");
					if (result.equals("success")) {
						// The "user" field is taken as text and parsed as a JSON array later, on
						// the UI thread.
						userJson = data.getString("user");
						return true;
					}else if(result.equals("unavailable")){
						return true;
					}else {
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = "Internet connection cannot be established";
				return false;
			}

			try {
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

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				// Cleared first so a new MonthListTask could be started even if the UI updates
				// below throw.
				monthListTask = null;

				if (success) {
					try {
						// For "unavailable" userJson was not set by this task, so the array parse
						// below either reuses stale text or throws and is caught.
						if(result.equals("unavailable")){
							monthSpinner.setVisibility(View.GONE);
							filterSpinner.setVisibility(View.GONE);
							noTransText = getActivity().findViewById(R.id.tv_no_trans);
							noTransText.setVisibility(View.VISIBLE);
							noTransText.setText("No Transactions History Available");
							progressLayout.setVisibility(View.GONE);
						}
						JSONArray historyJSON = new JSONArray(userJson);
						for (int i = 0; i < historyJSON.length(); i++) {
							try {
								JSONObject monthObject = historyJSON
										.getJSONObject(i);
								// Example: key "032021" becomes "March 2021" in the default
								// locale. An unparseable key yields "" but is still added, keeping
								// both lists the same length.
								String monthName = convertDate("MMyyyy", "MMMM yyyy", monthObject.getString("by_month").toString());
								monthDisplayList.add(monthName);
								// The raw key is stored at the same index as its display name.
								monthKeyList.add(monthObject.getString("by_month").toString()); // "MMyyyy"
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Each list is sorted by its own date parser. Since both describe the same
						// months, index i still pairs a key with its name. Values that fail to
						// parse compare as equal to everything and can break that pairing.
						Collections.sort(monthKeyList, new MonthKeyComparator());
						Collections.sort(monthDisplayList, new MonthNameComparator());

						// Binds the spinners; the month spinner's first selection then starts the
						// first MonthDataTask.
						setupSpinners();

					} catch (JSONException e) {
						e.printStackTrace();
						String msg = e.getMessage();
					}


				} else {
					// Failure path: shows errorMessage and hides the spinners' progress overlay.
					noTransText = getActivity().findViewById(R.id.tv_no_trans);
					noTransText.setVisibility(View.VISIBLE);
					noTransText.setText(errorMessage);
					progressLayout.setVisibility(View.GONE);
				}
			}catch (Exception e){

			}
		}

		@Override
		protected void onCancelled() {
			monthListTask = null;

		}



	}
	/**
	 * Orders "MMyyyy" keys chronologically, e.g. "122020" before "012021", which plain string
	 * order would reverse.
	 */
	class MonthKeyComparator implements Comparator {
		/**
		 * Each comparator owns its formatter; it is only used on the UI thread by
		 * Collections.sort.
		 */
		SimpleDateFormat sdf = new SimpleDateFormat("MMyyyy");

		@Override
		public int compare(Object o1, Object o2) {
			return compareMonthKeys((String) o1, (String) o2);
		}

		public int compareMonthKeys(String month1, String month2) {
			int result = 0;
			try {
				Date date1 = sdf.parse(month1);
				Date date2 = sdf.parse(month2);
				// Both keys parse to the first day of their month, so equal months compare as 0.
				result = date1.compareTo(date2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return result;

		}
	}

	// Comparator class for month names
	class MonthNameComparator implements Comparator {
		/**
		 * Uses the default locale, matching convertDate, so names produced there parse back here.
		 */
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");

		@Override
		public int compare(Object o1, Object o2) {
			return compareMonthNames((String) o1, (String) o2);
		}

		public int compareMonthNames(String month1, String month2) {
			int result = 0;
			try {

				// Example: "March 2021" parses to 1 March 2021 and sorts after "December 2020".
				Date date1 = sdf.parse(month1);
				Date date2 = sdf.parse(month2);
				result = date1.compareTo(date2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	/**
	 * Fetches one month's transactions and totals. On success it leaves userJson holding the entry
	 * array and fills the three total strings.
	 */
	public class MonthDataTask  extends AsyncTask<Void, Void, Boolean> {
		private final String email;
		private final String password;
		/**
		 * Month key in "MMyyyy" form, taken from monthKeyList or selectedMonthKey.
		 */
		private final String month;

		MonthDataTask(String email, String password, String month) {
			this.email = email;
			this.password = password;
			this.month = month;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = null;
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
			JSONObject holder = new JSONObject();
			JSONObject userObj = new JSONObject();
			try {

				dataPrefs = getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
				if(newUser.equals("1")){
					httppost = new HttpPost("https://service.example/api_v4/");
					userObj.put("user_id", uniqueId);
				}else{
					httppost = new HttpPost("https://service.example/apinew/");
				}
				userObj.put("email", email);
				userObj.put("password", password);
				userObj.put("month", month);
				// Same body shape as getMonth plus the month key inside the user object.
				holder.put("operation", "getMonthData");
				holder.put("user", userObj);

				StringEntity se = new StringEntity(holder.toString());
				se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
				// The body is sent as UTF-8, so non-ASCII notes and names survive the round trip.
				httppost.setEntity(new StringEntity(holder.toString(), HTTP.UTF_8));
				httppost.setHeader("User-Agent", String
						.valueOf(getActivity().getPackageName()));

				// Execute the request
				HttpResponse response;
				response = httpclient.execute(httppost);
				if(response != null){
					InputStream in = response.getEntity().getContent();
					String data = readStream(in);
					dataPrefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
					prefsEditor = dataPrefs.edit();
					// Clearing "reload" lets the filter spinner trigger a refetch on its next
					// change.
					prefsEditor.putBoolean("reload", false);
					// The raw response is cached under the month key itself, e.g. "032021", one
					// entry per month fetched.
					prefsEditor.putString(month, String.valueOf(data));
					prefsEditor.apply();
					JSONObject jData = new JSONObject(data);
					String result = jData.getString("result");
					if (result.equals("success")) {
						// "user" is itself a JSON string and is parsed a second time. Its "user2"
						// field holds the entry array and "alltotal" holds the totals object.
						JSONObject user = new JSONObject(jData.getString("user"));
						userJson = user.getString("user2");
						JSONObject alltotal = new JSONObject(user.getString("alltotal"));
						// Totals stay as strings here and are only converted to numbers when
						// displayed.
						totalCreditValue = alltotal.getString("totalc");
						totalDebitValue = alltotal.getString("totald");
						availableValue = alltotal.getString("available");
						return true;
					} else {
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = "Internet connection cannot be established";
				return false;
			}

			try {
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

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			try {
				// Cleared first so selecting another month or filter can start a new task.
				monthDataTask = null;

				if (success) {
					try {
						// Fresh lists are built for every load, so the adapter from the previous
						// month never sees these new items.
						JSONArray historyJSON = new JSONArray(userJson);
						ids = new ArrayList<String>();
						categories = new ArrayList<String>();
						amounts = new ArrayList<String>();
						balanceTypes = new ArrayList<String>();
						byMonths = new ArrayList<String>();
						byDays = new ArrayList<String>();

						for (int i = 0; i < historyJSON.length(); i++) {
							try {
								JSONObject entry = historyJSON.getJSONObject(i);

								// Filter by the saved spinner position: 1 keeps only "-" (debit)
								// entries, 2 only "+" (credit) entries, any other value or no
								// saved value keeps all.
								if(dataPrefs.contains("method")){
									if(dataPrefs.getInt("method", 0)==1){
										if(entry.getString("balance_type").equals("-")){
											ids.add(entry.getString("id").toString());
											categories.add(entry.getString("category").toString());
											amounts.add(entry.getString("amount").toString());
											balanceTypes.add(entry.getString("balance_type").toString());
											byMonths.add(entry.getString("by_month").toString());
											byDays.add(entry.getString("by_day").toString());
										}
									}else if(dataPrefs.getInt("method", 0)==2){
										if(entry.getString("balance_type").equals("+")){
											ids.add(entry.getString("id").toString());
											categories.add(entry.getString("category").toString());
											amounts.add(entry.getString("amount").toString());
											balanceTypes.add(entry.getString("balance_type").toString());
											byMonths.add(entry.getString("by_month").toString());
											byDays.add(entry.getString("by_day").toString());
										}
									}else{
										ids.add(entry.getString("id").toString());
										categories.add(entry.getString("category").toString());
										amounts.add(entry.getString("amount").toString());
										balanceTypes.add(entry.getString("balance_type").toString());
										byMonths.add(entry.getString("by_month").toString());
										byDays.add(entry.getString("by_day").toString());
									}
								}else{
									ids.add(entry.getString("id").toString());
									categories.add(entry.getString("category").toString());
									amounts.add(entry.getString("amount").toString());
									balanceTypes.add(entry.getString("balance_type").toString());
									byMonths.add(entry.getString("by_month").toString());
									byDays.add(entry.getString("by_day").toString());
								}



							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// All parallel lists are reversed together so indexes stay aligned; rows
						// show in the reverse of the server's order.
						Collections.reverse(ids);
						Collections.reverse(pendingIds);
						Collections.reverse(categories);
						Collections.reverse(amounts);
						Collections.reverse(pendingAmounts);
						Collections.reverse(balanceTypes);
						Collections.reverse(byMonths);
						Collections.reverse(byDays);


						try {
							// The adapter receives these list objects themselves; the totals and
							// exports later read rows built from them.
							transactionAdapter = new HistoryAdapter(getActivity(), ids, categories, amounts, balanceTypes, byMonths, byDays);
							appPrefs = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
						} catch (Exception e) {

						}

						listView.setAdapter(transactionAdapter);
						// Taken from the list after setAdapter, so it equals the number of
						// filtered entries.
						itemCount = listView.getCount();
						appPrefs = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
						// Currency code from the "app" preferences, "BDT" if none was saved; it is
						// appended after each amount.
						String currencyType = appPrefs.getString("currency", "BDT");
						// These raw totals stay "" unless set elsewhere, which shows "00" followed
						// by the currency. updateTotals below overwrites the same three views.
						if (totalBalanceRaw.isEmpty()){
							balanceText.setText("00" +" "+ currencyType);
						}else{
							balanceText.setText(totalBalanceRaw+" "+ currencyType);
						}
						if (totalCreditRaw.isEmpty()){
							creditTotalText.setText("00" +" "+currencyType);
						}else{
							creditTotalText.setText(totalCreditRaw+" "+currencyType);
						}

						if (totalDebitRaw.isEmpty()){
							debitTotalText.setText("00" +" "+ currencyType);
						}else{
							debitTotalText.setText(totalDebitRaw+" "+ currencyType);
						}
						// Example: a server total "1234.5" shows as "1234.50 BDT". Text that is
						// not a number throws, and the outer catch skips the rest of this update.
						DecimalFormat f = new DecimalFormat("0.00");
						if (availableValue.isEmpty()){
							remainText.setText("00" +" "+ currencyType);
						}else{
							remainText.setText(f.format(Double.parseDouble(availableValue))+" "+ currencyType);
						}
						if (totalCreditValue.isEmpty()){
							totalCreditText.setText("00" +" "+ currencyType);
						}else{
							totalCreditText.setText(f.format(Double.parseDouble(totalCreditValue))+" "+ currencyType);
						}

						if (totalDebitValue.isEmpty()){
							totalDebitText.setText("00" +" "+ currencyType);
						}else{
							totalDebitText.setText(f.format(Double.parseDouble(totalDebitValue))+" "+ currencyType);
						}
						// Data is shown, so the progress overlay and the empty message are hidden.
						progressLayout.setVisibility(View.GONE);
						noTransText = getActivity().findViewById(R.id.tv_no_trans);
						noTransText.setVisibility(View.GONE);

						// Runs last so its totals, worked out from the visible filtered rows,
						// replace the values set above.
						updateTotals();

					} catch (JSONException e) {
						e.printStackTrace();
						String msg = e.getMessage();
					}

				} else {
					// On failure the previous list stays in place beneath the message.
					noTransText = getActivity().findViewById(R.id.tv_no_trans);
					noTransText.setVisibility(View.VISIBLE);
					noTransText.setText(errorMessage);
					progressLayout.setVisibility(View.GONE);
				}
			}catch (Exception e){

			}
		}

		@Override
		protected void onCancelled() {
			monthDataTask = null;

		}





	}
	/**
	 * Writes the current month's rows to an A4 PDF under external storage, then reports the path
	 * through SaveDialog. Rows come from the ListView, so the PDF matches what is currently
	 * displayed.
	 */
	public void createPdf() {
		try {
			float width = PageSize.A4.getWidth();
			float height = PageSize.A4.getHeight();
			com.itextpdf.text.Rectangle rectangle = new com.itextpdf.text.Rectangle(width, height);
			Document document = new Document(rectangle);
			File file = null;
			try {
				// The label follows the saved filter: 1 is "Expense", 2 is "Credit", anything else
				// keeps the combined label.
				String printType="Credit & Expense";
				if(dataPrefs.contains("method")){
					if(dataPrefs.getInt("method", 0)==1){
						printType="Expense";
					}else if(dataPrefs.getInt("method", 0)==2){
						printType="Credit";
					}
				}
				// The embedded font with Identity-H encoding is used for the note column and
				// headings, so non-Latin text renders. The other cells use built-in Helvetica.
				BaseFont baseFont = BaseFont.createFont(
						"/assets/FreeSans.ttf",
						BaseFont.IDENTITY_H, BaseFont.EMBEDDED);

				// One folder per month name, e.g. ".../pdf_online/March 2021".
				String filePath = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyWalletManager/pdf_online/" + this.selectedMonthName);
				File dir = new File(filePath);

				if(!dir.exists()) {
					dir.mkdirs();
				}


				// Example name: "05-Mar-2021_10-15-PM_Expense.pdf". The timestamp makes repeated
				// exports in different minutes distinct.
				file = new File(dir, fileNameTimestamp()+printType+".pdf");

				PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
				// PdfFooterHelper is registered as the page event handler, so it receives the
				// writer's page callbacks for every page.
				PdfFooterHelper event = new PdfFooterHelper();
				writer.setPageEvent(event);

				document.open();
				// Four columns; cells are added in date, note, amount, type order, so each list
				// row fills exactly one table row.
				PdfPTable table = new PdfPTable(4);
				appPrefs = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
				this.currency = appPrefs.getString("currency", "BDT");
				String[] rowTexts = new String[listView.getCount()];
				// one cell per column: date, note, amount, transaction type
				for(int i=0; i<listView.getCount(); i++){
					// Rows scrolled off screen are rebuilt through the adapter, so every row is
					// included regardless of scroll position.
					View view = this.getItemView(i, listView);
					TextView date = (TextView) view.findViewById(R.id.date);
					TextView note = (TextView) view.findViewById(R.id.catagory);
					TextView amount = (TextView) view.findViewById(R.id.amaunt);
					TextView balanceType = (TextView) view.findViewById(R.id.BlType);
					// Each single-pass loop builds the cell for one column; their order must match
					// the four table columns.
					for(int column =0; column<1; column++){
						Font cellFont = new Font(Font.FontFamily.HELVETICA,12, Font.NORMAL);
						cellFont.setColor(new BaseColor(0,0,0));
						String cellText = date.getText()+"";
						Paragraph str = new Paragraph(cellText,cellFont);
						str.setAlignment(Paragraph.ALIGN_CENTER);
						PdfPCell cell = new PdfPCell();
						cell.addElement(str);
						table.addCell(cell);
					}
					for(int column =1; column<2; column++){
						Font cellFont = new Font(baseFont,12, Font.NORMAL);
						cellFont.setColor(new BaseColor(0,0,0));
						String cellText = note.getText()+"";
						Paragraph str = new Paragraph(cellText,cellFont);
						str.setAlignment(Paragraph.ALIGN_CENTER);
						PdfPCell cell = new PdfPCell();
						cell.setPaddingBottom(5f);
						cell.addElement(str);
						table.addCell(cell);
					}
					for(int column =2; column<3; column++){
						Font cellFont = new Font(Font.FontFamily.HELVETICA,12, Font.NORMAL);
						cellFont.setColor(new BaseColor(0,0,0));
						// Amount and currency are joined with a dot, e.g. "250" and "BDT" give
						// "250.BDT".
						String cellText = amount.getText()+"."+this.currency;
						Paragraph str = new Paragraph(cellText,cellFont);
						str.setAlignment(Paragraph.ALIGN_CENTER);
						PdfPCell cell = new PdfPCell();
						cell.addElement(str);
						table.addCell(cell);
					}
					for(int column =3; column<4; column++){
						Font cellFont = new Font(Font.FontFamily.HELVETICA,12, Font.NORMAL);
						cellFont.setColor(new BaseColor(0,0,0));
						String cellText = balanceType.getText()+"";
						Paragraph str = new Paragraph(cellText,cellFont);
						str.setAlignment(Paragraph.ALIGN_CENTER);
						PdfPCell cell = new PdfPCell();
						cell.addElement(str);
						table.addCell(cell);

					}

				}
				// logo
				Bitmap myLogo= BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.ic_launcher_foreground);
				ByteArrayOutputStream logoStream = new ByteArrayOutputStream();
				myLogo.compress(Bitmap.CompressFormat.PNG, 100, logoStream);
				Image png = Image.getInstance(logoStream.toByteArray());
				png.setAlignment(Image.ALIGN_CENTER);
				png.scaleToFit(100,100.0f);
				document.add(png);
				PdfPTable tableHeader = new PdfPTable(1);
				tableHeader.setSpacingBefore(5f);
				tableHeader.setSpacingAfter(5f);

				Font headerfont=null;
				headerfont = new Font(baseFont,20, Font.BOLD);
				headerfont.setColor(new BaseColor(255,0,0));
				Paragraph name = new Paragraph(getResources().getString(R.string.app_name)+"",headerfont);
				name.setAlignment(Paragraph.ALIGN_CENTER);
				PdfPCell cell_header0 = new PdfPCell();
				cell_header0.setBorder(com.itextpdf.text.Rectangle.NO_BORDER);
				cell_header0.setPadding(5f);
				// Negative top padding pulls the title closer to the logo above.
				cell_header0.setPaddingTop(-5f);
				cell_header0.setPaddingBottom(10f);
				cell_header0.setMinimumHeight(30f);
				cell_header0.addElement(name);
				Font infoFont = new Font(baseFont,15, Font.NORMAL);

				infoFont.setColor(new BaseColor(0,0,255));
				// Three lines: month title, filter label and the current print time from
				// currentPrintDate.
				Paragraph appInfo = new Paragraph(selectedMonthName+" Transaction"+"\nTransaction Type: "+printType+"\nPrint Date: "+currentPrintDate() ,infoFont);
				appInfo.setAlignment(Paragraph.ALIGN_CENTER);
				PdfPCell cell_header1 = new PdfPCell();
				cell_header1.setUseVariableBorders(true);
				cell_header1.setBorder(com.itextpdf.text.Rectangle.NO_BORDER);
				cell_header1.setPaddingTop(-5f);
				cell_header1.setPaddingBottom(10f);
				cell_header1.addElement(appInfo);
				tableHeader.addCell(cell_header0);
				tableHeader.addCell(cell_header1);
				document.add(tableHeader);
				// header end
				PdfPTable total_table = new PdfPTable(2);
				total_table.setSpacingBefore(2f);
				total_table.setSpacingAfter(2f);
				Font total_table_font = new Font(baseFont,15, Font.NORMAL);
				total_table_font.setColor(new BaseColor(255,0,255));
				String totalCreditStr = selectedMonthName+ " Total "+"Credit"+"\n"+ creditTotalText.getText().toString();
				Paragraph total_Credit = new Paragraph(totalCreditStr,total_table_font);
				total_Credit.setAlignment(Paragraph.ALIGN_CENTER);
				String totalDebitStr = selectedMonthName+ " Total "+"Debit"+"\n"+ debitTotalText.getText().toString();
				Paragraph total_debit = new Paragraph(totalDebitStr,total_table_font);
				total_debit.setAlignment(Paragraph.ALIGN_CENTER);
				PdfPCell cell_Credit = new PdfPCell();
				cell_Credit.setPaddingTop(-5f);
				cell_Credit.setPaddingBottom(7f);
				cell_Credit.addElement(total_Credit);
				PdfPCell cell_Debite = new PdfPCell();
				cell_Debite.setPaddingTop(-5f);
				cell_Debite.setPaddingBottom(7f);
				cell_Debite.addElement(total_debit);
				total_table.addCell(cell_Credit);
				total_table.addCell(cell_Debite);
				document.add(total_table);
				// The row table was built first but is added after the logo, header and totals, so
				// it prints below them.
				document.add(table);
				FontSelector selector = new FontSelector();

				Font font1 = FontFactory.getFont(FontFactory.COURIER, 15);
				font1.setColor(BaseColor.BLUE);

				// create Chinese font
				Font font2 = FontFactory.getFont("MSung-Light", "UniCNS-UCS2-H", false);
				font2.setColor(BaseColor.RED);

				selector.addFont(font1);
				selector.addFont(font2);
				Phrase phrase = selector.process("App name");
				Font font = FontFactory.getFont(FontFactory.COURIER, 15);

				Phrase pr= new Phrase("sssssssssss",font);
				Paragraph p = new Paragraph(pr);
				Font f2= new Font(font1);
				f2.setColor(BaseColor.RED);
				p.setAlignment(Paragraph.ALIGN_CENTER);
				p.setFont(f2);
				// SaveDialog receives the file path to show; type 5 and the "PDF" label select
				// what it displays.
				SaveDialog.getInstance().show(getContext(), 5,
						file.toString(), "OK", "PDF");

			} catch (DocumentException documentException) {
				Log.e("PDFCreator", "DocumentException:" + documentException);
			} catch (IOException ioException) {
				Log.e("PDFCreator", "ioException:" + ioException);
			}
			finally {
				// Closing the document writes the remaining content to the file; this runs even
				// after a document or IO error.
				document.close();
			}
		} catch (Exception e) {

		}
	}
	/**
	 * Builds an .xls sheet of the current month: logo in rows 0-8, title in 9-11, column headings
	 * in 12, one row per list item from 13, then totals and an app link. Row numbers after the
	 * data depend on itemCount.
	 */
	void exportExcel() {
		try {

			String printType="Credit & Expense";
			if(dataPrefs.contains("method")){
				if(dataPrefs.getInt("method", 0)==1){
					printType="Expense";
				}else if(dataPrefs.getInt("method", 0)==2){
					printType="Credit";
				}
			}

			HSSFWorkbook wb = new HSSFWorkbook();
			// The sheet name is the same timestamp plus filter label used for the file name.
			HSSFSheet sheet = wb.createSheet(fileNameTimestamp()+printType);
			// Example with itemCount 5: data rows 13-17, totals row 18, link block 19-21, so the
			// print area covers columns 0-3 and rows 0-22.
			wb.setPrintArea(wb.getSheetIndex(sheet.getSheetName()),0,3,0,itemCount+17);

			// Rows 0-8 are merged across all four columns to hold the logo picture.
			sheet.addMergedRegion(new CellRangeAddress(0, 8, 0, 3));

			// Rows 9-11 are merged to hold the title written in the top-left cell of row 9.
			sheet.addMergedRegion(new CellRangeAddress(9, 11, 0, 3));

			// Three merged rows hold the app link written below the totals row.
			sheet.addMergedRegion(new CellRangeAddress(itemCount+14, itemCount+16, 0, 3));
			
			sheet.getPrintSetup().setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);
			// The left print margin is 2.1 inches.
			sheet.setMargin(sheet.LeftMargin, (double) 2.1);

			HSSFHeader header = sheet.getHeader();



			// Page header: fixed text left, print date center in bold 16 pt Calibri, app title
			// right.
			header.setLeft("দৈনিক জমা খরচ");
			header.setCenter(HSSFHeader.font("Calibri", "bold")  + HSSFHeader.fontSize((short) 16) + "Date: "+currentPrintDate());
			header.setRight("Daily Expense Manager");

			InputStream myInputStream = null;
			try {
				// The logo asset is read fully into a byte array and added to the workbook as a
				// PNG.
				myInputStream = getContext().getAssets().open("iclauncher.png");
			} catch (IOException e) {
				e.printStackTrace();
			}

			byte[] imageBytes = new byte[0];
			//Get bytes of logo image.
			try {
				imageBytes = IOUtils.toByteArray(myInputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}

			//Adds a picture to the workbook
			int pictureIndex = wb.addPicture(imageBytes, Workbook.PICTURE_TYPE_PNG);
			//close the input stream
			try {
				myInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			CreationHelper helper = wb.getCreationHelper();
			//Create the drawing container
			Drawing drawing = sheet.createDrawingPatriarch();
			// The picture is anchored from column 1, row 0 to column 3, row 9, inside the merged
			// logo block.
			ClientAnchor anchor = helper.createClientAnchor();
			//Place the image over columns 1 to 3 of the first nine rows.


			anchor.setCol1(1);
			anchor.setCol2(3);
			anchor.setRow1(0);
			anchor.setRow2(9);
			drawing.createPicture(anchor, pictureIndex);

			//Create style for cells
			HSSFCellStyle styleLabeldataleft = wb.createCellStyle();
			styleLabeldataleft.setWrapText(true);
			styleLabeldataleft.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
			styleLabeldataleft.setAlignment((short) HSSFCellStyle.ALIGN_CENTER);
			styleLabeldataleft.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			styleLabeldataleft.setBottomBorderColor(IndexedColors.BLACK.getIndex());
			styleLabeldataleft.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			styleLabeldataleft.setLeftBorderColor(IndexedColors.BLACK.getIndex());
			styleLabeldataleft.setBorderRight(HSSFCellStyle.BORDER_THIN);
			styleLabeldataleft.setRightBorderColor(IndexedColors.BLACK.getIndex());
			styleLabeldataleft.setBorderTop(HSSFCellStyle.BORDER_THIN);
			styleLabeldataleft.setTopBorderColor(IndexedColors.BLACK.getIndex());

			// Same as the style above but right-aligned, used for amounts.
			HSSFCellStyle styleLabeldataright = wb.createCellStyle();
			styleLabeldataright.setWrapText(true);
			styleLabeldataright.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
			styleLabeldataright.setAlignment((short) HSSFCellStyle.ALIGN_RIGHT);
			styleLabeldataright.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			styleLabeldataright.setBottomBorderColor(IndexedColors.BLACK.getIndex());
			styleLabeldataright.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			styleLabeldataright.setLeftBorderColor(IndexedColors.BLACK.getIndex());
			styleLabeldataright.setBorderRight(HSSFCellStyle.BORDER_THIN);
			styleLabeldataright.setRightBorderColor(IndexedColors.BLACK.getIndex());
			styleLabeldataright.setBorderTop(HSSFCellStyle.BORDER_THIN);
			styleLabeldataright.setTopBorderColor(IndexedColors.BLACK.getIndex());


			// Gold dotted fill with borders, used for the title block and the column headings.
			HSSFCellStyle style2 = wb.createCellStyle();
			style2.setWrapText(true);
			style2.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
			style2.setAlignment((short) HSSFCellStyle.ALIGN_CENTER);
			style2.setFillForegroundColor(IndexedColors.GOLD.getIndex());
			style2.setFillBackgroundColor(IndexedColors.GOLD.getIndex());
			style2.setFillPattern(HSSFCellStyle.SPARSE_DOTS);
			style2.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			style2.setBottomBorderColor(IndexedColors.BLACK.getIndex());
			style2.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			style2.setLeftBorderColor(IndexedColors.BLACK.getIndex());
			style2.setBorderRight(HSSFCellStyle.BORDER_THIN);
			style2.setRightBorderColor(IndexedColors.BLACK.getIndex());
			style2.setBorderTop(HSSFCellStyle.BORDER_THIN);
			style2.setTopBorderColor(IndexedColors.BLACK.getIndex());


			HSSFFont monthFont = wb.createFont();
			monthFont.setColor(IndexedColors.GREEN.getIndex());

			// Green text with a double top border separating the credit totals from the data rows.
			HSSFCellStyle stylemonth = wb.createCellStyle();
			stylemonth.setFont(monthFont);
			stylemonth.setWrapText(true);
			stylemonth.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
			stylemonth.setAlignment((short) HSSFCellStyle.ALIGN_CENTER);
			stylemonth.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			stylemonth.setBottomBorderColor(IndexedColors.BLACK.getIndex());
			stylemonth.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			stylemonth.setLeftBorderColor(IndexedColors.BLACK.getIndex());
			stylemonth.setBorderRight(HSSFCellStyle.BORDER_THIN);
			stylemonth.setRightBorderColor(IndexedColors.BLACK.getIndex());
			stylemonth.setBorderTop(HSSFCellStyle.BORDER_DOUBLE);
			stylemonth.setTopBorderColor(IndexedColors.BLACK.getIndex());


			HSSFFont monthFont1 = wb.createFont();
			monthFont1.setColor(IndexedColors.RED.getIndex());

			// Red version of the totals style, used for the debit pair.
			HSSFCellStyle stylemonth1 = wb.createCellStyle();
			stylemonth1.setFont(monthFont1);
			stylemonth1.setWrapText(true);
			stylemonth1.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
			stylemonth1.setAlignment((short) HSSFCellStyle.ALIGN_CENTER);
			stylemonth1.setBorderBottom(HSSFCellStyle.BORDER_THIN);
			stylemonth1.setBottomBorderColor(IndexedColors.BLACK.getIndex());
			stylemonth1.setBorderLeft(HSSFCellStyle.BORDER_THIN);
			stylemonth1.setLeftBorderColor(IndexedColors.BLACK.getIndex());
			stylemonth1.setBorderRight(HSSFCellStyle.BORDER_THIN);
			stylemonth1.setRightBorderColor(IndexedColors.BLACK.getIndex());
			stylemonth1.setBorderTop(HSSFCellStyle.BORDER_DOUBLE);
			stylemonth1.setTopBorderColor(IndexedColors.BLACK.getIndex());


			// Every cell of the merged title block gets the style so fill and borders cover the
			// whole merged area; only the first cell holds text.
			HSSFRow row = sheet.createRow(9);
			HSSFCell cel1 = row.createCell(0);
			cel1.setCellValue(selectedMonthName+" Transaction"+"\nTransaction Type: "+printType);
			cel1.setCellStyle(style2);
			HSSFCell cel2 = row.createCell(1);
			cel2.setCellStyle(style2);
			HSSFCell cel3 = row.createCell(2);
			cel3.setCellStyle(style2);
			HSSFCell cel4 = row.createCell(3);
			cel4.setCellStyle(style2);

			HSSFRow row1 = sheet.createRow(10);
			HSSFCell cel10 = row1.createCell(0);
			cel10.setCellStyle(style2);
			HSSFCell cel11 = row1.createCell(1);
			cel11.setCellStyle(style2);
			HSSFCell cel12 = row1.createCell(2);
			cel12.setCellStyle(style2);
			HSSFCell cel13 = row1.createCell(3);
			cel13.setCellStyle(style2);

			HSSFRow row2 = sheet.createRow(11);
			HSSFCell cell6 = row2.createCell(0);
			cell6.setCellStyle(style2);
			HSSFCell cell7 = row2.createCell(1);
			cell7.setCellStyle(style2);
			HSSFCell cell8 = row2.createCell(2);
			cell8.setCellStyle(style2);
			HSSFCell cell9 = row2.createCell(3);
			cell9.setCellStyle(style2);

			HSSFRow rowhead = sheet.createRow(12);
			HSSFCell cell_d = rowhead.createCell(0);
			cell_d.setCellValue("Date");
			cell_d.setCellStyle(style2);
			HSSFCell cell_n = rowhead.createCell(1);
			cell_n.setCellValue("Note");
			cell_n.setCellStyle(style2);
			HSSFCell cell_amount = rowhead.createCell(2);
			cell_amount.setCellValue("Amount");
			cell_amount.setCellStyle(style2);
			HSSFCell cell_trans = rowhead.createCell(3);
			cell_trans.setCellValue("Transaction");
			cell_trans.setCellStyle(style2);

			// Column widths are in 1/256 of a character: 50 * 75 = 3750, about 14.6 characters.
			sheet.setColumnWidth((short) 0, (short) (50 * 75));
			sheet.setColumnWidth((short) 1, (short) (50 * 75));
			sheet.setColumnWidth((short) 2, (short) (50 * 75));
			sheet.setColumnWidth((short) 3, (short) (50 * 75));

			// data rows start here
			for(int i=0; i<listView.getCount(); i++){
				View view = this.getItemView(i, listView);
				TextView dateTv = (TextView) view.findViewById(R.id.date);
				TextView note = (TextView) view.findViewById(R.id.catagory);
				TextView amount = (TextView) view.findViewById(R.id.amaunt);
				TextView balanceType = (TextView) view.findViewById(R.id.BlType);

				// Data rows start at 13, directly under the heading row.
				HSSFRow excelRow = sheet.createRow((short) i + 13);
				HSSFCell dateCell = excelRow.createCell(0);
				// The row views prefix date and note text with a label line; the label is stripped
				// so only the value is stored.
				dateCell.setCellValue(dateTv.getText().toString().replace("DATE\n",""));
				dateCell.setCellStyle(styleLabeldataleft);

				HSSFCell noteCell = excelRow.createCell(1);
				noteCell.setCellValue(note.getText().toString().replace("NOTE\n",""));
				noteCell.setCellStyle(styleLabeldataleft);

				HSSFCell amountCell = excelRow.createCell(2);
				amountCell.setCellValue(amount.getText().toString());
				amountCell.setCellStyle(styleLabeldataright);

				HSSFCell typeCell = excelRow.createCell(3);
				typeCell.setCellValue(balanceType.getText().toString());
				typeCell.setCellStyle(styleLabeldataleft);


				sheet.setColumnWidth((short) 0, (short) (50 * 75));

				sheet.setColumnWidth((short) 2, (short) (50 * 75));
				sheet.setColumnWidth((short) 3, (short) (50 * 75));
				sheet.setColumnWidth((short) 4, (short) (50 * 75));

			}
			// The totals row sits directly after the last data row; this relies on itemCount still
			// matching the list's row count.
			HSSFRow row3 =  sheet.createRow((short) itemCount+13);
			HSSFCell cell1 = row3.createCell(0);
			String totalCreditStr = selectedMonthName+" Total Credit";
			cell1.setCellValue(totalCreditStr);
			cell1.setCellStyle(stylemonth);

			HSSFCell cell2 = row3.createCell(1);

			// Totals come from the on-screen text, e.g. "BDT 500.00" after updateTotals.
			cell2.setCellValue(creditTotalText.getText().toString());
			cell2.setCellStyle(stylemonth);

			HSSFCell cell3 = row3.createCell(2);
			String totalDebitStr = selectedMonthName+" Total Debit";
			cell3.setCellValue(totalDebitStr);
			cell3.setCellStyle(stylemonth1);

			HSSFCell cell4 = row3.createCell(3);
			cell4.setCellValue(debitTotalText.getText().toString());
			cell4.setCellStyle(stylemonth1);
			sheet.setColumnWidth((short) 0, (short) (50 * 75));
			sheet.setColumnWidth((short) 1, (short) (50 * 75));
			sheet.setColumnWidth((short) 2, (short) (50 * 75));
			sheet.setColumnWidth((short) 3, (short) (50 * 75));

			//The cell style for hyperlinks
			HSSFCellStyle linkStyle = wb.createCellStyle();
			linkStyle.setWrapText(true);
			linkStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
			linkStyle.setAlignment((short) HSSFCellStyle.ALIGN_CENTER);

			HSSFFont linkFont = wb.createFont();
			linkFont.setUnderline(HSSFFont.U_SINGLE);
			linkFont.setColor(IndexedColors.BLUE.getIndex());
			linkStyle.setFont(linkFont);


			// First row of the merged link block; the cell gets a URL hyperlink and underlined
			// blue style.
			HSSFRow row_hyper = sheet.createRow((short) itemCount+14);

			CreationHelper createHelper = wb.getCreationHelper();

			HSSFCell cel0 = row_hyper.createCell(0);
			cel0.setCellValue("App Link - https://play.google.com/store/apps/details?id=com.hm.soft.mywallet".toString());

			HSSFHyperlink link = (HSSFHyperlink) createHelper.createHyperlink(Hyperlink.LINK_URL);
			link.setAddress("https://play.google.com/store/apps/details?id=com.hm.soft.mywallet");
			cel0.setHyperlink(link);

			cel0.setCellStyle(linkStyle);
			sheet.setColumnWidth((short) 0, (short) (50 * 75));

			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard.getAbsolutePath() + "/MyWalletManager/excel_online/" + this.selectedMonthName);
			// The month folder is created if missing, e.g. ".../excel_online/March 2021".
			dir.mkdirs();

			File file = new File(dir, fileNameTimestamp()+printType+".xls");
			FileOutputStream os = null;
			try {

				os = new FileOutputStream(file);
				Log.w("FileUtils", "Writing file" + file);
				// The whole workbook is written in one call; on success the path is shown through
				// SaveDialog with the "Excel" label.
				wb.write(os);
				SaveDialog.getInstance().show(getContext(), 5,
						file.toString(), "OK", "Excel");


			} catch (IOException e) {
				Toast.makeText(getContext(), String.valueOf("Error writing " + e),
						Toast.LENGTH_LONG).show();
				Log.w("FileUtils", "Error writing " + file, e);
			} catch (Exception e) {
				Toast.makeText(getContext(), String.valueOf("Error writing " + e),
						Toast.LENGTH_LONG).show();
				Log.w("FileUtils", "Failed to save file", e);
			} finally {
				try {

					if (null != os) {
						os.close();
					}
				} catch (Exception ex) {
				}
			}
		} catch (Exception e) {

		}
	}
	// Method for getting current date time in String
	private String currentPrintDate() {
		// Example result: "10:15:PM 05/Mar/2021"; "yyy" still prints the full four-digit year when
		// formatting.
		DateFormat dateTimeFormat = null;
		Date date=null;
		try {
			dateTimeFormat = new SimpleDateFormat("hh:mm:a dd/MMM/yyy");
			date = new Date();
		} catch (Exception e) {
		}
		return dateTimeFormat.format(date);
	}
	// Method for getting current date time in String
	private String fileNameTimestamp() {
		// Example result: "05-Mar-2021_10-15-PM_". The trailing underscore separates it from the
		// filter label appended by callers.
		DateFormat dateTimeFormat = null;
		Date date=null;
		try {
			dateTimeFormat = new SimpleDateFormat("dd-MMM-yyy_hh-mm-a_");
			date = new Date();
		} catch (Exception e) {
		}
		return dateTimeFormat.format(date);
	}
	/**
	 * Recomputes the debit, credit and balance views from the rows currently in the list, so the
	 * figures follow the active filter.
	 */
	public void updateTotals() {
		try{
			appPrefs = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
			String  currency= appPrefs.getString("currency", "BDT");
			// sum the debit and credit amounts of all list rows

			double totalDebite = 0;
			double totalCredite = 0;

			for (int pos = 0; pos < listView.getCount(); pos++) {

				View v = this.getItemView(pos, listView);
				// The sign comes from each row's TransType view: "-" is summed as debit, "+" as
				// credit, anything else is ignored.
				TextView typeTextview = (TextView) v.findViewById(R.id.TransType);
				String transType = typeTextview.getText().toString();
				if (transType.equals("-")) {
					TextView amoutTextView = (TextView) v.findViewById(R.id.amaunt);
					// Thousands separators are removed before parsing, e.g. "1,250.50" becomes
					// 1250.5. A non-numeric amount ends the whole method through the catch,
					// leaving earlier text in place.
					double value = Double.parseDouble(amoutTextView.getText().toString().replace(",", ""));
					totalDebite = totalDebite + value;

				}
				if (transType.equals("+")) {
					TextView amoutTextView = (TextView) v.findViewById(R.id.amaunt);

					double value = Double.parseDouble(amoutTextView.getText().toString().replace(",", ""));

					totalCredite = totalCredite + value;
				}
			}
			DecimalFormat f = new DecimalFormat("0.00");
			// Without a saved "method" the views keep the values set by MonthDataTask. Here the
			// currency goes before the amount.
			if (dataPrefs.contains("method")) {
				// All entries: balance is credit minus debit, e.g. 500 - 120.5 shows "379.50".
				if(dataPrefs.getInt("method", 0)==0){
					debitTotalText.setText(currency+" "+f.format(totalDebite));
					creditTotalText.setText(currency+" " + f.format(totalCredite));
					balanceText.setText(currency+" " + f.format(totalCredite - totalDebite));
				}else if(dataPrefs.getInt("method", 0)==1){
					debitTotalText.setText(currency+" "+f.format(totalDebite));
					creditTotalText.setText(currency+" 00.0");
					balanceText.setText(currency+" 00.0");
				}else if(dataPrefs.getInt("method", 0)==2){
					debitTotalText.setText(currency+" 00.0");
					creditTotalText.setText(currency+" "+f.format(totalCredite));
					balanceText.setText(currency+" 00.0");
				}

			}
		}catch(Exception ex) {
		}
	}

	/**
	 * Returns the view for a list position: the on-screen child when visible, otherwise a fresh
	 * view from the adapter. Example: first visible 10 with 8 children covers 10-17, so index 12
	 * returns child 2 and index 20 is built anew.
	 */
	public View getItemView(int index, ListView listView) {
		int first = listView.getFirstVisiblePosition();
		int last = first + listView.getChildCount() - 1;
		if (index < first || index > last)
			return listView.getAdapter().getView(index, null, listView);

		return listView.getChildAt(index - first);
	}
	/**
	 * The "\\A" delimiter matches only at the start of input, so one next() returns the whole
	 * stream; an empty stream gives "".
	 */
	private String readStream(InputStream in) {
		Scanner s = new Scanner(in).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}
	/**
	 * Reformats a date string between two patterns in the default locale, e.g. "MMyyyy" "032021"
	 * to "MMMM yyyy" "March 2021". Text that cannot be parsed returns "".
	 */
	public static String convertDate(String inputFormat, String outputFormat,
									 String inputString) {
		SimpleDateFormat inputSdf;
		SimpleDateFormat outputSdf;
		String outputString = "";
		try {

			inputSdf = new SimpleDateFormat(inputFormat, Locale.getDefault());
			outputSdf = new SimpleDateFormat(outputFormat, Locale.getDefault());
			outputString = outputSdf.format(inputSdf.parse(inputString));
		} catch (ParseException e) {

		}
		return outputString;
	}
	private void setupSpinners() {
		try{
			// Despite its name, appPrefs points at the "data" file here, the same file as
			// dataPrefs.
			appPrefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
			filterLabels = new ArrayList<>();
			// Positions 0, 1 and 2 are saved as the "method" value read by the MonthDataTask
			// filter and updateTotals.
			filterLabels.add("All");
			filterLabels.add("Debit");
			filterLabels.add("Credit");
			monthSpinner.setVisibility(View.VISIBLE);
			filterSpinner.setVisibility(View.VISIBLE);
			// Aliasing means the reverses below also reorder monthDisplayList and monthKeyList, so
			// listener positions still index both consistently.
			monthLabels = this.monthDisplayList;
			monthKeys = this.monthKeyList;
			// The ascending sort is flipped so the newest month is first and is chosen by default.
			Collections.reverse(monthLabels);
			Collections.reverse(monthKeys);
			monthSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
					monthLabels)  {
				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					// Both closed and drop-down rows use black text; the selected view is
					// recolored white in the listener.
					View view = super.getView(position, convertView, parent);
					TextView tv = (TextView) view.findViewById(android.R.id.text1);
					tv.setTextColor(Color.BLACK);
					return view ;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView tv = (TextView) view.findViewById(android.R.id.text1);
					tv.setTextColor(Color.BLACK);
					return view ;
				}
			});
			// The spinner also reports its initial selection, which is how the first month's data
			// is loaded.
			monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView < ? > parent, View view, int position, long id) {
					// Child 0 is the view showing the current choice.
					selectedItemView = (TextView) parent.getChildAt(0);
					selectedMonthName = String.valueOf(monthDisplayList.get(position));
					progressLayout.setVisibility(View.VISIBLE);
					// Position indexes the same reordered lists the adapter shows, so the key
					// matches the visible name.
					selectedMonthKey = monthKeyList.get(position);
					monthDataTask = new MonthDataTask(email, password, String.valueOf(monthKeyList.get(position)));
					monthDataTask.execute((Void) null);
					if (selectedItemView != null) {
						selectedItemView.setTextColor(Color.WHITE);
						selectedItemView.setTextSize(13);
					}
				}

				@Override
				public void onNothingSelected(AdapterView < ? > adapterView) {

				}
			});
			filterSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
					filterLabels) {
				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView tv = (TextView) view.findViewById(android.R.id.text1);
					tv.setTextColor(Color.BLACK);
					return view ;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView tv = (TextView) view.findViewById(android.R.id.text1);
					tv.setTextColor(Color.BLACK);
					return view ;
				}
			});
			// Saves the chosen filter, then refetches the current month so MonthDataTask can apply
			// it.
			filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView < ? > parent, View view, int position, long id) {
					selectedItemView = (TextView) parent.getChildAt(0);
					prefsEditor = dataPrefs.edit();
					prefsEditor.putInt("method", position);
					prefsEditor.apply();
					// The fetch runs unless "reload" is true; MonthDataTask writes it false after
					// every response.
					if(!dataPrefs.getBoolean("reload", false)) {
						monthDataTask = new MonthDataTask(email, password, selectedMonthKey);
						monthDataTask.execute((Void) null);
					}
					if (selectedItemView != null) {
						selectedItemView.setTextColor(Color.WHITE);
						selectedItemView.setTextSize(13);
					}
				}

				@Override
				public void onNothingSelected(AdapterView < ? > adapterView) {

				}
			});
			// Restores the last saved filter. Setting a different position fires the listener
			// above and refetches.
			if(dataPrefs.contains("method")){
				filterSpinner.setSelection(dataPrefs.getInt("method", 0));
			}

		}catch(Exception e){

		}



	}
}
