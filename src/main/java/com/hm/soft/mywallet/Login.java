/*
 * Shows the sign-in screen and talks to the login server. A status message from the "app_open"
 * preferences is split into lines, and a Handler cycles its text and colour every two seconds. The
 * form is pre-filled from the "login" preferences. attemptLogin validates the input and starts a
 * LoginTask, which posts a JSON login request off the main thread and saves a successful session
 * to "login". onPostExecute then routes to MainActivityOnline, Verify, an inline field error or a
 * toast. Only one task runs at a time: attemptLogin returns early while loginTask is set, and
 * onPostExecute and onCancelled clear it.
 */
package com.hm.soft.mywallet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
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

/**
 * Activity holding the whole login flow; its fields are shared between the UI callbacks and
 * LoginTask, which writes userName, loggedEmail, uniqueId, newUser and errorMessage from the
 * background thread for onPostExecute to read.
 */
public class Login extends AppCompatActivity implements DialogActionListener {
    /**
     * Email read from the "login" preferences in onCreate; doInBackground compares it with the
     * email the server returns to decide whether the "data" preferences belong to another account.
     */
    String userEmail;
    String userPass;
    String loggedEmail;
    TextView messageView, forgetPassView;
    /**
     * Reassigned to different preference files ("app_open", "login", "data") as the screen runs,
     * so the file it points at depends on the last assignment.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private EditText passwordView;
    CheckBox rememberCheck;
    String loginResult;
    String userName;
    String uniqueId;
    String newUser;
    private View progressView;
    private View formView;
    /**
     * Non-null exactly while a request is in flight; attemptLogin returns early when it is set, so
     * repeated taps cannot start two requests.
     */
    private LoginTask loginTask = null;
    private AutoCompleteTextView emailView;
    /**
     * Filled only by the exception path of doInBackground and shown by the toast branch of
     * onPostExecute; it stays "" if no exception occurred.
     */
    String errorMessage = "";
    static String packageKey = "";
    Handler rotateHandler;
    /**
     * Milliseconds, used both as the first delay and as the repeat period of both rotation
     * runnables.
     */
    int rotateDelay = 2000;
    ArrayList<String> messages = new ArrayList<String>();
    /**
     * Colours are kept as decimal strings of ARGB ints and parsed back with Integer.parseInt; for
     * example Color.WHITE is 0xFFFFFFFF, stored as "-1" and parsed back to -1.
     */
    ArrayList<String> colors = new ArrayList<String>();
    /**
     * Next positions in messages and colors; each runnable wraps its own index to 0 when it
     * reaches the list size.
     */
    int messageIndex = 0;
    int colorIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // prefs is bound to "app_open" here and rebound to "login" further down, so the
        // remember-password listener, which reads the field when clicked, writes "re" to "login",
        // the same file read when the form is pre-filled.
        prefs = getApplicationContext().getSharedPreferences("app_open", Context.MODE_PRIVATE);
        int version = prefs.getInt("version", 0);
        // A stored version above 42 shows the update dialog with action type 3 before the layout
        // is wired.
        if (version > 42) {
            UpdateDialog sd = UpdateDialog.getInstance();
            sd.show(Login.this, 3, "Update Now", "Update Later");
        }

        try {
            messageView = findViewById(R.id.modeMessage);
            passwordView = findViewById(R.id.password);
            rememberCheck = findViewById(R.id.rememberPass);
            rememberCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rememberCheck.isChecked()) {
                        prefsEditor = prefs.edit();
                        prefsEditor.putBoolean("re", true);
                        // Ticking the box with an empty password field also clears the stored
                        // "pass", so nothing old is restored on the next launch.
                        if (passwordView.getText().toString().equals("")) {
                            prefsEditor.putString("pass", "");
                        }

                        prefsEditor.apply();
                    } else {
                        // Unticking only clears the flag; the stored password stays in preferences
                        // but is no longer put into the field.
                        prefsEditor = prefs.edit();
                        prefsEditor.putBoolean("re", false);
                        prefsEditor.apply();
                    }
                }
            });
            String offlineMessage = prefs.getString("message", "");
            String[] lines = offlineMessage.split("\n");
            String firstLine = lines[0];
            // A message without a second line throws here, and the rotation below is never set up
            String secondLine = lines[1];
            // Every line, including the first, becomes one rotation entry; for example "A\nB"
            // shows A, B, A, B and so on.
            for (String line : lines) {
                messages.add(line.toString());
            }

            colors.add(String.valueOf(Color.WHITE));
            colors.add(String.valueOf(Color.GREEN));
            colors.add(String.valueOf(Color.RED));
            colors.add(String.valueOf(Color.YELLOW));
            rotateHandler = new Handler();
            rotateHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The next run is posted before the view is touched, so the loop keeps
                        // going even if setText throws and the exception is swallowed.
                        rotateHandler.postDelayed(this, rotateDelay);
                        if (messageIndex >= messages.size()) messageIndex = 0;
                        messageView.setText(messages.get(messageIndex));
                        messageIndex++;
                    } catch (Exception ignored) {
                    }
                }
            }, rotateDelay);

            // The colour rotation shares the handler, so onDestroy removes both
            rotateHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Both runnables were posted with the same delay, so the text and its
                        // colour change together on each two-second tick.
                        rotateHandler.postDelayed(this, rotateDelay);
                        if (colorIndex >= colors.size()) colorIndex = 0;
                        messageView.setTextColor(Integer.parseInt(colors.get(colorIndex)));
                        colorIndex++;
                    } catch (Exception ignored) {
                    }
                }
            }, rotateDelay);
        } catch (Exception ignored) {

        }

        try {
            // All form wiring below depends on this package check; if it fails, the sign-in,
            // register and forgot-password views get no listeners and the fields stay empty.
            packageKey = getPackageName() + AppConstants.sdkVersion;
            if (packageKey.equals((AppKeys.appKey + AppConstants.sdkVersion))) {
                forgetPassView = (TextView) findViewById(R.id.forget_pass);
                forgetPassView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), ForgetPass.class);
                        startActivity(intent);
                    }
                });

                prefs = getApplicationContext().getSharedPreferences("login", Context.MODE_PRIVATE);
                loginResult = prefs.getString("result", "");
                // After a saved successful login, name, email and password are loaded so the form
                // can be pre-filled; otherwise only the email is read and userPass stays null.
                if (loginResult.equals("success")) {
                    userName = prefs.getString("name", "");
                    userEmail = prefs.getString("email", "");
                    userPass = prefs.getString("pass", "");
                    Intent logIntent = new Intent(getApplicationContext(), MainActivityOnline.class);
                    logIntent.putExtra("email", userEmail);
                    logIntent.putExtra("name", userName);
                    logIntent.putExtra("pass", userPass);
                } else {
                    userEmail = prefs.getString("email", "");
                }
                emailView = findViewById(R.id.email);
                emailView.setText(userEmail);
                // The password is put back only when "re" was saved as true in the "login"
                // preferences.
                if (prefs.getBoolean("re", false)) {
                    passwordView.setText(userPass);
                    rememberCheck.setChecked(true);
                } else {
                    rememberCheck.setChecked(false);
                }
                passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                        // IME_NULL covers the Enter key of a hardware keyboard as well as the
                        // on-screen Done action.
                        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                            try {
                                // getCurrentFocus can return null; the resulting exception is
                                // swallowed so that attemptLogin still runs.
                                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                if (imm != null)
                                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            } catch (Exception ignored) {
                            }
                            attemptLogin();
                            return true;
                        }
                        return false;
                    }
                });
                TextView signInButton = (TextView) findViewById(R.id.email_sign_in_button);
                signInButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Same keyboard-hiding step as the editor action; a failure here is
                            // swallowed so that the click still attempts a login.
                            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            if (imm != null)
                                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception ignored) {
                        }
                        attemptLogin();
                    }
                });
                formView = findViewById(R.id.login_form);
                progressView = findViewById(R.id.login_progress);


                findViewById(R.id.email_register_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getApplicationContext(), Register.class));
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rotateHandler != null) {
            rotateHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    /**
     * Not attached to any view in this class and does nothing.
     */
    public void onClick(View v) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item switches the app to offline mode: it stores "mode" = "offline" in
        // "app_open", opens WelcomeActivity and finishes this screen.
        if (id == R.id.action_settings) {
            try {
                prefs = this.getSharedPreferences("app_open", Context.MODE_PRIVATE);
                prefsEditor = prefs.edit();
                prefsEditor.putString("mode", "offline");
                prefsEditor.apply();

                startActivity(new Intent(getApplicationContext(), WelcomeActivity.class));
                finish();

                return true;
            } catch (Exception ignored) {
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPositive(DialogInterface dialog, int actionType) {

    }

    @Override
    public void onNegative(DialogInterface dialog, int actionType) {

    }

    private void attemptLogin() {
        try {
            // Guard against a second request while one is still running.
            if (loginTask != null) {
                return;
            }
            emailView.setError(null);
            passwordView.setError(null);
            String email = emailView.getText().toString();
            String password = passwordView.getText().toString();

            boolean cancel = false;
            View focusView = null;

            // Check for a valid password, if the user entered one.
            if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
                passwordView.setError(getString(R.string.error_invalid_password));
                focusView = passwordView;
                cancel = true;
            }
            // An empty password gets the "required" error; a non-empty one of four characters or
            // fewer, such as "abcd", gets the "invalid" error, while "abcde" passes.
            if (password.isEmpty()) {
                passwordView.setError(getString(R.string.error_field_required));
                focusView = passwordView;
                cancel = true;
            }
            // Check for a valid email address.
            if (TextUtils.isEmpty(email)) {
                emailView.setError(getString(R.string.error_field_required));
                focusView = emailView;
                cancel = true;
            } else if (!isEmailValid(email)) {
                emailView.setError(getString(R.string.error_invalid_email));
                focusView = emailView;
                cancel = true;
            }

            // focusView is non-null whenever cancel is true, because every branch that sets cancel
            // also sets focusView.
            if (cancel) {
                // There was an error; don't attempt login and focus the first
                // form field with an error.
                focusView.requestFocus();
            } else {
                // Show a progress spinner, and kick off a background task to
                // perform the user login attempt.
                showProgress(true);
                loginTask = new LoginTask(email, password);
                loginTask.execute((Void) null);
            }
        } catch (Exception ignored) {
        }
    }

    private boolean isEmailValid(String email) {
        // The only check is the presence of '@', so "a@" passes and the server makes the real
        // decision.
        return email.contains("@");
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
                // for very easy animations. If available, use these APIs to fade-in
                // the progress spinner.
                int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

                // Visibility is set before the fade and again when it ends, so the final state
                // matches show whatever the animation does in between.
                formView.setVisibility(show ? View.GONE : View.VISIBLE);
                formView.animate().setDuration(shortAnimTime).alpha(
                        show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        formView.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });

                messageView.setVisibility(show ? View.GONE : View.VISIBLE);
                messageView.animate().setDuration(shortAnimTime).alpha(
                        show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        messageView.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });

                // The spinner uses the opposite visibility and alpha to the form and message, so
                // exactly one of them is on screen when the fades finish.
                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                progressView.animate().setDuration(shortAnimTime).alpha(
                        show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
            } else {
                // The ViewPropertyAnimator APIs are not available, so simply show
                // and hide the relevant UI components.
                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                formView.setVisibility(show ? View.GONE : View.VISIBLE);
                messageView.setVisibility(show ? View.GONE : View.VISIBLE);

            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs the network call on a background thread; the Boolean result and resultCode together
     * tell onPostExecute which branch to take.
     */
    public class LoginTask extends AsyncTask<Void, Void, Boolean> {
        private final String email;
        private final String password;
        String resultCode;

        LoginTask(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HttpClient httpClient = new DefaultHttpClient();
            // Only the connection timeout (10 s) is set on the client.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000); //Timeout Limit

            JSONObject json = new JSONObject();
            JSONObject userJson = new JSONObject();

            HttpResponse response;

            try {
                HttpPost post = new HttpPost("https://login.example/apinew/");
                userJson.put("email", email);
                userJson.put("password", password);
                // The request body is {"operation":"login","user":{"email":…,"password":…}}.
                json.put("operation", "login");
                json.put("user", userJson);
                StringEntity se = new StringEntity(json.toString());
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                // The entity actually sent is this UTF-8 string of the JSON.
                post.setEntity(new StringEntity(json.toString(), "UTF-8"));

                // The package name is sent as the User-Agent header.
                post.setHeader("User-Agent", String.valueOf(getPackageName()));
                response = httpClient.execute(post);
                if (response != null) {
                    InputStream in = response.getEntity().getContent(); //Get the data in the entity
                    // The whole response body is read into one string and parsed; a body that is
                    // not JSON throws and ends up in the catch below.
                    JSONObject jObj = new JSONObject(readStream(in));
                    // "success" and "unverified" are handled here; any other code returns false,
                    // and onPostExecute tells "incorrect" and "notRegister" apart from the rest.
                    resultCode = jObj.getString("result");
                    if (resultCode.equals("success")) {
                        // The "user" field is taken as its JSON text and parsed again to read the
                        // name, email, unique_id and new_user strings.
                        String user = jObj.getString("user");
                        JSONObject userObject = new JSONObject(user);
                        userName = userObject.getString("name");
                        loggedEmail = userObject.getString("email");
                        uniqueId = userObject.getString("unique_id");
                        newUser = userObject.getString("new_user");


                        // When the server's email differs from the one loaded at startup, the
                        // "data" preferences are wiped and the reload flags are set; commit runs
                        // synchronously, so the clear is done before the new flags are written.
                        if (!userEmail.equals(loggedEmail)){
                            //Delete old Data
                            prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
                            prefs.edit().clear().commit();

                            prefsEditor = prefs.edit();
                            prefsEditor.putBoolean("reload1",true);
                            //Reload Flag For New User
                            prefsEditor.putBoolean("reload",true);
                            prefsEditor.apply();
                        }

                        // Saving result "success" here is what lets the next onCreate pre-fill
                        // name, email and password.
                        prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("result", String.valueOf(resultCode));
                        prefsEditor.putString("email", loggedEmail);
                        prefsEditor.putString("name", userName);
                        prefsEditor.putString("pass", password);
                        prefsEditor.putString("unique_id", uniqueId);
                        prefsEditor.putString("new_user", newUser);
                        newUser.equals("1");
                        prefsEditor.apply();
                    } else if (resultCode.equals("unverified")) {
                        // For an unverified account the email comes from the top level of the
                        // response, and onPostExecute uses it to open Verify.
                        loggedEmail = jObj.getString("email");
                        return false;

                    } else return false;
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure (network, JSON or missing field) is reported as "noInternet" and
                // ends in the toast branch.
                resultCode = "noInternet";
                errorMessage = String.valueOf(e.getMessage());
                // The message is mapped by its first word, for example org.json's "Value … cannot
                // be converted to JSONObject" for a non-JSON reply; unmatched messages are shown
                // unchanged.
                if (errorMessage.startsWith("Value")) {
                    errorMessage = "Server Not Response, Please Contact Administrator";
                } else if (errorMessage.startsWith("Unable")) {
                    errorMessage = "May be internet connection cannot be established";
                } else if (errorMessage.startsWith("Connect")) {
                    errorMessage = "May be internet connection cannot be established" +
                            "\nPlease Retry";
                }
                return false;
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ignored) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                // Cleared first, on the main thread, so that a new attempt is allowed whatever
                // happens below.
                loginTask = null;
                showProgress(false);
                // On success the extras carry the email returned by the server, not the one typed.
                if (success) {
                    TextView loginMessage = findViewById(R.id.message);
                    loginMessage.setText("Log in success");
                    loginMessage.setVisibility(View.VISIBLE);
                    Intent logIntent = new Intent(getApplicationContext(), MainActivityOnline.class);
                    logIntent.putExtra("email", loggedEmail);
                    logIntent.putExtra("name", userName);
                    logIntent.putExtra("pass", password);


                    startActivity(logIntent);
                    // The message is hidden right after startActivity; this activity is not
                    // finished, so Back returns to the form.
                    loginMessage.setVisibility(View.GONE);

                } else if (resultCode.equals("incorrect")) {
                    passwordView.setError(getString(R.string.error_incorrect_password));
                    passwordView.requestFocus();
                } else if (resultCode.equals("notRegister")) {
                    emailView.setError("Is Not Register Yet");
                    emailView.requestFocus();
                } else if (resultCode.equals("unverified")) {
                    // The email is stored before Verify opens, so the next launch pre-fills it.
                    prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("email", loggedEmail);
                    prefsEditor.apply();
                    TextView loginMessage = findViewById(R.id.message);
                    loginMessage.setText("Log in success");
                    loginMessage.setVisibility(View.VISIBLE);
                    Intent logIntent = new Intent(getApplicationContext(), Verify.class);
                    logIntent.putExtra("email", loggedEmail);
                    startActivity(logIntent);
                } else {
                    // Reached for "noInternet" and for any result code not handled above;
                    // errorMessage is still "" unless an exception set it.
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                }

            } catch (Exception ignored) {
            }
        }

        @Override
        protected void onCancelled() {
            // Clearing loginTask and restoring the form lets the user try again after a cancelled
            // task.
            loginTask = null;
            showProgress(false);
        }
    }

    private String readStream(InputStream is) {
        // The "\A" delimiter makes the whole stream one token; an empty stream returns "", which
        // then fails JSON parsing in the caller.
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
