/*
 * Shows a confirmation dialog for deleting one wallet record and, on confirm, deletes it either
 * locally or with a server request. One shared instance is reused. show2 stores the login details,
 * callback target and list position in fields, builds the dialog and wires its buttons. The
 * offline path adjusts BalanceDatabase balances and deletes the row at once. The online path runs
 * DeleteTask, which posts a JSON delete request in the background and then, on the main thread,
 * clears a stored preference and reports back. A successful delete on either path calls the
 * context's onPositive with the list position.
 */
package com.hm.soft.mywallet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.text.DecimalFormat;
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

public class DeleteDialog implements DialogActionListener {

    private final static String[] accountPairs = {
            "foo@example.com:hello",
            "bar@example.com:world"
    };
    public static DeleteDialog instance;
    public DialogActionListener listener;
    Dialog dialog;
    BalanceDatabase database;
    TextView yesButton;
    TextView noButton;
    SharedPreferences prefs;
    private Context context;
    String userEmail;
    String uniqueId, newUserFlag;
    DecimalFormat twoDigitFormat = new DecimalFormat("00");
    String amount, recordType;
    private int pendingPosition;
    private DeleteTask deleteTask = null;

    /**
     * The instance is created lazily with an unsynchronized check, and fields set by an earlier
     * show2 call stay until the next call overwrites them.
     */
    public static DeleteDialog getInstance() {
        if (instance == null)
            instance = new DeleteDialog();
        return instance;
    }

    /**
     * The context must also implement DialogActionListener because it is cast to one to receive
     * the result. Any exception, including a failed cast, is swallowed by the empty catch below,
     * and if it happens before show() no dialog appears.
     */
    public void show2(final String amount, String recordType, final int recordId, String category, String transType, final Context context, final int position,
                      String positiveText, String negativeText, final boolean online) {
        try {

            prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
            userEmail = prefs.getString("email", "");
            // unique_id and new_user fall back to the field's current value, so a missing key
            // keeps what an earlier call loaded, or null on the first call.
            uniqueId = prefs.getString("unique_id", uniqueId);
            newUserFlag = prefs.getString("new_user", newUserFlag);
            this.amount = amount;
            this.recordType = recordType;
            listener = (DialogActionListener) context;
            pendingPosition = position;
            this.context = context;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.custom_dialog_delete);
            dialog.setCancelable(true);
            dialog.show();
            // The database helper is built from the dialog's context only after the dialog is
            // shown.
            database = new BalanceDatabase(dialog.getContext());
            yesButton = (TextView) dialog.findViewById(R.id.yes);
            noButton = (TextView) dialog.findViewById(R.id.no);
            yesButton.setText(positiveText);
            noButton.setText(negativeText);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (online) {
                        // Delete the record on the server
                        deleteTask = new DeleteTask(userEmail, String.valueOf(recordId), amount, position, recordType);
                        // The task runs off the main thread; the dialog stays open until
                        // onPostExecute dismisses it.
                        deleteTask.execute((Void) null);
                    } else {
                        // Balances are adjusted from the passed-in amount, recordType and transType, not read
                        // from the stored row, before the row is deleted.
                        database.adjustDailyBalance(amount, recordType, transType);
                        database.adjustTotalBalance(amount, transType);
                        Toast.makeText(dialog.getContext(), "Delete Successful", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        // The row is deleted only after both balances are adjusted and the dialog
                        // is dismissed, and the callback then receives the list position.
                        database.deleteContact(recordId);
                        listener.onPositive(dialog, position);
                    }

                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * The "\A" delimiter matches only at the start of input, so next() returns the whole stream as
     * one token; an empty stream yields "".
     */
    private String readStream(InputStream is) {
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Left empty: results go to the listener field, which is the context, not to this object.
     */
    @Override
    public void onPositive(DialogInterface dialog, int position) {

    }

    @Override
    public void onNegative(DialogInterface dialog, int position) {

    }

    /**
     * Sends the delete to the server, then updates the UI on the main thread from the Boolean
     * result; true only for a "success" reply or for a null response.
     */
    public class DeleteTask extends AsyncTask<Void, Void, Boolean> {
        private final String email;
        private final String recordId;
        private final String amount;

        private String prefKey;
        private String newUserFlag;

        DeleteTask(String email, String recordId, String amount, int position, String prefKey) {
            this.email = email;
            this.recordId = recordId;
            this.amount = amount;
            // This writes the outer pendingPosition, not a task field, so onPostExecute reports
            // whatever position the dialog holds when the task ends.
            pendingPosition = position;
            this.prefKey = prefKey;
            this.newUserFlag = DeleteDialog.this.newUserFlag;
        }


        @Override
        protected Boolean doInBackground(Void... params) {

            HttpClient client = new DefaultHttpClient();
            // Only the connection timeout is set here, at 10 s.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
            JSONObject obj = new JSONObject();
            JSONObject objectUser = new JSONObject();
            HttpPost post;
            try {
                // Reads the outer field, not the copy made in the constructor; "1" selects the
                // first endpoint and adds user_id from uniqueId, and any other value uses the
                // second endpoint without it.
                if (DeleteDialog.this.newUserFlag.equals("1")) {
                    post = new HttpPost("https://service.example/api_v4/");
                    objectUser.put("user_id", uniqueId);
                } else {
                    post = new HttpPost("https://service.example/apinew/");
                }
                objectUser.put("email", email);
                objectUser.put("id", recordId);
                objectUser.put("amount", amount);
                // Body shape: {"operation":"delete","user":{"email":...,"id":...,"amount":...}},
                // with "user_id" also inside "user" when the flag is "1".
                obj.put("operation", "delete");
                obj.put("user", objectUser);
                StringEntity se = new StringEntity(obj.toString());
                se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                // The entity actually sent is this UTF-8 string.
                post.setEntity(new StringEntity(obj.toString(), HTTP.UTF_8));
                // The app's package name is sent as the User-Agent.
                post.setHeader("User-Agent", String.valueOf(dialog.getContext().getApplicationContext().getPackageName()));
                HttpResponse response = client.execute(post);
                if (response != null) {
                    InputStream in = response.getEntity().getContent(); //Get the data in the entity
                    String out = readStream(in);
                    // A body that is not JSON or has no "result" key throws, and the catch returns
                    // false.
                    if (new JSONObject(out).getString("result").equals("success"))
                        return true;
                    else
                        return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // This is reached only when execute returned null; the task then waits 2 s and reports
            // success.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing the reference lets a later confirm start a new task.
            deleteTask = null;
            if (success) {
                // Clear the stored entry for this record
                SharedPreferences prefs = dialog.getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // prefKey is the recordType passed to show2; its entry in the "data" preferences
                // is set to the empty string, not removed.
                editor.putString(prefKey, "");
                editor.apply();
                Toast.makeText(dialog.getContext(), "Delete Success", Toast.LENGTH_SHORT).show();
                // Here the callback runs before dismiss, the reverse of the offline path.
                listener.onPositive(dialog, pendingPosition);
                dialog.dismiss();
            } else {
                Toast.makeText(dialog.getContext(), "Delete Failed", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task only drops the reference, with no toast and no dismiss.
            deleteTask = null;
        }
    }
}
