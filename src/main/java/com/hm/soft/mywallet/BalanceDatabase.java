/*
 * Keeps a wallet's entries and running balances in a local SQLite database with three tables:
 * contacts holds one row per entry, allballence holds one totals row per date key in tdate, and
 * alltotalballence holds a single all-time totals row with id 1. Each totals row stores three
 * decimal strings in ac, ad and tc, which the arithmetic treats as till, debit and credit.
 * updateTotalBalance and updateDailyBalance create or grow those rows from a new entry. The adjust
 * methods later move an amount in or out of them by a '+' or '-' sign, and the get methods read
 * single columns back as strings. Every read-modify-write parses the stored text with
 * Double.parseDouble, computes in double, formats with df and writes through one of the
 * update...By methods; most public methods swallow exceptions, so a bad number leaves the row
 * unchanged and readers return a default.
 */
package com.hm.soft.mywallet;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * As a SQLiteOpenHelper subclass, the database file is opened lazily on the first
 * getReadableDatabase or getWritableDatabase call, and onCreate runs once, only when the file does
 * not exist yet.
 */
public class BalanceDatabase extends SQLiteOpenHelper {
    
    /**
     * Pattern "00" pads an integer to at least two digits, so 7 formats as "07" and 12 stays "12".
     */
    DecimalFormat twoDigitFormat = new DecimalFormat("00");
    /**
     * Formats every stored amount with up to ten fraction digits, no trailing zeros and no
     * grouping separator, so 70.0 becomes "70", 1234567.0 becomes "1234567" and 0.1 + 0.2 becomes
     * "0.3"; these strings are what later parseDouble calls read back.
     */
    private DecimalFormat df = new DecimalFormat("#.##########");
    /**
     * Opens the database under this fixed name with the default cursor factory at schema version
     * 1; SQLiteOpenHelper calls onUpgrade only when this number is raised above the version stored
     * in the file.
     */
    public BalanceDatabase(Context context) {
        super(context, ".delete.dataManager", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except id is TEXT, so amounts live as strings and are parsed whenever they
        // feed arithmetic. id INTEGER PRIMARY KEY is the SQLite rowid, so inserts that omit it get
        // the next free id. Cursor indexes used below follow this order: id 0, date 1, category 2,
        // amount 3, cd_type 4, balance_type 5, by_month 6, by_day 7.
        db.execSQL("CREATE TABLE contacts(id INTEGER PRIMARY KEY,date TEXT,category TEXT,amount TEXT,cd_type TEXT,balance_type TEXT,by_month TEXT,by_day TEXT)");
        // One totals row per tdate key, with ac, ad and tc at cursor indexes 1, 2 and 3 and tdate
        // at 4.
        db.execSQL("CREATE TABLE allballence(id INTEGER PRIMARY KEY,ac TEXT,ad TEXT,tc TEXT,tdate TEXT)");
        // Same ac, ad, tc layout without a date; the code here only ever reads and updates the row
        // whose id is 1.
        db.execSQL("CREATE TABLE alltotalballence(id INTEGER PRIMARY KEY,ac TEXT,ad TEXT,tc TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS contacts");
        onCreate(db);
    }

    /**
     * Inserts one contacts row with the getters stored crosswise to the column names (getTitle
     * into date, getAmount into category, getDate into amount and so on). getAllContacts and
     * getContactsByMonth read them back through the matching setters, so each value returns to the
     * same QueryItem property. by_day receives getAccount.
     */
    public void addContact(QueryItem contact) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("date", contact.getTitle());
            values.put("category", contact.getAmount());
            values.put("amount", contact.getDate());
            values.put("cd_type", contact.getType());
            values.put("balance_type", contact.getNote());
            values.put("by_month", contact.getCategory());
            values.put("by_day", contact.getAccount());
            db.insert("contacts", null, values);
            // This closes the helper's shared database object; the next get...Database call
            // reopens it.
            db.close();
        } catch (Exception e) {
        }
    }

    /**
     * Folds one entry into all-time totals row 1: subtitle is added to till and credit, remark is
     * added to debit and taken off till. If the row does not exist yet it is inserted; in an empty
     * table SQLite assigns that first row rowid 1, so the id-1 lookups here and in the adjust
     * methods find it afterwards.
     */
    public void updateTotalBalance(QueryItem contact) {
        try {
            String selectQuery = "SELECT * FROM " + "alltotalballence" + " WHERE " + "id" + " like '" + "1" + "'";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            List<QueryItem> contactList = new ArrayList<>();
            // Copies id, ac, ad and tc of each matching row into QueryItem id, subtitle, remark
            // and extra; only the first copy is used below.
            if (cursor.moveToFirst()) {
                do {
                    QueryItem contact2 = new QueryItem();
                    contact2.setId(Integer.parseInt(cursor.getString(0)));
                    contact2.setSubtitle(cursor.getString(1));
                    contact2.setRemark(cursor.getString(2));
                    contact2.setExtra(cursor.getString(3));
                    contactList.add(contact2);
                } while (cursor.moveToNext());
            }
            cursor.close();
            if (contactList.isEmpty()) {
                db = this.getReadableDatabase();
                ContentValues values = new ContentValues();
                // First row: ac is subtitle minus remark, while ad and tc take remark and extra as
                // given. With subtitle "100", remark "30" and extra "100" this stores ac "70", ad
                // "30", tc "100".
                values.put("ac", String.valueOf(df.format(Double.parseDouble(contact.subtitle) - Double.parseDouble(contact.remark))));
                values.put("ad", contact.getRemark());
                values.put("tc", contact.getExtra());
                db.insert("alltotalballence", null, values);
                db.close();
            } else {

                QueryItem queryItem = contactList.get(0);
                double currentTill = Double.parseDouble(queryItem.subtitle);
                double newAmountTill = Double.parseDouble(contact.subtitle);
                double currentDebit = Double.parseDouble(queryItem.remark);
                double newDebit = Double.parseDouble(contact.remark);
                double currentCredit = Double.parseDouble(queryItem.extra);

                // Existing ac 70, ad 30, tc 100 plus an entry with subtitle 50 and remark 20 gives
                // till 70 + 50 - 20 = 100, debit 30 + 20 = 50 and credit 100 + 50 = 150.
                String updatedTill = String.valueOf(df.format(currentTill + newAmountTill - newDebit));
                String updatedDebit = String.valueOf(df.format(currentDebit + newDebit));
                String updatedCredit = String.valueOf(df.format(currentCredit + newAmountTill));


                // If any parseDouble above throws, this write is never reached and the stored
                // totals stay as they were.
                updateTotalById(new QueryItem(updatedTill, updatedDebit, updatedCredit, contact.tag), 1);
            }
        } catch (Exception ea) {

        }

    }

    /**
     * Moves amount in or out of totals row 1 by the sign in transtype without adding an entry: '-'
     * puts amount back into till and takes it off debit, '+' takes it off till and off credit with
     * debit unchanged. Nothing is written when row 1 is missing.
     */
    public void adjustTotalBalance(String amount, String transtype) {
        try {
            String selectQuery = "SELECT * FROM " + "alltotalballence" + " WHERE " + "id" + " like '" + "1" + "'";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            List<QueryItem> contactList = new ArrayList<>();
            double updatedTill = 0.0;
            double updatedDebit = 0.0;
            double updatedCredit = 0.0;
            if (cursor.moveToFirst()) {
                do {
                    QueryItem contact2 = new QueryItem();
                    contact2.setId(Integer.parseInt(cursor.getString(0)));
                    contact2.setSubtitle(cursor.getString(1));
                    contact2.setRemark(cursor.getString(2));
                    contact2.setExtra(cursor.getString(3));
                    contactList.add(contact2);
                } while (cursor.moveToNext());
            }
            cursor.close();
            if (!contactList.isEmpty()) {
                QueryItem queryItem = contactList.get(0);
                double currentTill = Double.parseDouble(queryItem.subtitle);
                double newAmountTill = Double.parseDouble(amount);
                double currentDebit = Double.parseDouble(queryItem.remark);
                // newDebit is always 0, so the '+' branch writes debit back unchanged.
                double newDebit = Double.parseDouble("00");
                double currentCredit = Double.parseDouble(queryItem.extra);

                // With till 100, debit 50, credit 150 and amount 20, '-' gives 120, 30, 150 and
                // '+' gives 80, 50, 130.
                if (transtype.equals("-")) {
                    updatedTill = currentTill + newAmountTill;
                    updatedDebit = currentDebit - newAmountTill;
                    updatedCredit = currentCredit;
                }
                if (transtype.equals("+")) {
                    updatedTill = currentTill - newAmountTill;
                    updatedDebit = newDebit + currentDebit;
                    updatedCredit = currentCredit - newAmountTill;
                }
                // When transtype is neither '+' nor '-', both branches are skipped and the three
                // 0.0 initial values are written, so the row becomes "0", "0", "0".
                String updatedBal = String.valueOf(df.format(updatedTill));
                String updatedDeb = String.valueOf(df.format(updatedDebit));
                String updatedCred = String.valueOf(df.format(updatedCredit));
               updateTotalById(new QueryItem(updatedBal, updatedDeb, updatedCred, ""),1);
            }
        } catch (Exception ea) {

        }

    }

    /**
     * Shifts till and credit together by amount with debit fixed: '+' adds amount to both, '-'
     * subtracts it from both. Till 100, credit 150, amount 20 gives 120 and 170 for '+', 80 and
     * 130 for '-'. Any other transtype writes zeros as in adjustTotalBalance.
     */
    public void adjustTotalTransfer(String amount, String transtype) {
        try {
            String selectQuery = "SELECT * FROM " + "alltotalballence" + " WHERE " + "id" + " like '" + "1" + "'";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            List<QueryItem> contactList = new ArrayList<>();
            double updatedTill = 0.0;
            double updatedDebit = 0.0;
            double updatedCredit = 0.0;
            if (cursor.moveToFirst()) {
                do {
                    QueryItem contact2 = new QueryItem();
                    contact2.setId(Integer.parseInt(cursor.getString(0)));
                    contact2.setSubtitle(cursor.getString(1));
                    contact2.setRemark(cursor.getString(2));
                    contact2.setExtra(cursor.getString(3));
                    contactList.add(contact2);
                } while (cursor.moveToNext());
            }
            cursor.close();
            if (!contactList.isEmpty()) {
                QueryItem queryItem = contactList.get(0);
                double currentTill = Double.parseDouble(queryItem.subtitle);
                double newAmountTill = Double.parseDouble(amount);
                double currentDebit = Double.parseDouble(queryItem.remark);
                double newDebit = Double.parseDouble("00");
                double currentCredit = Double.parseDouble(queryItem.extra);

                if (transtype.equals("+")) {
                    updatedTill = currentTill + newAmountTill;
                    updatedCredit = currentCredit + newAmountTill;
                    updatedDebit = currentDebit;
                }
                if (transtype.equals("-")) {
                    updatedTill = currentTill - newAmountTill;
                    updatedCredit = currentCredit - newAmountTill;
                    updatedDebit = currentDebit;
                }
                String updatedBal = String.valueOf(df.format(updatedTill));
                String updatedDeb = String.valueOf(df.format(updatedDebit));
                String updatedCred = String.valueOf(df.format(updatedCredit));
                updateTotalById(new QueryItem(updatedBal, updatedDeb, updatedCred, ""),1);
            }
        } catch (Exception ea) {

        }

    }

    /**
     * Moves amount between till and debit with credit fixed: '+' takes it off till and adds it to
     * debit, '-' does the reverse. Till 100, debit 50, amount 20 gives 80 and 70 for '+', 120 and
     * 30 for '-'.
     */
    public void adjustTotalCredit(String amount, String transtype) {
        try {
            String selectQuery = "SELECT * FROM " + "alltotalballence" + " WHERE " + "id" + " like '" + "1" + "'";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            List<QueryItem> contactList = new ArrayList<>();
            double updatedTill = 0.0;
            double updatedDebit = 0.0;
            double updatedCredit = 0.0;
            if (cursor.moveToFirst()) {
                do {
                    QueryItem contact2 = new QueryItem();
                    contact2.setId(Integer.parseInt(cursor.getString(0)));
                    contact2.setSubtitle(cursor.getString(1));
                    contact2.setRemark(cursor.getString(2));
                    contact2.setExtra(cursor.getString(3));
                    contactList.add(contact2);
                } while (cursor.moveToNext());
            }
            cursor.close();
            if (!contactList.isEmpty()) {
                QueryItem queryItem = contactList.get(0);
                double currentTill = Double.parseDouble(queryItem.subtitle);
                double newAmountTill = Double.parseDouble(amount);
                double currentDebit = Double.parseDouble(queryItem.remark);
                double newDebit = Double.parseDouble("00");
                double currentCredit = Double.parseDouble(queryItem.extra);

                if (transtype.equals("+")) {
                    updatedTill = currentTill - newAmountTill;
                    updatedDebit = currentDebit + newAmountTill;
                    updatedCredit = currentCredit;
                }
                if (transtype.equals("-")) {
                    updatedTill = currentTill + newAmountTill;
                    updatedDebit = currentDebit - newAmountTill;
                    updatedCredit = currentCredit;
                }
                String updatedBal = String.valueOf(df.format(updatedTill));
                String updatedDeb = String.valueOf(df.format(updatedDebit));
                String updatedCred = String.valueOf(df.format(updatedCredit));
                updateTotalById(new QueryItem(updatedBal, updatedDeb, updatedCred, ""),1);
            }
        } catch (Exception ea) {

        }

    }

    /**
     * Same fold as updateTotalBalance, applied to the allballence row whose tdate matches
     * contact.tag, inserting a row keyed by that tag when none matches. This is the only method
     * that creates daily rows, so the adjustDaily methods and getDaily readers find nothing for a
     * key that has never passed through here.
     */
    public void updateDailyBalance(QueryItem contact) {
        try {
            // LIKE with a bound argument is case-insensitive for ASCII letters and treats % and _
            // in the key as wildcards, so such a key can match other dates' rows.
            String selectQuery = "SELECT * FROM " + "allballence" + " WHERE " + "tdate" + " like ?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(contact.tag)});
            List<QueryItem> contactList = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    QueryItem contact2 = new QueryItem();
                    contact2.setId(Integer.parseInt(cursor.getString(0)));
                    contact2.setSubtitle(cursor.getString(1));
                    contact2.setRemark(cursor.getString(2));
                    contact2.setExtra(cursor.getString(3));
                    contactList.add(contact2);
                } while (cursor.moveToNext());
            }
            cursor.close();
            if (contactList.isEmpty()) {
                db = this.getReadableDatabase();
                ContentValues values = new ContentValues();
                // A new daily row starts the same way as the totals row: ac is subtitle minus
                // remark.
                values.put("ac", String.valueOf(df.format(Double.parseDouble(contact.subtitle) - Double.parseDouble(contact.remark))));
                values.put("ad", contact.getRemark());
                values.put("tc", contact.getExtra());
                values.put("tdate", contact.getTag());
                db.insert("allballence", null, values);
                db.close();
            } else {

                QueryItem queryItem = contactList.get(0);
                double currentTill = Double.parseDouble(queryItem.subtitle);
                double newAmountTill = Double.parseDouble(contact.subtitle);
                double currentDebit = Double.parseDouble(queryItem.remark);
                double newDebit = Double.parseDouble(contact.remark);
                double currentCredit = Double.parseDouble(queryItem.extra);

                // Till grows by subtitle minus remark, debit by remark and credit by subtitle,
                // exactly as in the totals fold.
                String updatedTill = String.valueOf(df.format(currentTill + newAmountTill - newDebit));
                String updatedDebit = String.valueOf(df.format(currentDebit + newDebit));
                String updatedCredit = String.valueOf(df.format(currentCredit + newAmountTill));


                // updateDailyById matches tdate exactly with =, while the lookup above used LIKE.
                updateDailyById(new QueryItem(updatedTill, updatedDebit, updatedCredit, contact.tag), contact.tag);
            }
        } catch (Exception ea) {

        }

    }

    /**
     * Daily counterpart of adjustTotalBalance for the row keyed by date: '-' adds amount to till
     * and takes it off debit, '+' takes it off till and credit. Does nothing when no row matches.
     */
    public void adjustDailyBalance(String amount, String date, String transtype) {
        String selectQuery = "";
        try {
            selectQuery = "SELECT * FROM " + "allballence" + " WHERE " + "tdate" + " like ?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(date)});
            List<QueryItem> contactList = new ArrayList<>();
            double updatedTill = 0.0;
            double updatedDebit = 0.0;
            double updatedCredit = 0.0;
            if (cursor.moveToFirst()) {
                do {
                    QueryItem contact2 = new QueryItem();
                    contact2.setId(Integer.parseInt(cursor.getString(0)));
                    contact2.setSubtitle(cursor.getString(1));
                    contact2.setRemark(cursor.getString(2));
                    contact2.setExtra(cursor.getString(3));
                    contactList.add(contact2);
                } while (cursor.moveToNext());
            }
            cursor.close();
            if (!contactList.isEmpty()) {
                QueryItem queryItem = contactList.get(0);

                double currentTill = Double.parseDouble(queryItem.subtitle);
                double newAmountTill = Double.parseDouble(amount);
                double currentDebit = Double.parseDouble(queryItem.remark);
                double currentCredit = Double.parseDouble(queryItem.extra);

                // Till 40, debit 10, credit 50, amount 5: '-' gives 45, 5, 50 and '+' gives 35,
                // 10, 45.
                if (transtype.equals("-")) {
                    updatedTill = currentTill + newAmountTill;
                    updatedDebit = currentDebit - newAmountTill;
                    updatedCredit = currentCredit;
                }
                if (transtype.equals("+")) {
                    updatedTill = currentTill - newAmountTill;
                    updatedDebit = currentDebit;
                    updatedCredit = currentCredit - newAmountTill;
                }
                String updatedBal = String.valueOf(df.format(updatedTill));
                String updatedDeb = String.valueOf(df.format(updatedDebit));
                String updatedCred = String.valueOf(df.format(updatedCredit));

                // Any transtype other than '+' or '-' writes "0" into all three columns of the
                // day's row.
                updateDailyByDate(new QueryItem(updatedBal, updatedDeb, updatedCred, date), date);
            }
        } catch (Exception x) {

        }

    }

    /**
     * Daily counterpart of adjustTotalTransfer: till and credit move together by amount, up for
     * '+' and down for '-', with debit unchanged.
     */
    public void adjustDailyTransfer(String amount, String date, String transtype) {
        String selectQuery = "";
        try {
            selectQuery = "SELECT * FROM " + "allballence" + " WHERE " + "tdate" + " like ?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(date)});
            List<QueryItem> contactList = new ArrayList<>();
            double updatedTill = 0.0;
            double updatedDebit = 0.0;
            double updatedCredit = 0.0;
            if (cursor.moveToFirst()) {
                do {
                    QueryItem contact2 = new QueryItem();
                    contact2.setId(Integer.parseInt(cursor.getString(0)));
                    contact2.setSubtitle(cursor.getString(1));
                    contact2.setRemark(cursor.getString(2));
                    contact2.setExtra(cursor.getString(3));
                    contactList.add(contact2);
                } while (cursor.moveToNext());
            }
            cursor.close();
            if (!contactList.isEmpty()) {
                QueryItem queryItem = contactList.get(0);
                double currentTill = Double.parseDouble(queryItem.subtitle);
                double newAmountTill = Double.parseDouble(amount);
                double currentDebit = Double.parseDouble(queryItem.remark);
                double currentCredit = Double.parseDouble(queryItem.extra);

                // Till 40, credit 50, amount 5: '-' gives 35 and 45, '+' gives 45 and 55.
                if (transtype.equals("-")) {
                    updatedTill = currentTill - newAmountTill;
                    updatedDebit = currentDebit;
                    updatedCredit = currentCredit - newAmountTill;
                }
                if (transtype.equals("+")) {
                    updatedTill = currentTill + newAmountTill;
                    updatedDebit = currentDebit;
                    updatedCredit = currentCredit + newAmountTill;
                }
                String updatedBal = String.valueOf(df.format(updatedTill));
                String updatedDeb = String.valueOf(df.format(updatedDebit));
                String updatedCred = String.valueOf(df.format(updatedCredit));

                updateDailyByDate(new QueryItem(updatedBal, updatedDeb, updatedCred, date), date);
            }
        } catch (Exception x) {

        }

    }

    /**
     * Daily counterpart of adjustTotalCredit: '+' moves amount from till to debit and '-' moves it
     * back, with credit unchanged.
     */
    public void adjustDailyCredit(String amount, String date, String transtype) {
        String selectQuery = "";
        try {
            selectQuery = "SELECT * FROM " + "allballence" + " WHERE " + "tdate" + " like ?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(date)});
            List<QueryItem> contactList = new ArrayList<>();
            double updatedTill = 0.0;
            double updatedDebit = 0.0;
            double updatedCredit = 0.0;
            if (cursor.moveToFirst()) {
                do {
                    QueryItem contact2 = new QueryItem();
                    contact2.setId(Integer.parseInt(cursor.getString(0)));
                    contact2.setSubtitle(cursor.getString(1));
                    contact2.setRemark(cursor.getString(2));
                    contact2.setExtra(cursor.getString(3));
                    contactList.add(contact2);
                } while (cursor.moveToNext());
            }
            cursor.close();
            if (!contactList.isEmpty()) {
                QueryItem queryItem = contactList.get(0);

                double currentTill = Double.parseDouble(queryItem.subtitle);
                double newAmountTill = Double.parseDouble(amount);
                double currentDebit = Double.parseDouble(queryItem.remark);
                double currentCredit = Double.parseDouble(queryItem.extra);

                // Till 40, debit 10, amount 5: '-' gives 45 and 5, '+' gives 35 and 15.
                if (transtype.equals("-")) {
                    updatedTill = currentTill + newAmountTill;
                    updatedDebit = currentDebit - newAmountTill;
                    updatedCredit = currentCredit;
                }
                if (transtype.equals("+")) {
                    updatedTill = currentTill - newAmountTill;
                    updatedDebit = currentDebit + newAmountTill;
                    updatedCredit = currentCredit;
                }
                String updatedBal = String.valueOf(df.format(updatedTill));
                String updatedDeb = String.valueOf(df.format(updatedDebit));
                String updatedCred = String.valueOf(df.format(updatedCredit));

                updateDailyByDate(new QueryItem(updatedBal, updatedDeb, updatedCred, date), date);
            }
        } catch (Exception x) {

        }

    }

    /**
     * Rewrites the first three stored fields of an existing contacts row. The lookup only decides
     * whether a row with this id exists; if none does, nothing is written. The three strings go
     * through the three-argument QueryItem constructor into updateContactById, which stores
     * getTitle, getAmount and getDate in the date, category and amount columns.
     */
    public void addContactRecord(String title, String amount, String curAmount, String tag, int id) {
        try {
            String selectQuery = "SELECT * FROM " + "contacts" + " WHERE " + "id" + " like '" + id + "'";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            List<QueryItem> contactList = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    QueryItem contact2 = new QueryItem();
                    contact2.setId(Integer.parseInt(cursor.getString(0)));
                    contact2.setSubtitle(cursor.getString(1));
                    contact2.setRemark(cursor.getString(2));
                    contact2.setExtra(cursor.getString(3));
                    contactList.add(contact2);
                } while (cursor.moveToNext());
            }
            cursor.close();
            if (!contactList.isEmpty()) {

                QueryItem queryItem = contactList.get(0);

                double currentTill = 0.0;

                double newAmountTill = 0.0;

                double currentDebit = 0.0;

                double newDebit = 0.0;

                double currentCredit = 0.0;

                String updatedTill = String.valueOf(df.format(currentTill));

                String updatedDebit = String.valueOf(df.format(currentDebit));

                String updatedCredit = String.valueOf(df.format(currentCredit));

                updateContactById(new QueryItem(title, amount, curAmount), String.valueOf(id));
            }
        } catch (Exception ea) {

        }

    }

    /**
     * Returns the ac column of the allballence row matching date, the same figure the daily fold
     * and adjust methods treat as till, or "0" when no row matches or the query fails.
     */
    public String getDailyCredit(String date) {
        String amt = "0";
        String selectQuery = "";
        try {
            selectQuery = "SELECT * FROM " + "allballence" + " WHERE " + "tdate" + " like ?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(date)});
            List<QueryItem> contactList = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    QueryItem contact2 = new QueryItem();
                    contact2.setId(Integer.parseInt(cursor.getString(0)));
                    contact2.setSubtitle(cursor.getString(1));
                    // amt is reassigned on every matching row, so with several matches the last
                    // one read is returned.
                    amt = cursor.getString(1);
                    contact2.setRemark(cursor.getString(2));
                    contactList.add(contact2);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception x) {

        }
        return amt;
    }

    /**
     * Returns ac of totals row 1 re-formatted through df, so a stored "70.50" comes back as
     * "70.5". "0" is returned when the row is missing or ac does not parse, because the assignment
     * comes after the parse.
     */
    public String getTotalBalance() {
        String amt = "0";
        try {
            String selectQuery = "SELECT * FROM " + "alltotalballence" + " WHERE " + "id" + " like '" + "1" + "'";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            List<QueryItem> contactList = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    QueryItem contact2 = new QueryItem();
                    contact2.setId(Integer.parseInt(cursor.getString(0)));
                    contact2.setSubtitle(cursor.getString(1));
                    double updatedTill = Double.parseDouble(cursor.getString(1));
                    contact2.setRemark(cursor.getString(2));
                    contactList.add(contact2);
                    amt = String.valueOf(df.format(updatedTill));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception x) {

        }
        return amt;
    }

    /**
     * Returns ad of totals row 1 exactly as stored, with no re-formatting, or "0" when there is no
     * such row.
     */
    public String getTotalDebit() {
        String amt = "0";
        try {
            String selectQuery = "SELECT * FROM " + "alltotalballence" + " WHERE " + "id" + " like '" + "1" + "'";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            List<QueryItem> contactList = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    QueryItem contact2 = new QueryItem();
                    contact2.setId(Integer.parseInt(cursor.getString(0)));
                    contact2.setSubtitle(cursor.getString(1));
                    amt = cursor.getString(2);
                    contact2.setRemark(cursor.getString(2));
                    contactList.add(contact2);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception x) {

        }
        return amt;
    }

    /**
     * Returns the ad column of the matching daily row as stored, or "0" when none matches; with
     * several matches the last one wins.
     */
    public String getDailyDebit(String date) {
        String amt = "0";
        String selectQuery = "";
        try {
            selectQuery = "SELECT * FROM " + "allballence" + " WHERE " + "tdate" + " like ?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(date)});
            List<QueryItem> contactList = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    QueryItem contact2 = new QueryItem();
                    contact2.setId(Integer.parseInt(cursor.getString(0)));
                    contact2.setSubtitle(cursor.getString(1));
                    amt = cursor.getString(2);
                    contact2.setRemark(cursor.getString(2));
                    contactList.add(contact2);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception x) {

        }
        return amt;
    }

    /**
     * Returns the tc column of the matching daily row, the figure the daily methods treat as
     * credit, or "0" when none matches.
     */
    public String getDailyTotal(String date) {
        String amt = "0";
        String selectQuery = "";
        try {
            selectQuery = "SELECT * FROM " + "allballence" + " WHERE " + "tdate" + " like ?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(date)});
            List<QueryItem> contactList = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    QueryItem contact2 = new QueryItem();
                    contact2.setId(Integer.parseInt(cursor.getString(0)));
                    contact2.setSubtitle(cursor.getString(1));
                    amt = cursor.getString(3);
                    contact2.setRemark(cursor.getString(2));
                    contactList.add(contact2);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception x) {

        }
        return amt;
    }

    /**
     * Reads every contacts row in table order, mapping columns 1 to 6 back through the setters
     * that mirror addContact; by_day at index 7 is not read. An exception part-way returns the
     * rows gathered so far.
     */
    public List<QueryItem> getAllContacts() {
        List<QueryItem> contactList = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM contacts";

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    QueryItem contact = new QueryItem();
                    // getString renders the INTEGER id as digits, so parseInt gets plain decimal
                    // text.
                    contact.setId(Integer.parseInt(cursor.getString(0)));
                    contact.setTitle(cursor.getString(1));
                    contact.setAmount(cursor.getString(2));
                    contact.setDate(cursor.getString(3));
                    contact.setType(cursor.getString(4));
                    contact.setNote(cursor.getString(5));
                    contact.setCategory(cursor.getString(6));
                    contactList.add(contact);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {

        }
        return contactList;
    }

    /**
     * Turns each allballence tdate into a display label by reading it as MMyyyy and writing it as
     * MMMM yyyy, a full month name in the device locale followed by the year. There is one label
     * per row in table order, so the list lines up index for index with getMonthKeys. A tdate that
     * fails to parse yields an empty string.
     */
    public List<String> getAllMonths() {
        List<String> months = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM allballence";
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    months.add(formatDate("MMyyyy", "MMMM yyyy", cursor.getString(4)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {

        }
        return months;
    }

    /**
     * Returns raw tdate strings from allballence in the same row order as getAllMonths, so a label
     * picked from that list maps to the key at the same index.
     */
    public List<String> getMonthKeys() {
        List<String> monthKeys = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM allballence";
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    String date = formatDate("MMyyyy", "MMMM yyyy", cursor.getString(4));
                    // Stores the raw key, not the formatted label, so each entry can be passed
                    // straight back as a date argument to the daily methods.
                    monthKeys.add(cursor.getString(4));

                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {

        }
        return monthKeys;
    }

    private static void logError(String mainString, String logString) {

    }

    /**
     * Parses date with currentFormat and renders it with expectedFormat, both in the default
     * locale; a ParseException yields an empty string. Both formatters are created per call, so no
     * SimpleDateFormat is shared between callers.
     */
    public static String formatDate(String currentFormat, String expectedFormat, String date) {
        try {
            SimpleDateFormat currentFmt = new SimpleDateFormat(currentFormat, Locale.getDefault());
            SimpleDateFormat expectedFmt = new SimpleDateFormat(expectedFormat, Locale.getDefault());
            String formatted = expectedFmt.format(currentFmt.parse(date));

            return formatted;

        } catch (ParseException e) {
            logError("ContentValues", "ParseException - dateFormat");
            return "";
        }
    }

    /**
     * Returns contacts rows whose by_month column matches month under LIKE. That column is filled
     * from getCategory in addContact, and the column-to-setter mapping is the same as in
     * getAllContacts.
     */
    public List<QueryItem> getContactsByMonth(String month) {
        List<QueryItem> contactList = new ArrayList<>();
        try {
            String selectQuery = "SELECT * FROM " + "contacts" + " WHERE " + "by_month" + " like ?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(month)});

            if (cursor.moveToFirst()) {
                do {
                    QueryItem contact = new QueryItem();
                    contact.setId(Integer.parseInt(cursor.getString(0)));
                    contact.setTitle(cursor.getString(1));
                    contact.setAmount(cursor.getString(2));
                    contact.setDate(cursor.getString(3));
                    contact.setType(cursor.getString(4));
                    contact.setNote(cursor.getString(5));
                    contact.setCategory(cursor.getString(6));
                    contactList.add(contact);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {

        }
        return contactList;
    }

    /**
     * Overwrites ac, ad and tc of the totals row with this id from subtitle, remark and extra, and
     * returns the number of rows changed, 0 if the id is missing. It does not catch exceptions, so
     * a database error reaches the caller.
     */
    public int updateTotalById(QueryItem contact, int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ac", contact.getSubtitle());
        values.put("ad", contact.getRemark());
        values.put("tc", contact.getExtra());
        return db.update("alltotalballence", values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Overwrites the daily row whose tdate equals date exactly, also setting tdate to getTag(),
     * and returns the number of rows changed; the body is identical to updateDailyByDate.
     */
    public int updateDailyById(QueryItem contact, String date) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ac", contact.getSubtitle());
        values.put("ad", contact.getRemark());
        values.put("tc", contact.getExtra());
        values.put("tdate", contact.getTag());
        return db.update("allballence", values, "tdate = ?", new String[]{String.valueOf(date)});
    }

    /**
     * Used by the adjustDaily methods; it has the same effect as updateDailyById, which
     * updateDailyBalance calls.
     */
    public int updateDailyByDate(QueryItem contact, String date) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ac", contact.getSubtitle());
        values.put("ad", contact.getRemark());
        values.put("tc", contact.getExtra());
        values.put("tdate", contact.getTag());
        return db.update("allballence", values, "tdate = ?", new String[]{String.valueOf(date)});
    }

    /**
     * Writes only the date, category and amount columns of one contacts row, using the same
     * crosswise getter mapping as addContact, and leaves the other columns as they were. Returns
     * the number of rows changed.
     */
    public int updateContactById(QueryItem contact, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("date", contact.getTitle());
        values.put("category", contact.getAmount());
        values.put("amount", contact.getDate());
        return db.update("contacts", values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes one contacts row by id. The allballence and alltotalballence rows are left as they
     * are; moving those balances back is done through the adjust methods.
     */
    public void deleteContact(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("contacts", "id = ?", new String[]{String.valueOf(id)});
        db.close();
    }
    /**
     * Empties all three tables but keeps their schema. Because alltotalballence is then empty, the
     * next updateTotalBalance inserts a fresh row that SQLite numbers 1 again, so the id-1 lookups
     * keep working. Any error is ignored.
     */
    public void clearAllTables() {
      try{
          SQLiteDatabase db = this.getWritableDatabase();
          db.delete("contacts", null, null);
          db.delete("alltotalballence", null, null);
          db.delete("allballence", null, null);
          db.close();
      }catch(Exception ea){}
    }

}
