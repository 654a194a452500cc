/*
 * Splash screen that reads the saved "mode" preference and network state to decide whether to
 * request an app-open message from a server. It then sends the user to MainActivity (offline) or
 * Login (online) when the entry animation ends, or shows a layout for choosing a mode when none is
 * saved. At the same time it connects a BillingManager, loads shop items, queries owned
 * subscriptions and records them as purchaseN flags in the "sub" preferences. AppOpenTask posts a
 * JSON request in the background and, on its result, stores the reply in "app_open" and restarts
 * the animations. The end of the downtoup animation drives navigation. A Handler rotates the hint
 * text and colour until onDestroy.
 */
package com.hm.soft.mywallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.messaging.FirebaseMessaging;
import com.hm.soft.mywallet.billing.BillingManager;
import com.hm.soft.mywallet.billing.BillingManager.BillingListener;
import com.hm.soft.mywallet.billing.ItemLoader;
import com.hm.soft.mywallet.billing.PurchaseUtils;
import com.hm.soft.mywallet.listener.ItemClickListener;
import com.hm.soft.mywallet.model.ShopData.ShopItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

    /**
     * Static and rebuilt in every onCreate as the package name plus sdkVersion, then compared with
     * AppKeys.appKey plus the same suffix.
     */
    static String packageKey = "";

    LinearLayout progressLayout, contentLayout;
    LinearLayout logoLayout, messageLayout;
    TextView messageView;
    Animation uptodown, downtoup;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    LinearLayout splashLayout;

    ShopItemAdapter adapter;
    SharedPreferences alreadyPurchasedPrefs;
    List<Purchase> purchases;
    BillingManager billing;
    String logTag = "PurchaseActivity";
    boolean pendingSubscriptionQuery;
    /**
     * Replaced wholesale by loadItemsAndQuery, which also points adapter.items at the new list so
     * the adapter and the billing callbacks work on the same objects.
     */
    ArrayList<ShopItem> items = new ArrayList<>();
    ArrayList<ShopItem> alreadyPurchased;

    Handler rotateHandler;
    /**
     * Delay in milliseconds, used both for the first post and for every repost of the two rotating
     * runnables.
     */
    int rotateTime = 2000;
    int messageIndex = 0, colorIndex = 0;
    ArrayList<String> messages = new ArrayList<>();
    ArrayList<String> messageColors = new ArrayList<>();
    String mode = "", lastMessage = "";

    /**
     * Holds the running request so that handleResult and onCancelled can clear it once the task
     * ends.
     */
    private AppOpenTask openTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        // Together with the next check this initialises the ad SDK on every API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudienceNetworkAds.initialize(this);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            AudienceNetworkAds.initialize(this);
        }

        // restorePurchases and onPurchasesUpdated write to this store. If it stays null, their
        // edit calls throw, the surrounding catch absorbs the error, and nothing is recorded.
        try {
            alreadyPurchasedPrefs = getSharedPreferences("sub", MODE_PRIVATE);

        } catch (Exception e) {
        }
        try {
            // The manager must exist before loadItemsAndQuery, which checks isReady. When billing
            // is not ready yet, that method sets pendingSubscriptionQuery so that
            // onServiceConnected runs the query later.
            billing = new BillingManager(this, createBillingListener());
            initAdapter();
            loadItemsAndQuery();
        } catch (Exception e) {
        }

        try {
            final TextView modeMsg = (TextView) findViewById(R.id.modeMessage);

            // The two texts and four colours advance on separate indexes, so the pairings shift.
            // The text repeats every 2 ticks and the colour every 4, so one text appears in two
            // different colours.
            messages.add("NB: Online mode is better than offline mode...");
            messages.add("বিঃদ্রঃ অফলাইন মুড থেকে অনলাইন মুড ব্যাবহার করা অনেক ভাল");
            messageColors.add(String.valueOf(Color.WHITE));
            messageColors.add(String.valueOf(Color.GREEN));
            messageColors.add(String.valueOf(Color.RED));
            messageColors.add(String.valueOf(Color.YELLOW));

            rotateHandler = new Handler();
            // The runnable reposts itself before doing any work, so an exception later in the body
            // does not stop the rotation. After index 1 is shown, messageIndex becomes 2, and the
            // next tick wraps it to 0.
            rotateHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        rotateHandler.postDelayed(this, rotateTime);
                        if (messageIndex >= messages.size()) {
                            messageIndex = 0;
                        }
                        modeMsg.setText(messages.get(messageIndex));
                        messageIndex++;
                    } catch (Exception e) {
                    }
                }
            }, rotateTime);

            // The colour rotation shares the handler, so onDestroy removes both
            rotateHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        rotateHandler.postDelayed(this, rotateTime);
                        if (colorIndex >= messageColors.size()) {
                            colorIndex = 0;
                        }
                        // Colours are stored as decimal strings of ARGB ints. White is stored as
                        // "-1", which parseInt reads back to the same int.
                        modeMsg.setTextColor(Integer.parseInt(messageColors.get(colorIndex)));
                        colorIndex++;
                    } catch (Exception e) {
                    }
                }
            }, rotateTime);

        } catch (Exception e) {

        }

        try {
            // When the package key differs, onCreate returns before any views are looked up or the
            // animation listener is attached, so no navigation ever starts from this screen.
            packageKey = getPackageName() + AppConstants.sdkVersion;
            // Only continue when running under the expected package
            if (packageKey.equals(AppKeys.appKey + AppConstants.sdkVersion)) {

            } else {
                return;
            }

            // A "link" extra opens its URI in a viewer and calls finish. The loop and the rest of
            // onCreate still run afterwards.
            if (getIntent().getExtras() != null) {
                for (String key : getIntent().getExtras().keySet()) {

                    if (key.equals("link")) {
                        String value = getIntent().getExtras().getString(key);
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                        startActivity(i);
                        finish();
                    }
                }
            }

            subscribeToTopic();

            progressLayout = findViewById(R.id.progress_layout);
            contentLayout = findViewById(R.id.layoutcon);
            splashLayout = findViewById(R.id.layout1);
            messageView = findViewById(R.id.message);
            logoLayout = findViewById(R.id.l1);
            messageLayout = findViewById(R.id.l2);
            uptodown = AnimationUtils.loadAnimation(this, R.anim.uptodown);
            downtoup = AnimationUtils.loadAnimation(this, R.anim.downtoup);

            prefs = getSharedPreferences("app_open", Activity.MODE_PRIVATE);
            mode = prefs.getString("mode", "");

            int currentapiVersion = Build.VERSION.SDK_INT;

            // There are three routes. Saved "offline" always sends the request and shows the
            // stored message at once. Any other saved mode, or no saved mode, sends the request
            // only when a network is available and otherwise falls back to the stored message.
            if (mode.length() > 0) {
                if (mode.equals("offline")) {
                    // Even offline the request is sent, and its handleResult sets the animations
                    // again later, which may show a newer message.
                    openTask = new AppOpenTask(AppConstants.sdkVersion);
                    openTask.execute((Void) null);
                    prefs = getSharedPreferences("app_open", Activity.MODE_PRIVATE);
                    lastMessage = prefs.getString("message", "");

                    // Both branches attach the same animations; only the text differs, and an
                    // empty stored message leaves the layout's default text in place.
                    if (lastMessage.length() > 0) {
                        messageView.setText(lastMessage);
                        logoLayout.setAnimation(uptodown);
                        messageLayout.setAnimation(downtoup);
                    } else {
                        logoLayout.setAnimation(uptodown);
                        messageLayout.setAnimation(downtoup);
                    }

                } else {
                    if (isNetworkAvailable()) {
                        progressLayout.setVisibility(View.VISIBLE);
                        logoLayout.setVisibility(View.GONE);
                        messageLayout.setVisibility(View.GONE);
                        openTask = new AppOpenTask(AppConstants.sdkVersion);
                        openTask.execute((Void) null);
                    } else {
                        progressLayout.setVisibility(View.GONE);

                        prefs = getSharedPreferences("app_open", Activity.MODE_PRIVATE);
                        lastMessage = prefs.getString("message", "");

                        if (lastMessage.length() > 0) {
                            messageView.setText(lastMessage);
                            logoLayout.setAnimation(uptodown);
                            messageLayout.setAnimation(downtoup);
                        } else {
                            logoLayout.setAnimation(uptodown);
                            messageLayout.setAnimation(downtoup);
                        }
                    }
                }
            } else {
                if (isNetworkAvailable()) {
                    progressLayout.setVisibility(View.VISIBLE);
                    logoLayout.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.GONE);
                    openTask = new AppOpenTask(AppConstants.sdkVersion);
                    openTask.execute((Void) null);
                } else {
                    progressLayout.setVisibility(View.GONE);

                    prefs = getSharedPreferences("app_open", Activity.MODE_PRIVATE);
                    lastMessage = prefs.getString("message", "");

                    if (lastMessage.length() > 0) {
                        messageView.setText(lastMessage);
                        logoLayout.setAnimation(uptodown);
                        messageLayout.setAnimation(downtoup);
                    } else {
                        logoLayout.setAnimation(uptodown);
                        messageLayout.setAnimation(downtoup);
                    }
                }
            }

            // Navigation happens only here, when the bottom animation finishes. The mode is read
            // again from preferences at that moment. A saved "pac" that differs from the package
            // name blocks navigation. A non-empty mode other than offline or online does nothing.
            // No mode reveals the mode-choice layout.
            downtoup.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    int currentapiVersion = Build.VERSION.SDK_INT;

                    prefs = getSharedPreferences("app_open", Activity.MODE_PRIVATE);
                    mode = prefs.getString("mode", "");

                    if (mode.length() > 0) {

                        if (mode.equals("offline")) {
                            if (prefs.contains("pac")) {
                                String pac = prefs.getString("pac", "");
                                if (pac.equals(String.valueOf(getPackageName()))) {
                                    openActivity(MainActivity.class);
                                    finish();
                                }
                            } else {
                                openActivity(MainActivity.class);
                                finish();
                            }
                        }

                        if (mode.equals("online")) {
                            if (prefs.contains("pac")) {
                                String pac = prefs.getString("pac", "");
                                if (pac.equals(String.valueOf(getPackageName()))) {
                                    openActivity(Login.class);
                                    finish();
                                }
                            } else {
                                openActivity(Login.class);
                                finish();
                            }
                        }
                    } else {
                        splashLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * A failure is only printed, so the splash flow continues without the topic subscription.
     */
    public void subscribeToTopic() {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("MyWallet");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the chosen mode so that later launches route directly from onAnimationEnd, then opens
     * the matching screen and closes the splash.
     */
    public void onClick(View v) {
        int vId = v.getId();
        try {
            if (vId == R.id.gooffline) {
                prefs = getSharedPreferences("app_open", Activity.MODE_PRIVATE);
                editor = prefs.edit();
                editor.putString("mode", "offline");
                editor.apply();
                openActivity(MainActivity.class);
                finish();
            }

            if (vId == R.id.gooonlinee) {
                prefs = getSharedPreferences("app_open", Activity.MODE_PRIVATE);
                editor = prefs.edit();
                editor.putString("mode", "online");
                editor.apply();
                openActivity(Login.class);
                finish();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends an "appopen" request carrying the version and reports true when the server's "result"
     * is "success". Any exception, including a missing reply key, returns false and puts the
     * exception text in message.
     */
    public class AppOpenTask extends AsyncTask<Void, Void, Boolean> {
        private final String requestVersion;
        String message, version, targetPackage, text, link;

        AppOpenTask(String version) {
            requestVersion = version;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                HttpClient client = new DefaultHttpClient();
                // Only the connection timeout is set here, at 10 seconds.
                HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
                HttpResponse response;
                JSONObject json = new JSONObject();

                JSONObject userJson = new JSONObject();

                HttpPost post = new HttpPost("https://appserver.example/apinew/");

                userJson.put("version", requestVersion);
                json.put("operation", "appopen");
                json.put("user", userJson);

                StringEntity se = new StringEntity(json.toString());
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                post.setEntity(new StringEntity(json.toString(), HTTP.UTF_8));
                // The package name is sent as the User-Agent header.
                post.setHeader("User-Agent", String.valueOf(getPackageName()));

                response = client.execute(post);

                /*Checking response */
                if (response != null) {
                    InputStream in = response.getEntity().getContent(); //Get the data in the entity
                    String jtext = readStream(in);

                    // All six keys must be present, because getString throws JSONException for a
                    // missing key, which sends control to the catch and returns false.
                    JSONObject jObject = new JSONObject(jtext);
                    String result = jObject.getString("result");
                    version = jObject.getString("version");
                    message = jObject.getString("message");
                    targetPackage = jObject.getString("pac");
                    text = jObject.getString("text");
                    link = jObject.getString("link");

                    if (result.equals("success")) {
                        return true;
                    } else {
                        return false;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                message = e.getMessage();
                return false;
            }

            // Reached only when execute returned null. The task then reports success after a
            // two-second pause with the reply fields still unset.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            handleResult(success);
        }

        /**
         * On success the version must parse as an int. Otherwise the exception is thrown before
         * apply, nothing is saved, and the layouts stay as they were. On failure the stored
         * message, if any, is shown whole. The layouts become visible and the animations are set
         * on both paths, so the downtoup end still triggers navigation.
         */
        protected void handleResult(final Boolean success) {
            try {
                // Cleared first, so the reference is gone even if the rest of this method throws.
                openTask = null;

                if (success) {
                    progressLayout.setVisibility(View.GONE);
                    prefs = getSharedPreferences("app_open", Activity.MODE_PRIVATE);
                    editor = prefs.edit();
                    editor.putInt("version", Integer.parseInt(version));
                    editor.putString("message", message);
                    editor.putString("pac", targetPackage);
                    editor.putString("text", text);
                    editor.putString("link", link);
                    editor.apply();

                    logoLayout.setVisibility(View.VISIBLE);
                    messageLayout.setVisibility(View.VISIBLE);

                    // Only the first line is displayed while the full message is saved. For
                    // example, "Hello\nUpdate" shows "Hello".
                    String[] lines = message.split("\n");
                    String firstLine = lines[0];

                    messageView.setText(firstLine);

                    logoLayout.setAnimation(uptodown);
                    messageLayout.setAnimation(downtoup);
                } else {
                    progressLayout.setVisibility(View.GONE);
                    prefs = getSharedPreferences("app_open", Activity.MODE_PRIVATE);
                    message = prefs.getString("message", "");

                    if (message.length() > 0) {
                        messageView.setText(message);
                        logoLayout.setVisibility(View.VISIBLE);
                        messageLayout.setVisibility(View.VISIBLE);
                        logoLayout.setAnimation(uptodown);
                        messageLayout.setAnimation(downtoup);
                    }
                    logoLayout.setVisibility(View.VISIBLE);
                    messageLayout.setVisibility(View.VISIBLE);
                    logoLayout.setAnimation(uptodown);
                    messageLayout.setAnimation(downtoup);
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task also releases the reference, matching handleResult.
            openTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the self-reposting runnables would keep firing and touching views after
        // the activity is destroyed.
        if (rotateHandler != null) {
            rotateHandler.removeCallbacksAndMessages(null);
        }

        if (billing != null) {
            try {
                billing.destroy();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Built over the still-empty items list. loadItemsAndQuery swaps in the loaded list and
     * refreshes the adapter.
     */
    private void initAdapter() {
        try {
            adapter = new ShopItemAdapter(this, items, createAdapterListener());
        } catch (Exception e) {
        }
    }

    /**
     * Loads the "item_list" items, then either queries subscriptions immediately or defers the
     * query until onServiceConnected.
     */
    private void loadItemsAndQuery() {
        try {
            items = ItemLoader.loadItems(this, "item_list");
            adapter.items = items;
            adapter.notifyDataSetChanged();

            if (billing != null && billing.isReady()) {
                billing.queryPurchases("subs");
            } else {
                pendingSubscriptionQuery = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resets purchase1 to purchase4 to false, then sets "purchase" plus the id to true for each
     * owned item. For example, owning only the item with id 2 leaves just purchase2 true. If
     * indexOf returns -1, get throws, and the loop stops with the remaining items unflagged.
     */
    public void restorePurchases(ArrayList<ShopItem> shopItems) {
        try {
            editor = alreadyPurchasedPrefs.edit();
            editor.putBoolean("purchase1", false);
            editor.putBoolean("purchase2", false);
            editor.putBoolean("purchase3", false);
            editor.putBoolean("purchase4", false);
            editor.apply();

            for (ShopItem item : shopItems) {
                int i = items.indexOf(item);
                editor = alreadyPurchasedPrefs.edit();

                editor.putBoolean("purchase" + items.get(i).getId(), true);
                editor.apply();
                items.get(i).setPurchased(true);

            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    public ItemClickListener createAdapterListener() {

        return new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                try {
                    billing.handleItemClick();
                } catch (Exception e) {

                }
            }

            // Shows a toast for every item already marked purchased, but still launches the
            // purchase flow for the clicked item's SKU.
            @Override
            public void onPurchaseClick(View v, int position) {
                try {

                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).isPurchased()) {
                            Toast.makeText(getApplicationContext(), "Already Purchase " + items.get(i).getName() + " Item", Toast.LENGTH_LONG).show();
                        }
                    }
                    billing.launchPurchase("subs", items.get(position).getSku());
                } catch (Exception e) {

                }
            }
        };
    }

    /**
     * Connects billing events to this screen: deferred queries, SKU details for the adapter,
     * restoring owned subscriptions and recording new purchases.
     */
    public BillingListener createBillingListener() {
        return new BillingListener() {
            @Override
            public void onServiceConnected(int responseCode) {
                Log.d(logTag, "onServiceConnected: " + responseCode);
                try {
                    // Runs the subscription query that loadItemsAndQuery deferred when billing was
                    // not ready, then clears the flag so it runs only once.
                    if (pendingSubscriptionQuery) {
                        billing.queryPurchases("subs");
                        pendingSubscriptionQuery = false;
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onItemDetailsLoaded(List<com.android.billingclient.api.SkuDetails> detailsList) {
                try {
                    adapter.setDetails(detailsList);
                } catch (Exception e) {
                }
            }

            @Override
            public void onPurchasesQueried(List<Purchase> purchases) {
                // Splits the item SKUs into owned and not owned. With items [a, b, c] and owned
                // [b], tempSkus becomes [b], which is restored, and allSubsSkus becomes [a, c],
                // whose details are then requested.
                try {
                    WelcomeActivity.this.purchases = purchases;
                    if (WelcomeActivity.this.purchases != null) {
                        List<String> allSubsSkus = PurchaseUtils.getItemSkus(items);
                        List<String> tempSkus = new ArrayList<>(allSubsSkus);
                        List<String> ownedPurchaseSkuList = PurchaseUtils.getPurchaseSkus(WelcomeActivity.this.purchases);
                        tempSkus.retainAll(ownedPurchaseSkuList);
                        System.out.println("Already Purchased " + tempSkus);
                        alreadyPurchased = PurchaseUtils.filterBySkus(items, tempSkus);
                        restorePurchases(alreadyPurchased);
                        allSubsSkus.removeAll(ownedPurchaseSkuList);
                        System.out.println("Yet to purchase " + allSubsSkus);

                        // Details are fetched only for SKUs not yet owned, so an owned item
                        // receives no price details from this call.
                        if (allSubsSkus.size() > 0) {
                            billing.querySkuDetails((List<String>) allSubsSkus, "subs");
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                Log.d(logTag, "onPurchasesUpdated: " + responseCode);
                // 0 is the billing OK response code
                if (responseCode == 0) {
                    if (purchases != null) {
                        try {
                            Purchase purchase = purchases.get(0);
                            String sku = purchase.getSku();
                            int index = PurchaseUtils.indexOfSku(sku, items);
                            if (index >= 0) {
                                editor = alreadyPurchasedPrefs.edit();
                                editor.putBoolean("purchase" + items.get(index).getId(), true);
                                editor.apply();
                                items.get(index).setPurchased(true);
                                adapter.items = items;
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        };
    }

    // Convert inputstream to string
    private String readStream(InputStream is) {
        // The "\A" delimiter makes the whole stream a single token. An empty stream returns "".
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Returns false when there is no active network, because the null NetworkInfo throws inside
     * the try, and also on any other exception.
     */
    @SuppressLint("WrongConstant")
    private boolean isNetworkAvailable() {

        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

}
