/*
 * Shows a signed-in user's full transaction history, fetched as JSON from a server, with running
 * totals and export to PDF and Excel. setupFilters builds the filter spinner; each selection saves
 * the choice under "method" in the "data" preferences and starts an OnlineTotalTask. The task's
 * onPostExecute filters the JSON into parallel lists, binds them to the ListView through
 * HistoryAdapter, and calls updateTotals. createPdf and exportExcel read the same row views back
 * through getListItemView, so they only produce content after a load has filled the list. The
 * static sharedPrefs field is pointed at the "login", "app" or "data" file by whichever method ran
 * last, so every reader reassigns it before use.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
import com.itextpdf.text.Rectangle;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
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
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose views are partly its own layout and partly the hosting activity's spinner, second
 * spinner and search box, looked up through getActivity().
 */
public class TotalReportFragment extends android.support.v4.app.Fragment {

    View rootView;
    /**
     * Each entry is an email and a password separated by a colon. They are read only at the end of
     * doInBackground, when the server answered with a result other than success or unavailable.
     */
    private static final String[] demoCredentials = { "foo@example.com:hello", "bar@example.com:world" };
    /**
     * A4 dimensions in PDF points from iText. createPdf reads PageSize.A4 again itself rather than
     * using these two fields.
     */
    private static float pageWidth = PageSize.A4.getWidth();
    private static float pageHeight = PageSize.A4.getHeight();
    ListView listView;
    HistoryAdapter adapter;
    LinearLayoutManager layoutManager;
    Spinner spinner;
    Spinner filterSpinner;
    TextView totalRemainView, totalCreditView, totalDebitView, totalBalanceView, totalBalanceCreditView, totalBalanceDebitView, selectedItemView, noTransView;
    LinearLayout progressLayout, thisMonthLayout;
    /**
     * Static and shared by every method, and re-pointed at different preference files ("login",
     * "app", "data"). Each reader assigns it right before reading, because the previous caller may
     * have left it on another file.
     */
    static SharedPreferences sharedPrefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * day, month and year are filled once in onCreateView. The login values stay null unless the
     * stored login result is "success".
     */
    String month, year, day, currency, loginResult, uniqueId, newUser;
    /**
     * The activity's search box. Its text drives the category filter, and it is also printed into
     * the PDF and Excel headings.
     */
    static EditText searchField;
    private int maxRows = 100;
    /**
     * Number of list rows after the last successful load. exportExcel uses it to place the footer,
     * the link row and the print area below the data rows.
     */
    int rowCount;
    Float totalValue = 0f, creditValue = 0f, debitValue = 0f;
    private OnlineTotalTask loadTask = null;
    /**
     * transactionsJson holds the text of the JSON array of transactions taken from the response's
     * "user2" field. noDataMessage is what the empty-state view shows when a load fails, and it
     * stays "" unless a network exception set it.
     */
    String email, password, transactionsJson = "", noDataMessage = "", userData = "";
    /**
     * These lists are index-aligned: position i in ids, categories, amounts, balanceTypes, months
     * and days describes the same transaction. That is why every append adds to all six, and why
     * they are all reversed together.
     */
    ArrayList<String> ids = new ArrayList<>();
    ArrayList<String> notes = new ArrayList<>();
    ArrayList<String> categories = new ArrayList<>();
    ArrayList<String> amounts = new ArrayList<>();
    ArrayList<String> remarks = new ArrayList<>();
    ArrayList<String> balanceTypes = new ArrayList<>();
    ArrayList<String> months = new ArrayList<>();
    ArrayList<String> days = new ArrayList<>();
    /**
     * Order matters: the spinner position (0 Total, 1 Debit Only, 2 Credit Only) is stored
     * directly as the "method" preference. Totals, exports and filtering all interpret that
     * number.
     */
    List<String> filterOptions;
    String methodLabel = "", creditLabel = "", debitLabel = "";
    String pendingTotal = "", pendingCredit = "", pendingDebit = "";
    boolean reloadNeeded = false;
    /**
     * The "data" preference file holds "method", the cached raw server response under "total", and
     * the "reload1" flag.
     */
    SharedPreferences dataPrefs;
    boolean shown = false;


    /**
     * Wires the views, reads the login state and calls setupFilters(""), whose spinner selection
     * starts the first load. The whole body sits in one try block, so a missing view stops the
     * setup part-way and the layout is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.home_online_new, container, false);
        layoutManager = new LinearLayoutManager(getActivity());

        try {
            shown = true;
            // The "00" pattern pads to at least two digits, so day 5 becomes "05". Whatever the
            // currency field holds at this point is appended as literal suffix text.
            DecimalFormat df = new DecimalFormat("00 " + currency);
            Calendar cal = Calendar.getInstance();
            day = df.format(cal.get(Calendar.DAY_OF_MONTH));
            // Calendar.MONTH is zero-based, so January (0) is shifted to 1 and formatted as "01".
            month = df.format(cal.get(Calendar.MONTH) + 1);
            year = df.format(cal.get(Calendar.YEAR));

            thisMonthLayout = (LinearLayout) rootView.findViewById(R.id.thismonth);
            // The month summary section of this shared layout is hidden, and the activity's first
            // spinner is hidden below, because this screen covers all transactions.
            thisMonthLayout.setVisibility(View.GONE);
            totalRemainView = (TextView) rootView.findViewById(R.id.totalRemain);
            totalCreditView = (TextView) rootView.findViewById(R.id.totalCredite);
            totalDebitView = (TextView) rootView.findViewById(R.id.totalDabite);

            sharedPrefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
            dataPrefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);

            // Only a stored result of "success" loads the credentials. Otherwise email and
            // password stay null and the request body is sent without usable values.
            loginResult = sharedPrefs.getString("result", "");
            spinner = getActivity().findViewById(R.id.spinner);
            spinner.setVisibility(View.GONE);
            progressLayout = (LinearLayout) rootView.findViewById(R.id.progress_layout);
            totalBalanceView = (TextView) rootView.findViewById(R.id.totalBlance);
            totalBalanceCreditView = (TextView) rootView.findViewById(R.id.totalBlanceCradite);
            totalBalanceDebitView = (TextView) rootView.findViewById(R.id.totalBlanceDabite);
            listView = (ListView) rootView.findViewById(R.id.list1);
            if (loginResult.equals("success")) {
                email = sharedPrefs.getString("email", "");
                password = sharedPrefs.getString("pass", "");
                // The current field value is the default, so a missing key leaves uniqueId and
                // newUser unchanged, which is null on a first creation.
                uniqueId = sharedPrefs.getString("unique_id", uniqueId);
                newUser = sharedPrefs.getString("new_user", newUser);

            }

            // Builds the filter spinner with an empty query. Restoring or making its initial
            // selection fires onItemSelected, which is what actually starts the OnlineTotalTask.
            setupFilters("");

            searchField = getActivity().findViewById(R.id.search);
            searchField.setVisibility(View.VISIBLE);
            // The text is cleared before this fragment's watcher is attached, so the reset itself
            // does not trigger another setupFilters call from this watcher.
            searchField.setText("");
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    if (loginResult.equals("success")) {
                        // Each keystroke rebuilds the spinner with the lowercased text. The new
                        // listener captures that query, and the selection it fires reloads the
                        // list filtered by category. Lowercasing matches the lowercase comparison
                        // done in onPostExecute.
                        setupFilters(charSequence.toString().toLowerCase());
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

        } catch (Exception e) {

        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only drops the reference. onPostExecute and onCancelled clear the same field when a task
        // ends.
        loadTask = null;
    }



    /**
     * Writes an A4 PDF containing the logo, a title block, a credit/debit summary and a
     * four-column transaction table, saves it under the external storage folder
     * MyWalletManager/pdf_online/Total, then shows SaveDialog. Row content comes from the list's
     * views, so this must run after a load. Any failure is logged or swallowed, and the dialog is
     * then not shown.
     */
    public void createPdf() {
        float width;
        float height;
        PdfPCell pdfPCell = null;
        PdfWriter pdfWriter = null;
        try {
            width = PageSize.A4.getWidth();
            height = PageSize.A4.getHeight();
        } catch (Exception e) {
            return;
        }
        try {
            Document document = new Document(new Rectangle(width, height));
            File file = null;

            try {
                boolean embedded;
                String methodString = "Credit & Expense";
                embedded = true;
                // Turns the saved filter into a label: a missing key or 0 gives "Credit &
                // Expense", 1 gives "Expense" and 2 gives "Credit". This matches the filterOptions
                // order.
                if (dataPrefs.contains("method")) {
                    if (dataPrefs.getInt("method", 0) != 0) {
                        if (dataPrefs.getInt("method", 0) == 1) {
                            methodString = "Expense";
                        } else if (dataPrefs.getInt("method", 0) == 2) {
                            methodString = "Credit";
                        }
                    }
                }
                // FreeSans is loaded from assets with Identity-H encoding and embedded, so note
                // text and headings in non-Latin scripts render. The date, amount and type columns
                // use plain Helvetica.
                BaseFont unicode = BaseFont.createFont("/assets/FreeSans.ttf", BaseFont.IDENTITY_H, embedded);
                File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyWalletManager/pdf_online/Total");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // The file name is the timestamp prefix plus the method label, for example a
                // prefix ending in "_PM_" followed by "Expense.pdf". Two exports with the same
                // filter in the same minute get the same name, and the second replaces the first.
                String name = getFileNamePrefix() + methodString + ".pdf";
                file = new File(folder, name);
                // The writer and the footer page event must be attached before document.open(), so
                // the footer helper receives events for every page.
                pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(file));
                PdfFooterHelper pdfFooterHelper = new PdfFooterHelper();
                pdfWriter.setPageEvent(pdfFooterHelper);
                document.open();
                // The data table is filled first but added to the document last. The order of the
                // document.add calls, not the build order, decides the layout.
                PdfPTable pdfPTable = new PdfPTable(4);
                // Switches the shared prefs to the "app" file to read the currency, defaulting to
                // "BDT", which is appended to every amount cell.
                sharedPrefs = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
                currency = sharedPrefs.getString("currency", "BDT");
                String sl[] = new String[listView.getCount()];
                int col;
                // One cell per column for every list row
                for (int i = 0; i < listView.getCount(); i++) {
                    // Rows outside the visible window are rebuilt through the adapter, so every
                    // row is exported, not only the ones currently on screen.
                    final View childView = getListItemView(i, listView);
                    TextView date = (TextView) childView.findViewById(R.id.date);
                    TextView note = (TextView) childView.findViewById(R.id.catagory);
                    TextView amount = (TextView) childView.findViewById(R.id.amaunt);
                    TextView transType = (TextView) childView.findViewById(R.id.BlType);

                    for (col = 0; col < 1; col++) {
                        Font f = new Font(Font.FontFamily.HELVETICA, 12, Font.NORMAL);
                        f.setColor(new BaseColor(0xFF000000));

                        Paragraph paragraph = new Paragraph(String.valueOf(date.getText()), f);
                        paragraph.setAlignment(Paragraph.ALIGN_CENTER);
                        pdfPCell = new PdfPCell();
                        pdfPCell.addElement(paragraph);
                        pdfPTable.addCell(pdfPCell);
                    }
                    for (col = 1; col < 2; col++) {
                        Font f = new Font(unicode, 12, Font.NORMAL);
                        f.setColor(new BaseColor(0xFF000000));

                        Paragraph paragraph = new Paragraph(String.valueOf(note.getText()), f);
                        paragraph.setAlignment(Paragraph.ALIGN_CENTER);
                        pdfPCell = new PdfPCell();
                        pdfPCell.setPaddingBottom(5);
                        pdfPCell.addElement(paragraph);
                        pdfPTable.addCell(pdfPCell);
                    }
                    for (col = 2; col < 3; col++) {
                        Font f = new Font(Font.FontFamily.HELVETICA, 12, Font.NORMAL);
                        f.setColor(new BaseColor(0xFF000000));

                        // The amount text and the currency are joined with a dot, so "1,200" with
                        // BDT becomes "1,200.BDT".
                        Paragraph paragraph = new Paragraph(String.valueOf(amount.getText() + "." + currency), f);
                        paragraph.setAlignment(Paragraph.ALIGN_CENTER);
                        pdfPCell = new PdfPCell();

                        pdfPCell.addElement(paragraph);
                        pdfPTable.addCell(pdfPCell);
                    }
                    for (col = 3; col < 4; col++) {
                        Font f = new Font(Font.FontFamily.HELVETICA, 12, Font.NORMAL);
                        f.setColor(new BaseColor(0xFF000000));

                        Paragraph paragraph = new Paragraph(String.valueOf(transType.getText()), f);
                        paragraph.setAlignment(Paragraph.ALIGN_CENTER);
                        pdfPCell = new PdfPCell();
                        pdfPCell.addElement(paragraph);
                        pdfPTable.addCell(pdfPCell);
                    }
                }
                // The launcher bitmap is re-encoded to PNG bytes because iText's Image.getInstance
                // takes encoded image data. For PNG the quality value 100 has no effect.
                Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.ic_launcher_foreground);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                com.itextpdf.text.Image logo = com.itextpdf.text.Image.getInstance(stream.toByteArray());
                logo.setAlignment(Image.ALIGN_CENTER);
                // Scaled to fit within 100 by 100 points while keeping its aspect ratio.
                logo.scaleToFit(100, 100);
                document.add(logo);

                // A one-column borderless table stacks the app name (bold, red, 20 pt) above the
                // info block (blue, 15 pt). The negative top paddings pull each text up towards
                // its cell edge.
                PdfPTable pdfPTableHeaderTitle = new PdfPTable(1);
                pdfPTableHeaderTitle.setSpacingBefore(5);
                pdfPTableHeaderTitle.setSpacingAfter(5);


                Font f = new Font(unicode, 20, Font.BOLD);
                f.setColor(new BaseColor(0xFFFF0000));

                Paragraph paragraph = new Paragraph(String.valueOf(getResources().getString(R.string.app_name)), f);
                paragraph.setAlignment(Paragraph.ALIGN_CENTER);
                PdfPCell pdfPCellAppName = new PdfPCell();
                pdfPCellAppName.setBorder(Rectangle.NO_BORDER);
                pdfPCellAppName.setPadding(5);
                pdfPCellAppName.setPaddingTop(-5);
                pdfPCellAppName.setPaddingBottom(10);
                pdfPCellAppName.setMinimumHeight(30);
                pdfPCellAppName.addElement(paragraph);

                Font infoFont = new Font(unicode, 15, Font.NORMAL);
                infoFont.setColor(new BaseColor(0xFF0000FF));

                // The info block repeats the current search text, so a filtered export is labelled
                // with its query, together with the filter label and the current time.
                String infoText = "Total Transaction " + searchField.getText().toString() +  "\nTransaction Type: " + methodString + "\nPrint Date: " + getPrintDate();

                Paragraph paragraphTitle = new Paragraph(infoText, infoFont);

                paragraphTitle.setAlignment(Paragraph.ALIGN_CENTER);

                PdfPCell pdfPCellTotalInfo = new PdfPCell();
                pdfPCellTotalInfo.setUseVariableBorders(true);
                pdfPCellTotalInfo.setBorder(Rectangle.NO_BORDER);
                pdfPCellTotalInfo.setPaddingTop(-5);
                pdfPCellTotalInfo.setPaddingBottom(7);
                pdfPCellTotalInfo.addElement(paragraphTitle);

                pdfPTableHeaderTitle.addCell(pdfPCellAppName);
                pdfPTableHeaderTitle.addCell(pdfPCellTotalInfo);
                document.add(pdfPTableHeaderTitle);

                // A two-column table copies the credit and debit totals exactly as updateTotals
                // last formatted them into the summary views, currency prefix included.
                PdfPTable pdfPTableHeaderInfo = new PdfPTable(2);
                pdfPTableHeaderInfo.setSpacingBefore(2);
                pdfPTableHeaderInfo.setSpacingAfter(2);

                Font fTotal = new Font(unicode, 15, Font.NORMAL);
                fTotal.setColor(new BaseColor(0xFFFF00FF));

                String creditText = "Total Credit\n" + totalCreditView.getText().toString();
                Paragraph paragraphCredit = new Paragraph(creditText, fTotal);
                paragraphCredit.setAlignment(Paragraph.ALIGN_CENTER);

                String debitText = "Total Debit\n" + totalDebitView.getText().toString();
                Paragraph paragraphDebit = new Paragraph(debitText, fTotal);
                paragraphDebit.setAlignment(Paragraph.ALIGN_CENTER);


                PdfPCell pdfPCellCredit = new PdfPCell();
                pdfPCellCredit.setPaddingTop(-5);
                pdfPCellCredit.setPaddingBottom(7);
                pdfPCellCredit.addElement(paragraphCredit);

                PdfPCell pdfPCellDebit = new PdfPCell();
                pdfPCellDebit.setPaddingTop(-5);
                pdfPCellDebit.setPaddingBottom(7);
                pdfPCellDebit.addElement(paragraphDebit);

                pdfPTableHeaderInfo.addCell(pdfPCellCredit);
                pdfPTableHeaderInfo.addCell(pdfPCellDebit);

                document.add(pdfPTableHeaderInfo);

                document.add(pdfPTable);

                FontSelector selector = new FontSelector();
                Font NAME_FONT = FontFactory.getFont(FontFactory.COURIER, 15);
                NAME_FONT.setColor(BaseColor.BLUE);

                Font NAME_FONT1 = FontFactory.getFont("MSung-Light",
                        "UniCNS-UCS2-H", false);
                NAME_FONT1.setColor(BaseColor.RED);
                selector.addFont(NAME_FONT);
                selector.addFont(NAME_FONT1);
                selector.process("App name");
                // Reached only when everything above succeeded. An exception jumps past it to a
                // log entry or to the silent outer catch.
                SaveDialog.getInstance().show(getContext(), 5, file.toString(), "OK", "PDF");

            } catch (DocumentException de) {
                Log.e("PDFCreator", "DocumentException:" + de);
            } catch (IOException ioException) {
                Log.e("PDFCreator", "ioException:" + ioException);
            } finally {
                // Closing the document, even after an error, is what flushes the page content into
                // the file.
                document.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds an XLS workbook with a fixed layout: rows 0–8 are merged for the logo, rows 9–11 for
     * the heading, row 12 holds the column titles, data starts at row 13, and rowCount+13 is the
     * totals footer. The file is saved under MyWalletManager/excel_online/Total. For example, with
     * rowCount 5 the data fills rows 13–17, the footer is row 18, the link row is 19, and the
     * print area ends at row 22.
     */
    void exportExcel() {
        try {

            String methodString = "Credit & Expense";
            if (dataPrefs.contains("method")) {
                if (dataPrefs.getInt("method", 0) != 0) {
                    if (dataPrefs.getInt("method", 0) == 1) {
                        methodString = "Expense";
                    } else if (dataPrefs.getInt("method", 0) == 2) {
                        methodString = "Credit";
                    }
                }
            }
            HSSFWorkbook workbook = new HSSFWorkbook();

            HSSFSheet sheet = workbook.createSheet(getFileNamePrefix() + methodString);

            // The print area spans columns 0–3 and rows 0 to rowCount+17, covering the data, the
            // footer and the merged link rows.
            workbook.setPrintArea(workbook.getSheetIndex(sheet.getSheetName()), 0, 3, 0, rowCount + 17);

            sheet.addMergedRegion(new CellRangeAddress(0, 8, 0, 3));
            sheet.addMergedRegion(new CellRangeAddress(9, 11, 0, 3));
            // Merges the link row at rowCount+14 with the next two rows, so it lines up with the
            // link cell created further down.
            sheet.addMergedRegion(new CellRangeAddress(rowCount + 14, rowCount + 16, 0, 3));

            sheet.getPrintSetup().setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);

            // POI sheet margins are in inches.
            sheet.setMargin(HSSFSheet.LeftMargin, 2.1);
            HSSFHeader header = sheet.getHeader();
            // Fixed header texts on the left and right. The centre header embeds POI font and size
            // codes ahead of the print date.
            header.setLeft("দৈনিক জমা খরচ");
            header.setCenter(
                    HSSFHeader.font("Calibri", "bold") +
                            HSSFHeader.fontSize((short) 16) +
                            "Date: " + getPrintDate());
            header.setRight("Daily Expense Manager");
            InputStream inputStream = null;
            try {
                inputStream = getContext().getAssets().open("iclauncher.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Starts empty and is replaced by the asset's bytes. The bytes are registered with the
            // workbook before the stream is closed.
            byte[] bytes = {};
            try {
                bytes = IOUtils.toByteArray(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            int pictureIdx = workbook.addPicture(bytes, Workbook.PICTURE_TYPE_PNG);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            CreationHelper helper = workbook.getCreationHelper();

            Drawing drawing = sheet.createDrawingPatriarch();
            ClientAnchor anchor = helper.createClientAnchor();

            // The anchor spans columns 1–3 and rows 0–9, so the picture sits over the merged top
            // region and leaves column 0 clear.
            anchor.setCol1(1);
            anchor.setCol2(3);
            anchor.setRow1(0);
            anchor.setRow2(9);

            drawing.createPicture(anchor, pictureIdx);

            // styleDesc centres text and styleValue right-aligns it. Both have thin black borders
            // on all sides and wrap text.
            HSSFCellStyle styleDesc = workbook.createCellStyle();
            styleDesc.setWrapText(true);
            styleDesc.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            styleDesc.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            styleDesc.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            styleDesc.setBottomBorderColor(IndexedColors.BLACK.getIndex());
            styleDesc.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            styleDesc.setLeftBorderColor(IndexedColors.BLACK.getIndex());
            styleDesc.setBorderRight(HSSFCellStyle.BORDER_THIN);
            styleDesc.setRightBorderColor(IndexedColors.BLACK.getIndex());
            styleDesc.setBorderTop(HSSFCellStyle.BORDER_THIN);
            styleDesc.setTopBorderColor(IndexedColors.BLACK.getIndex());

            HSSFCellStyle styleValue = workbook.createCellStyle();
            styleValue.setWrapText(true);
            styleValue.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            styleValue.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
            styleValue.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            styleValue.setBottomBorderColor(IndexedColors.BLACK.getIndex());
            styleValue.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            styleValue.setLeftBorderColor(IndexedColors.BLACK.getIndex());
            styleValue.setBorderRight(HSSFCellStyle.BORDER_THIN);
            styleValue.setRightBorderColor(IndexedColors.BLACK.getIndex());
            styleValue.setBorderTop(HSSFCellStyle.BORDER_THIN);
            styleValue.setTopBorderColor(IndexedColors.BLACK.getIndex());

            // Header style uses a gold sparse-dot fill. It is applied to every cell of the merged
            // heading rows so the fill and borders cover the whole merged block.
            HSSFCellStyle styleHeader = workbook.createCellStyle();
            styleHeader.setWrapText(true);
            styleHeader.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            styleHeader.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            styleHeader.setFillForegroundColor(IndexedColors.GOLD.index);
            styleHeader.setFillBackgroundColor(IndexedColors.GOLD.getIndex());
            styleHeader.setFillPattern(HSSFCellStyle.SPARSE_DOTS);
            styleHeader.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            styleHeader.setBottomBorderColor(IndexedColors.BLACK.getIndex());
            styleHeader.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            styleHeader.setLeftBorderColor(IndexedColors.BLACK.getIndex());
            styleHeader.setBorderRight(HSSFCellStyle.BORDER_THIN);
            styleHeader.setRightBorderColor(IndexedColors.BLACK.getIndex());
            styleHeader.setBorderTop(HSSFCellStyle.BORDER_THIN);
            styleHeader.setTopBorderColor(IndexedColors.BLACK.getIndex());

            // The credit and debit footer styles differ only in font colour (green or red). Both
            // use a double top border to separate the footer from the data rows.
            HSSFFont credit = workbook.createFont();
            credit.setColor(IndexedColors.GREEN.getIndex());
            HSSFCellStyle styleCradite = workbook.createCellStyle();
            styleCradite.setFont(credit);
            styleCradite.setWrapText(true);
            styleCradite.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            styleCradite.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            styleCradite.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            styleCradite.setBottomBorderColor(IndexedColors.BLACK.getIndex());
            styleCradite.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            styleCradite.setLeftBorderColor(IndexedColors.BLACK.getIndex());
            styleCradite.setBorderRight(HSSFCellStyle.BORDER_THIN);
            styleCradite.setRightBorderColor(IndexedColors.BLACK.getIndex());
            styleCradite.setBorderTop(HSSFCellStyle.BORDER_DOUBLE);
            styleCradite.setTopBorderColor(IndexedColors.BLACK.getIndex());

            HSSFFont debit = workbook.createFont();
            debit.setColor(IndexedColors.RED.getIndex());
            HSSFCellStyle styleDebite = workbook.createCellStyle();
            styleDebite.setFont(debit);
            styleDebite.setWrapText(true);
            styleDebite.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            styleDebite.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            styleDebite.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            styleDebite.setBottomBorderColor(IndexedColors.BLACK.getIndex());
            styleDebite.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            styleDebite.setLeftBorderColor(IndexedColors.BLACK.getIndex());
            styleDebite.setBorderRight(HSSFCellStyle.BORDER_THIN);
            styleDebite.setRightBorderColor(IndexedColors.BLACK.getIndex());
            styleDebite.setBorderTop(HSSFCellStyle.BORDER_DOUBLE);
            styleDebite.setTopBorderColor(IndexedColors.BLACK.getIndex());

            // Only cell 0 of row 9 carries the heading text. A merged region shows the top-left
            // cell's value, and rows 10–11 exist only to carry the style.
            HSSFRow headerDate = sheet.createRow((short) 9);
            HSSFCell headerDateCell = headerDate.createCell(0);
            headerDateCell.setCellValue("Total Transaction " + searchField.getText().toString() +  "\nTransaction Type: " + methodString);
            headerDateCell.setCellStyle(styleHeader);
            headerDate.createCell(1).setCellStyle(styleHeader);
            headerDate.createCell(2).setCellStyle(styleHeader);
            headerDate.createCell(3).setCellStyle(styleHeader);

            HSSFRow printDate = sheet.createRow((short) 10);
            printDate.createCell(0).setCellStyle(styleHeader);
            printDate.createCell(1).setCellStyle(styleHeader);
            printDate.createCell(2).setCellStyle(styleHeader);
            printDate.createCell(3).setCellStyle(styleHeader);

            HSSFRow headerRowCount = sheet.createRow((short) 11);
            headerRowCount.createCell(0).setCellStyle(styleHeader);
            headerRowCount.createCell(1).setCellStyle(styleHeader);
            headerRowCount.createCell(2).setCellStyle(styleHeader);
            headerRowCount.createCell(3).setCellStyle(styleHeader);

            HSSFRow title = sheet.createRow((short) 12);
            HSSFCell cell = title.createCell(0);
            cell.setCellValue("Date");
            cell.setCellStyle(styleHeader);
            HSSFCell cell2 = title.createCell(1);
            cell2.setCellValue("Note");
            cell2.setCellStyle(styleHeader);
            HSSFCell cell3 = title.createCell(2);
            cell3.setCellValue("Amount");
            cell3.setCellStyle(styleHeader);
            HSSFCell cell4 = title.createCell(3);
            cell4.setCellValue("Transaction");
            cell4.setCellStyle(styleHeader);

            // Widths are in 1/256 of a character, so 3750 gives each column about 14.6 characters.
            sheet.setColumnWidth(0, 3750);
            sheet.setColumnWidth(1, 3750);
            sheet.setColumnWidth(2, 3750);
            sheet.setColumnWidth(3, 3750);

            for (int i = 0; i < listView.getCount(); i++) {
                final View childView = getListItemView(i, listView);

                TextView date = (TextView) childView.findViewById(R.id.date);
                TextView note = (TextView) childView.findViewById(R.id.catagory);
                TextView amount = (TextView) childView.findViewById(R.id.amaunt);
                TextView transtype = (TextView) childView.findViewById(R.id.BlType);

                // List row i goes to sheet row i+13, directly under the titles in row 12.
                HSSFRow excelRow = sheet.createRow((short) i + 13);
                HSSFCell exceldate = excelRow.createCell(0);
                // Strips a leading "DATE\n" or "NOTE\n" label if the row view's text contains one,
                // so each cell holds only the value.
                String cdate = date.getText().toString().replace("DATE\n", "");
                exceldate.setCellValue(cdate);
                exceldate.setCellStyle(styleDesc);

                HSSFCell exceldesc = excelRow.createCell(1);
                String cdesc = note.getText().toString().replace("NOTE\n", "");
                exceldesc.setCellValue(cdesc);
                exceldesc.setCellStyle(styleDesc);

                HSSFCell excelvalue = excelRow.createCell(2);
                // The amount is stored as text, thousands separators included, so the spreadsheet
                // does not treat it as a number.
                excelvalue.setCellValue(amount.getText().toString());
                excelvalue.setCellStyle(styleValue);

                HSSFCell excelType = excelRow.createCell(3);
                String ctrType = transtype.getText().toString();
                excelType.setCellValue(ctrType);
                excelType.setCellStyle(styleDesc);
                sheet.setColumnWidth(0, 3750);
                sheet.setColumnWidth(1, 3750);
                sheet.setColumnWidth(2, 3750);
                sheet.setColumnWidth(3, 3750);

            }

            // The footer row position is based on rowCount from the last load. That matches
            // listView.getCount() as long as the list has not changed since.
            HSSFRow footerRow = sheet.createRow((short) rowCount + 13);
            HSSFCell total = footerRow.createCell(0);
            total.setCellValue("Total Credit");
            total.setCellStyle(styleCradite);
            HSSFCell creditValueCell = footerRow.createCell(1);
            // The totals are copied from the summary views as formatted strings, currency prefix
            // included.
            creditValueCell.setCellValue(totalCreditView.getText().toString());
            creditValueCell.setCellStyle(styleCradite);
            HSSFCell totalDebit = footerRow.createCell(2);
            totalDebit.setCellValue("Total Debit");
            totalDebit.setCellStyle(styleDebite);
            HSSFCell debitValueCell = footerRow.createCell(3);
            debitValueCell.setCellValue(totalDebitView.getText().toString());
            debitValueCell.setCellStyle(styleDebite);
            sheet.setColumnWidth(0, 3750);
            sheet.setColumnWidth(1, 3750);
            sheet.setColumnWidth(2, 3750);
            sheet.setColumnWidth(3, 3750);



            HSSFCellStyle linkStyle = workbook.createCellStyle();
            linkStyle.setWrapText(true);
            linkStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
            linkStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            HSSFFont linkFont = workbook.createFont();
            linkFont.setUnderline(HSSFFont.U_SINGLE);
            linkFont.setColor(IndexedColors.BLUE.getIndex());
            linkStyle.setFont(linkFont);

            // The link row sits right under the footer and is underlined blue. Clicking the cell
            // opens its URL hyperlink.
            HSSFRow link = sheet.createRow((short) rowCount + 14);
            CreationHelper creationHelper1 = workbook.getCreationHelper();
            HSSFCell url_link = link.createCell(0);
            url_link.setCellValue("App Link - https://play.google.com/store/apps/details?id=com.hm.soft.mywallet");
            HSSFHyperlink app_url_link = (HSSFHyperlink) creationHelper1.createHyperlink(HSSFHyperlink.LINK_URL);
            app_url_link.setAddress("https://play.google.com/store/apps/details?id=com.hm.soft.mywallet");
            url_link.setHyperlink(app_url_link);
            url_link.setCellStyle(linkStyle);
            sheet.setColumnWidth(0, 3750);

            File sdCard = Environment.getExternalStorageDirectory();
            File folder = new File(sdCard.getAbsolutePath() + "/MyWalletManager/excel_online/Total");
            // The mkdirs result is not checked. If the folder cannot be created, opening the
            // output stream fails and is reported by the catch blocks below.
            folder.mkdirs();

            File file = new File(folder, getFileNamePrefix() + methodString + ".xls");
            FileOutputStream os = null;
            try {

                os = new FileOutputStream(file);
                Log.w("FileUtils", "Writing file" + file);
                workbook.write(os);
                // The dialog is shown only after workbook.write returns without throwing.
                SaveDialog.getInstance().show(getContext(), 5, file.toString(), "OK", "Excel");

            } catch (IOException e) {
                // Write failures are shown to the user as a toast as well as logged, unlike the
                // silent failures elsewhere in this method.
                Toast.makeText(getContext(), "Error writing " + e, Toast.LENGTH_LONG).show();
                Log.w("FileUtils", "Error writing " + file, e);

            } catch (Exception e) {
                Toast.makeText(getContext(), "Error writing " + e, Toast.LENGTH_LONG).show();
                Log.w("FileUtils", "Failed to save file", e);
            } finally {
                try {
                    // The stream is closed on every path. Errors while closing are ignored.
                    if (null != os)
                        os.close();
                } catch (Exception ex) {
                }

            }

        } catch (Exception e) {
        }

    }

    /**
     * Formats the current time as 12-hour hours:minutes:marker followed by day/abbreviated
     * month/year. The three-letter "yyy" still prints the full year, and month names and the AM/PM
     * marker follow the device's default locale.
     */
    private String getPrintDate() {
        DateFormat dateFormat = null;
        Date date = null;
        String dateStr;
        try {
            dateFormat = new SimpleDateFormat("hh:mm:a dd/MMM/yyy");
            date = new Date();
        } catch (Exception e) {
        }
        dateStr = dateFormat.format(date);
        return dateStr;
    }

    /**
     * Same clock time in a file-name-friendly form using dashes and underscores. The trailing
     * underscore lets callers append the method label directly. Its resolution is one minute.
     */
    private String getFileNamePrefix() {
        DateFormat dateFormat = null;
        Date date = null;
        String dateStr;
        try {
            dateFormat = new SimpleDateFormat("dd-MMM-yyy_hh-mm-a_");
            date = new Date();
        } catch (Exception e) {
        }
        dateStr = dateFormat.format(date);
        return dateStr;
    }

    private String readStream(InputStream is) {
        // The "\A" delimiter matches only at the start of input, so the whole stream comes back as
        // one token. An empty stream returns "", and bytes are decoded with the platform default
        // charset.
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Totals the listed amounts by reading each row's TransType text: "-" adds to debit, "+" adds
     * to credit, and anything else is ignored. For example, credits 500 and 200 with a debit of
     * 150 show a remainder of 550.00. A non-numeric amount throws and is caught, leaving the
     * summary views as they were.
     */
    public void updateTotals() {
        try {
            // The local currency shadows the field of the same name. It is re-read from the "app"
            // file on every call.
            sharedPrefs = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
            String currency = sharedPrefs.getString("currency", "BDT");
            double totalDebit = 0.0;
            double totalCredit = 0.0;
            for (int i = 0; i < listView.getCount(); i++) {
                final View childView = getListItemView(i, listView);
                TextView type = (TextView) childView.findViewById(R.id.TransType);
                String transactionType = type.getText().toString();
                if (transactionType.equals("-")) {
                    TextView amount = (TextView) childView.findViewById(R.id.amaunt);
                    // Thousands separators are removed before parsing, so "1,250.50" is read as
                    // 1250.50.
                    String amount_value = amount.getText().toString().replace(",", "");
                    totalDebit += Double.parseDouble(amount_value);
                }

                if (transactionType.equals("+")) {
                    TextView amount = (TextView) childView.findViewById(R.id.amaunt);
                    String amount_value = amount.getText().toString().replace(",", "");
                    totalCredit += Double.parseDouble(amount_value);
                }

            }

            // Output always has two decimals, so 1250.5 prints as "1250.50". If the "method" key
            // has never been saved, no summary view is updated at all.
            DecimalFormat df = new DecimalFormat("0.00");
            if (dataPrefs.contains("method")) {
                if (dataPrefs.getInt("method", 0) == 0) {
                    totalDebitView.setText(currency + " " + df.format(totalDebit));
                    totalCreditView.setText(currency + " " + df.format(totalCredit));
                    totalRemainView.setText(currency + " " + df.format((totalCredit - totalDebit)));
                } else if (dataPrefs.getInt("method", 0) == 1) {
                    totalDebitView.setText(currency + " " + df.format(totalDebit));
                    // In a filtered mode the hidden side and the remainder show a fixed zero text
                    // instead of a computed value.
                    totalCreditView.setText(currency + " 00.0");
                    totalRemainView.setText(currency + " 00.0");
                } else if (dataPrefs.getInt("method", 0) == 2) {
                    totalDebitView.setText(currency + " 00.0");
                    totalCreditView.setText(currency + " " + df.format(totalCredit));
                    totalRemainView.setText(currency + " 00.0");
                }
            }
        } catch (Exception e) {
        }
    }

    // Visible rows are taken from the list itself, the others are built by the adapter
    public View getListItemView(int position, ListView mListView) {
        // Visible rows are first to first+childCount-1. With the first visible position at 10 and
        // 6 children, that is rows 10–15, and position 12 maps to child 2. Off-screen positions
        // get a freshly inflated view each call, because convertView is passed as null.
        final int firstListItemPosition = mListView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + mListView.getChildCount() - 1;
        if (position < firstListItemPosition || position > lastListItemPosition) {
            return mListView.getAdapter().getView(position, null, mListView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return mListView.getChildAt(childIndex);
        }
    }

    /**
     * Rebuilds the filter spinner's adapter and listener on every call. The query is captured by
     * the listener, so the next selection event loads with that filter. setSelection restores the
     * saved "method" position, which fires the listener and starts a load.
     */
    public void setupFilters(final String query) {
        try {
            sharedPrefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
            filterOptions = new ArrayList<>();
            filterOptions.add("Total");
            filterOptions.add("Debit Only");
            filterOptions.add("Credit Only");
            filterSpinner = getActivity().findViewById(R.id.spinner2);
            filterSpinner.setVisibility(View.VISIBLE);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_1, filterOptions) {
                // Forces black text in the closed spinner view. getDropDownView also goes through
                // super.getView, so drop-down rows use the same simple list item layout and
                // colour.
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view.findViewById(android.R.id.text1);
                    tv.setTextColor(Color.BLACK);
                    return view;
                }

                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super
                            .getView(position, convertView, parent);
                    TextView tv = (TextView) view.findViewById(android.R.id.text1);
                    tv.setTextColor(Color.BLACK);
                    return view;
                }
            };
            filterSpinner.setAdapter(adapter);
            filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Child 0 of the spinner is the view showing the current choice. It is
                    // recoloured white at 13 sp after every selection, overriding the black set by
                    // the adapter.
                    selectedItemView = (TextView) parent.getChildAt(0);

                    prefsEditor = dataPrefs.edit();
                    // The position is saved immediately with apply(), so the task started next and
                    // later calls to updateTotals and the exports read the new filter.
                    prefsEditor.putInt("method", position);
                    prefsEditor.apply();
                    // A new task is started on every selection. One still running keeps going and
                    // its onPostExecute also rebuilds the list, so whichever finishes last decides
                    // what is shown.
                    loadTask = new OnlineTotalTask(email, password, query);
                    loadTask.execute((Void) null);

                    if (selectedItemView != null) {
                        selectedItemView.setTextColor(Color.WHITE);
                        selectedItemView.setTextSize(13);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            if (dataPrefs.contains("method")) {
                filterSpinner.setSelection(dataPrefs.getInt("method", 0));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the transaction data off the main thread. doInBackground sets result and
     * transactionsJson and returns whether onPostExecute should build the list. onPostExecute runs
     * on the main thread and applies the filter and search query.
     */
    public class OnlineTotalTask extends AsyncTask<Void, Void, Boolean> {
        private final String email;
        private final String password;
        private final String categoryFilter;
        /**
         * Holds the server's "result" value, such as "success" or "unavailable", and is read in
         * onPostExecute.
         */
        String result;

        OnlineTotalTask(String email, String password, String filterQuery) {
            this.email = email;
            this.password = password;
            this.categoryFilter = filterQuery;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            sharedPrefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);

            // While searching, reuse the cached response; fall back to the server if it can't be read
            if (sharedPrefs.contains("total") & categoryFilter.length() > 0) {
                try {
                    JSONObject jsonData = new JSONObject((sharedPrefs.getString("total", "")));
                    result = jsonData.getString("result");
                    if (result.equals("success")) {
                        userData = jsonData.getString("user");
                        JSONObject userObject = new JSONObject(userData);
                        transactionsJson = userObject.getString("user2");
                        return true;
                    } else if (result.equals("unavailable")) {
                        return true;
                    }
                    // A cached result other than success or unavailable ends the task as a failure
                    // without contacting the server.
                    return false;
                } catch (Exception e) {

                }
            }

            HttpClient httpclient = new DefaultHttpClient();
            // A 10,000 ms connection timeout. Failing to connect in time throws and ends in the
            // catch below with the connection message.
            int timeoutConnection = 10000;
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeoutConnection);

            HttpResponse response = null;
            JSONObject jsonObjSend = new JSONObject();
            JSONObject userObj = new JSONObject();

            try {
                HttpPost httpPost = null;
                // Depends on newUser being non-null. Users flagged "1" go to a different endpoint
                // and also send their unique_id as user_id.
                if (newUser.equals("1"))
                {
                    httpPost = new HttpPost("https://backend.example/api_v4/");
                    userObj.put("user_id", uniqueId);

                }
                else
                {
                    httpPost = new HttpPost("https://backend.example/apinew/");

                }
                userObj.put("email", this.email);
                userObj.put("password", this.password);
                // The request body has the shape
                // {"operation":"getTotalData","user":{"email","password"[, "user_id"]}}.
                jsonObjSend.put("operation", "getTotalData");
                jsonObjSend.put("user", userObj);
                StringEntity se;
                se = new StringEntity(jsonObjSend.toString());
                se.setContentType(new BasicHeader("Content-Type", "application/json"));
                // The body sent is the JSON encoded as UTF-8. The User-Agent header carries the
                // app's package name.
                httpPost.setEntity(new StringEntity(jsonObjSend.toString(), "UTF-8"));
                httpPost.setHeader("User-Agent", String.valueOf(getActivity().getPackageName()));

                response = httpclient.execute(httpPost);

                if (response != null) {
                    InputStream instr = response.getEntity().getContent();
                    String data = readStream(instr);

                    // The raw response is cached under "total" before parsing, so any reply, even
                    // one that later fails to parse, replaces the cached copy used by searches.
                    // reload1 is reset at the same time.
                    dataPrefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                    prefsEditor = dataPrefs.edit();
                    prefsEditor.putBoolean("reload1", false);
                    prefsEditor.putString("total", String.valueOf(data));
                    prefsEditor.apply();

                    // On success, "user" is parsed again as an object, and its "user2" field
                    // supplies the transaction array text that onPostExecute parses.
                    JSONObject jsonData = new JSONObject(data);
                    result = jsonData.getString("result");
                    if (result.equals("success")) {
                        userData = jsonData.getString("user");
                        JSONObject userObject = new JSONObject(userData);
                        transactionsJson = userObject.getString("user2");
                        return true;
                    } else if (result.equals("unavailable")) {
                        return true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in building, sending or parsing is reported as a connection problem,
                // and the task returns false.
                noDataMessage = "Internet connection cannot be established";
                return false;
            }

            try {
                // Reached only when the response was null or its result was neither success nor
                // unavailable. The thread pauses two seconds before the credential check below.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            }

            // Fall back to the bundled demo accounts
            for (String credential : demoCredentials) {
                // Splits each entry on ":" into email and password. The first entry whose email
                // matches decides the outcome by password equality. No match at all returns true.
                String[] pieces = credential.split(":");
                if (pieces[0].equals(email)) {
                    return pieces[1].equals(password);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            try {
                loadTask = null;
                if (success) {
                    // After the unavailable branch, parsing still runs on transactionsJson. It
                    // keeps the value of the previous successful load, and with its initial empty
                    // string the JSONArray constructor throws and is caught, leaving the list
                    // unchanged.
                    if (result.equals("unavailable")) {
                        spinner.setVisibility(View.GONE);
                        filterSpinner.setVisibility(View.GONE);
                        noTransView = getActivity().findViewById(R.id.tv_no_trans);
                        noTransView.setVisibility(View.VISIBLE);
                        noTransView.setText("No Transactions History Available");
                        progressLayout.setVisibility(View.GONE);
                    }

                    try {
                        JSONArray jsonInfoArray = new JSONArray(transactionsJson);

                        // New lists are created on every run so a reload replaces the rows instead
                        // of adding to them.
                        ids = new ArrayList<String>();

                        categories = new ArrayList<String>();
                        amounts = new ArrayList<String>();
                        balanceTypes = new ArrayList<String>();
                        months = new ArrayList<String>();
                        days = new ArrayList<String>();

                        JSONObject json_data;
                        // Filter per entry: method 1 keeps only "-" entries, method 2 keeps only
                        // "+" entries, and anything else keeps all. A non-empty query further
                        // requires the lowercased category to contain it, so "food" matches "Fast
                        // Food". An entry missing a field throws a JSONException, which is logged
                        // before moving to the next entry.
                        for (int i = 0, l = jsonInfoArray.length(); i < l; i++) {
                            try {
                                json_data = jsonInfoArray.getJSONObject(i);

                                if (dataPrefs.contains("method")) {
                                    if (dataPrefs.getInt("method", 0) == 1) {
                                        if (json_data.getString("balance_type").equals("-")) {
                                            if (this.categoryFilter.isEmpty()) {
                                                ids.add(json_data.getString("id").toString());
                                                categories.add(json_data.getString("category").toString());
                                                amounts.add(json_data.getString("amount").toString());
                                                balanceTypes.add(json_data.getString("balance_type").toString());
                                                months.add(json_data.getString("by_month").toString());
                                                days.add(json_data.getString("by_day").toString());
                                            } else {
                                                if (json_data.getString("category").toLowerCase().contains(this.categoryFilter)) {
                                                    ids.add(json_data.getString("id").toString());
                                                    categories.add(json_data.getString("category").toString());
                                                    amounts.add(json_data.getString("amount").toString());
                                                    balanceTypes.add(json_data.getString("balance_type").toString());
                                                    months.add(json_data.getString("by_month").toString());
                                                    days.add(json_data.getString("by_day").toString());
                                                }
                                            }
                                        }
                                    } else if (dataPrefs.getInt("method", 0) == 2) {
                                        if (json_data.getString("balance_type").equals("+")) {
                                            if (this.categoryFilter.isEmpty()) {
                                                ids.add(json_data.getString("id").toString());
                                                categories.add(json_data.getString("category").toString());
                                                amounts.add(json_data.getString("amount").toString());
                                                balanceTypes.add(json_data.getString("balance_type").toString());
                                                months.add(json_data.getString("by_month").toString());
                                                days.add(json_data.getString("by_day").toString());
                                            } else {
                                                if (json_data.getString("category").toLowerCase().contains(this.categoryFilter)) {
                                                    ids.add(json_data.getString("id").toString());
                                                    categories.add(json_data.getString("category").toString());
                                                    amounts.add(json_data.getString("amount").toString());
                                                    balanceTypes.add(json_data.getString("balance_type").toString());
                                                    months.add(json_data.getString("by_month").toString());
                                                    days.add(json_data.getString("by_day").toString());
                                                }
                                            }
                                        }
                                    } else {

                                        if (this.categoryFilter.isEmpty()) {
                                            ids.add(json_data.getString("id").toString());
                                            categories.add(json_data.getString("category").toString());
                                            amounts.add(json_data.getString("amount").toString());
                                            balanceTypes.add(json_data.getString("balance_type").toString());
                                            months.add(json_data.getString("by_month").toString());
                                            days.add(json_data.getString("by_day").toString());
                                        } else {
                                            if (json_data.getString("category").toLowerCase().contains(this.categoryFilter)) {
                                                ids.add(json_data.getString("id").toString());
                                                categories.add(json_data.getString("category").toString());
                                                amounts.add(json_data.getString("amount").toString());
                                                balanceTypes.add(json_data.getString("balance_type").toString());
                                                months.add(json_data.getString("by_month").toString());
                                                days.add(json_data.getString("by_day").toString());
                                            }
                                        }
                                    }
                                } else {

                                    // With no saved "method" preference, entries are kept
                                    // regardless of balance type, and only the search query
                                    // applies.
                                    if (this.categoryFilter.isEmpty()) {
                                        ids.add(json_data.getString("id").toString());
                                        categories.add(json_data.getString("category").toString());
                                        amounts.add(json_data.getString("amount").toString());
                                        balanceTypes.add(json_data.getString("balance_type").toString());
                                        months.add(json_data.getString("by_month").toString());
                                        days.add(json_data.getString("by_day").toString());
                                    } else {
                                        if (json_data.getString("category").toLowerCase().contains(this.categoryFilter)) {
                                            ids.add(json_data.getString("id").toString());
                                            categories.add(json_data.getString("category").toString());
                                            amounts.add(json_data.getString("amount").toString());
                                            balanceTypes.add(json_data.getString("balance_type").toString());
                                            months.add(json_data.getString("by_month").toString());
                                            days.add(json_data.getString("by_day").toString());
                                        }
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The lists are reversed together so the last array element appears first
                        // while indexes stay aligned across them.
                        Collections.reverse(ids);
                        Collections.reverse(notes);
                        Collections.reverse(categories);
                        Collections.reverse(amounts);
                        Collections.reverse(remarks);
                        Collections.reverse(balanceTypes);
                        Collections.reverse(months);
                        Collections.reverse(days);

                        // A new adapter is built from the six aligned lists. Setting it replaces
                        // the row views that updateTotals and the exports read.
                        adapter = new HistoryAdapter(getActivity(), ids, categories, amounts, balanceTypes, months, days);

                        listView.setAdapter(adapter);

                        // Recorded for exportExcel's row layout. Must be read after setAdapter so
                        // it reflects the filtered list.
                        rowCount = listView.getCount();
                        sharedPrefs = getActivity().getSharedPreferences("app", Context.MODE_PRIVATE);
                        sharedPrefs.getString("currency", "BDT");
                        // updateTotals reads the new rows through getListItemView, so it has to
                        // run after the adapter is set.
                        updateTotals();
                        progressLayout.setVisibility(View.GONE);

                        noTransView = getActivity().findViewById(R.id.tv_no_trans);
                        noTransView.setVisibility(View.GONE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        e.getMessage();

                    }
                } else {
                    // Shows noDataMessage, which is the connection text after a network exception
                    // and stays "" when the task failed for another reason.
                    noTransView = getActivity().findViewById(R.id.tv_no_trans);
                    noTransView.setVisibility(View.VISIBLE);
                    noTransView.setText(noDataMessage);
                    progressLayout.setVisibility(View.GONE);

                }
            } catch (Exception e) {

            }
        }

        @Override
        protected void onCancelled() {
            // Clears the reference on cancellation, in the same way that onPostExecute does on
            // completion.
            loadTask = null;
        }
    }
}
