/*
 * Shows the stored transactions in a list, newest first, and writes them out as either a formatted
 * .xls workbook or a plain text file under the MyWalletManager folder in external storage.
 * onCreateView wires both buttons, shows a banner unless a purchase flag is set, and fills the
 * list through loadEntries. Both exports read each entry back from its row view through
 * getItemView, so they write what the adapter displays. The Excel path first runs computeTotals to
 * fill totalDebit and totalCredit, and uses itemCount from loadEntries to place the rows that
 * follow the data. Each successful write ends in the shared SaveDialog.
 */
package com.hm.soft.mywallet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFHeader;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.IOUtils;

public class ExportFragment extends Fragment implements View.OnClickListener {

    TransactionListAdapter listAdapter;
    /**
     * Database rows in display order, reversed after loading; each loadEntries call replaces this
     * list with a new one.
     */
    ArrayList<QueryItem> entries;
    LinearLayoutManager layoutManager;
    LinearLayout addButton, exportButton;
    /**
     * Pads to at least two digits, so day 7 becomes "07"; a four-digit year passes through
     * unchanged.
     */
    DecimalFormat dayFormat = new DecimalFormat("00");
    private BalanceDatabase database;
    ListView listView;
    /**
     * totalDebit and totalCredit are set only by computeTotals, each as the currency code, a space
     * and a two-decimal amount; currency is set only by exportText.
     */
    String currency, totalDebit, totalCredit;
    /**
     * appPrefs ("app") supplies the currency code; subPrefs ("sub") holds the four purchase flags
     * that decide whether a banner is shown.
     */
    SharedPreferences appPrefs, subPrefs;
    /**
     * Row count captured when the list was loaded; exportExcel uses it for the totals row, the
     * link rows and the print area, so it must equal the number of rows the export loop writes.
     */
    int itemCount = 0;


    /**
     * Inflates the export layout, wires both buttons to this fragment's onClick, shows a banner
     * only when no purchase flag is set, and loads the list last. Every failure is swallowed, so a
     * view is always returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_export, container, false);
        layoutManager = new LinearLayoutManager(getActivity());

        // If this fails, subPrefs stays null and the purchase check below throws; that exception
        // is swallowed after the buttons are wired but before loadEntries runs, so the list stays
        // empty.
        try {
            subPrefs = getActivity().getSharedPreferences("sub", 0);
        } catch (Exception ignored) {
        }

        try {
            listView = (ListView) rootView.findViewById(R.id.list1);
            database = new BalanceDatabase(rootView.getContext());
            addButton = (LinearLayout) rootView.findViewById(R.id.add);
            addButton.setOnClickListener(this);
            exportButton = (LinearLayout) rootView.findViewById(R.id.ex);
            exportButton.setOnClickListener(this);

            // Any one of purchase1 to purchase4 being true suppresses the banner; missing keys
            // count as false.
            if (!subPrefs.getBoolean("purchase1", false) && !subPrefs.getBoolean("purchase2", false)
                    && !subPrefs.getBoolean("purchase3", false) && !subPrefs.getBoolean("purchase4", false)) {

                LinearLayout adContainer = rootView.findViewById(R.id.adViewStartApp);

                BannerAdHelper.showBanner(getContext(), adContainer);

            }
            loadEntries();

        } catch (Exception ignored) {
        }
        return rootView;
    }

    /**
     * Copies the database rows into a new list and reverses it, so the row that getAllContacts
     * returns last is shown first. It then binds a fresh adapter and records itemCount. A failure
     * is swallowed, so itemCount can keep its previous value (0 on the first load).
     */
    private void loadEntries() {
        try {
            entries = new ArrayList<>(database.getAllContacts());
            Collections.reverse(entries);
            listAdapter = new TransactionListAdapter(getContext(), entries);
            listView.setAdapter(listAdapter);
            itemCount = listView.getCount();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View v) {

        try {
            // The add button starts the Excel export and the ex button starts the text export;
            // only the text export receives the name built here.
            int pressed = v.getId();
            if (pressed == R.id.add) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                // Calendar.MONTH is zero-based, so index 0 becomes 1 and is formatted as "01".
                month += 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                String fileName = dayFormat.format(day) + "-" + dayFormat.format(month) + "-" + dayFormat.format(year) + "-" + getTimeStamp() + ".xls";

                exportExcel();


            }
            if (pressed == R.id.ex) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                month += 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                // Example: day 7, month index 0 and time 03-05-09 give "07-01-", then the
                // four-digit year, then "-03-05-09.txt".
                String fileName = dayFormat.format(day) + "-" + dayFormat.format(month) + "-" + dayFormat.format(year) + "-" + getTimeStamp() + ".txt";
                exportText(fileName);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a single sheet: logo in rows 0-8, a merged title block in rows 9-11, column headings
     * in row 12, one row per list entry from row 13, then a totals row and a merged link block. It
     * writes the workbook to MyWalletManager/excel_offline under a date-stamped name. Exceptions
     * outside the write block are swallowed, and nothing is shown.
     */
    void exportExcel() {
        try {
            // Must run first: the totals row below writes the totalCredit and totalDebit strings
            // computed here from the same list rows.
            computeTotals();

            HSSFWorkbook wb = new HSSFWorkbook();

            // The sheet name starts with the date stamp, which changes every minute.
            HSSFSheet s = wb.createSheet(getDateStamp() + "Credit & Expense");

            // With itemCount 5, the entries fill rows 13-17, the totals go to row 18, the link
            // block merges rows 19-21, and the print area spans columns 0-3 and rows 0-22.
            wb.setPrintArea(wb.getSheetIndex(s.getSheetName()),
                    0, 3, 0, itemCount + 17);

            // The logo rows are merged across all four columns so that the picture anchored below
            // sits over one blank block.
            s.addMergedRegion(new CellRangeAddress(0, 8, 0, 3));
            s.addMergedRegion(new CellRangeAddress(9, 11, 0, 3));
            // The first row of this merge is the link row written near the end, so the link text
            // spans all four columns.
            s.addMergedRegion(new CellRangeAddress(itemCount + 14, itemCount + 16, 0, 3));


            PrintSetup ps = s.getPrintSetup();
            // A4 paper, with a left margin of 2.1 inches (POI margins are in inches).
            ps.setPaperSize(PrintSetup.A4_PAPERSIZE);
            s.setMargin(HSSFSheet.LeftMargin, 2.1);


            HSSFHeader header = s.getHeader();
            header.setLeft("দৈনিক জমা খরচ");
            // The center header renders in bold 16-point Calibri and ends with the hh-mm-ss time
            // stamp.
            header.setCenter(HSSFHeader.font("Calibri", "bold") +
                    HSSFHeader.fontSize((short) 16) +
                    "Date: " + getTimeStamp());
            header.setRight("Daily Expense Manager");

            // If the asset cannot be opened, the stream stays null. The export then fails by the
            // close call below at the latest, and the outer catch swallows the error, so no file
            // is written and no message appears.
            InputStream inputStream = null;
            try {
                inputStream = getContext().getAssets().open("iclauncher.png");
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Starts empty so that addPicture still gets an array if the read throws an
            // IOException.
            byte[] bytes = new byte[0];
            try {
                bytes = IOUtils.toByteArray(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            int pictureIdx = wb.addPicture(bytes, Workbook.PICTURE_TYPE_PNG);

            // close the input stream
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Create the drawing
            CreationHelper helper = wb.getCreationHelper();
            Drawing drawing = s.createDrawingPatriarch();

            // add a picture shape
            ClientAnchor anchor = helper.createClientAnchor();
            // The anchor runs from column 1, row 0 to the start of column 3, row 9, so the logo
            // covers columns 1-2 inside the merged logo rows.
            anchor.setCol1(1);
            anchor.setCol2(3);
            anchor.setRow1(0);
            anchor.setRow2(9);
            drawing.createPicture(anchor, pictureIdx);

            //Data
            HSSFCellStyle cellStyleNote = wb.createCellStyle();
            // Style for date, note and type cells: wrapped and centered, with thin black borders
            // on every side.
            cellStyleNote.setWrapText(true);
            cellStyleNote.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
            cellStyleNote.setAlignment(CellStyle.ALIGN_CENTER);
            cellStyleNote.setBorderBottom(CellStyle.BORDER_THIN);
            cellStyleNote.setBottomBorderColor(IndexedColors.BLACK.getIndex());
            cellStyleNote.setBorderLeft(CellStyle.BORDER_THIN);
            cellStyleNote.setLeftBorderColor(IndexedColors.BLACK.getIndex());
            cellStyleNote.setBorderRight(CellStyle.BORDER_THIN);
            cellStyleNote.setRightBorderColor(IndexedColors.BLACK.getIndex());
            cellStyleNote.setBorderTop(CellStyle.BORDER_THIN);
            cellStyleNote.setTopBorderColor(IndexedColors.BLACK.getIndex());

            //data 2
            HSSFCellStyle cellStyleAmount = wb.createCellStyle();
            // Same as the note style but right-aligned, for the amount column.
            cellStyleAmount.setWrapText(true);
            cellStyleAmount.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
            cellStyleAmount.setAlignment(CellStyle.ALIGN_RIGHT);
            cellStyleAmount.setBorderBottom(CellStyle.BORDER_THIN);
            cellStyleAmount.setBottomBorderColor(IndexedColors.BLACK.getIndex());
            cellStyleAmount.setBorderLeft(CellStyle.BORDER_THIN);
            cellStyleAmount.setLeftBorderColor(IndexedColors.BLACK.getIndex());
            cellStyleAmount.setBorderRight(CellStyle.BORDER_THIN);
            cellStyleAmount.setRightBorderColor(IndexedColors.BLACK.getIndex());
            cellStyleAmount.setBorderTop(CellStyle.BORDER_THIN);
            cellStyleAmount.setTopBorderColor(IndexedColors.BLACK.getIndex());

            //Header
            HSSFCellStyle cellStyleHeader = wb.createCellStyle();
            cellStyleHeader.setWrapText(true);
            cellStyleHeader.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
            cellStyleHeader.setAlignment(CellStyle.ALIGN_CENTER);
            cellStyleHeader.setFillForegroundColor(IndexedColors.GOLD.getIndex());
            cellStyleHeader.setFillBackgroundColor((short) 0x33);
            // The sparse-dot pattern mixes the gold foreground with the background index set
            // above, giving the title and heading cells their fill.
            cellStyleHeader.setFillPattern(CellStyle.SPARSE_DOTS);
            cellStyleHeader.setBorderBottom(CellStyle.BORDER_THIN);
            cellStyleHeader.setBottomBorderColor(IndexedColors.BLACK.getIndex());
            cellStyleHeader.setBorderLeft(CellStyle.BORDER_THIN);
            cellStyleHeader.setLeftBorderColor(IndexedColors.BLACK.getIndex());
            cellStyleHeader.setBorderRight(CellStyle.BORDER_THIN);
            cellStyleHeader.setRightBorderColor(IndexedColors.BLACK.getIndex());
            cellStyleHeader.setBorderTop(CellStyle.BORDER_THIN);
            cellStyleHeader.setTopBorderColor(IndexedColors.BLACK.getIndex());

            //Total Income
            HSSFFont fontIncome = wb.createFont();
            // Green text and a double top border set the totals row apart from the last entry; the
            // expense style below differs only in its red font.
            fontIncome.setColor(IndexedColors.GREEN.getIndex());
            HSSFCellStyle cellIncome = wb.createCellStyle();
            cellIncome.setFont(fontIncome);
            cellIncome.setWrapText(true);
            cellIncome.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
            cellIncome.setAlignment(CellStyle.ALIGN_CENTER);
            cellIncome.setBorderBottom(CellStyle.BORDER_THIN);
            cellIncome.setBottomBorderColor(IndexedColors.BLACK.getIndex());
            cellIncome.setBorderLeft(CellStyle.BORDER_THIN);
            cellIncome.setLeftBorderColor(IndexedColors.BLACK.getIndex());
            cellIncome.setBorderRight(CellStyle.BORDER_THIN);
            cellIncome.setRightBorderColor(IndexedColors.BLACK.getIndex());
            cellIncome.setBorderTop(CellStyle.BORDER_DOUBLE);
            cellIncome.setTopBorderColor(IndexedColors.BLACK.getIndex());

            // Total Expense
            HSSFFont fontExpense = wb.createFont();
            fontExpense.setColor(IndexedColors.RED.getIndex());
            HSSFCellStyle cellExpense = wb.createCellStyle();
            cellExpense.setFont(fontExpense);
            cellExpense.setWrapText(true);
            cellExpense.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
            cellExpense.setAlignment(CellStyle.ALIGN_CENTER);
            cellExpense.setBorderBottom(CellStyle.BORDER_THIN);
            cellExpense.setBottomBorderColor(IndexedColors.BLACK.getIndex());
            cellExpense.setBorderLeft(CellStyle.BORDER_THIN);
            cellExpense.setLeftBorderColor(IndexedColors.BLACK.getIndex());
            cellExpense.setBorderRight(CellStyle.BORDER_THIN);
            cellExpense.setRightBorderColor(IndexedColors.BLACK.getIndex());
            cellExpense.setBorderTop(CellStyle.BORDER_DOUBLE);
            cellExpense.setTopBorderColor(IndexedColors.BLACK.getIndex());

            // Total Transaction
            HSSFRow row9 = s.createRow(9);
            // Only A9 holds text. The remaining cells of rows 9-11 exist only to carry the heading
            // style, so the merged title block shows its fill and borders across all four columns.
            HSSFCell cellA9 = row9.createCell(0);
            cellA9.setCellValue("Total Transaction"
                    + "\nTransaction Type: " + "Credit & Expense");
            cellA9.setCellStyle(cellStyleHeader);
            row9.createCell(1).setCellStyle(cellStyleHeader);
            row9.createCell(2).setCellStyle(cellStyleHeader);
            row9.createCell(3).setCellStyle(cellStyleHeader);

            HSSFRow row10 = s.createRow(10);
            row10.createCell(0).setCellStyle(cellStyleHeader);
            row10.createCell(1).setCellStyle(cellStyleHeader);
            row10.createCell(2).setCellStyle(cellStyleHeader);
            row10.createCell(3).setCellStyle(cellStyleHeader);

            HSSFRow row11 = s.createRow(11);
            row11.createCell(0).setCellStyle(cellStyleHeader);
            row11.createCell(1).setCellStyle(cellStyleHeader);
            row11.createCell(2).setCellStyle(cellStyleHeader);
            row11.createCell(3).setCellStyle(cellStyleHeader);

            //Header
            HSSFRow row12 = s.createRow(12);
            HSSFCell cellA12 = row12.createCell(0);
            cellA12.setCellValue("Date");
            cellA12.setCellStyle(cellStyleHeader);

            HSSFCell cellB12 = row12.createCell(1);
            cellB12.setCellValue("Note");
            cellB12.setCellStyle(cellStyleHeader);

            HSSFCell cellC12 = row12.createCell(2);
            cellC12.setCellValue("Amount");
            cellC12.setCellStyle(cellStyleHeader);

            HSSFCell cellD12 = row12.createCell(3);
            cellD12.setCellValue("Transaction");
            cellD12.setCellStyle(cellStyleHeader);

            // 30 * 125 = 3750 units of 1/256 character, about 14.6 characters per column; the same
            // widths are set again after each entry and after the totals.
            s.setColumnWidth(0, 30 * 125);
            s.setColumnWidth(1, 30 * 125);
            s.setColumnWidth(2, 30 * 125);
            s.setColumnWidth(3, 30 * 125);

            // Takes each entry's texts from its row view, so the sheet matches what the adapter
            // renders rather than raw database values.
            for (int i = 0; i < listView.getCount(); i++) {
                View view = getItemView(i, listView);

                TextView date = (TextView) view.findViewById(R.id.date);
                TextView note = (TextView) view.findViewById(R.id.catagory);
                TextView amount = (TextView) view.findViewById(R.id.amaunt);
                TextView transactionType = (TextView) view.findViewById(R.id.BlType);

                // Entry i goes to row i + 13, directly below the headings in row 12.
                HSSFRow row = s.createRow((short) i + 13);

                // Date
                HSSFCell dateCell = row.createCell(0);
                // Strips the DATE and NOTE label prefixes that the list shows, so only the values
                // reach the cells; text without a prefix passes unchanged.
                dateCell.setCellValue(date.getText().toString().replace("DATE\n", ""));
                dateCell.setCellStyle(cellStyleNote);

                // Note
                HSSFCell noteCell = row.createCell(1);
                noteCell.setCellValue(note.getText().toString().replace("NOTE\n", ""));
                noteCell.setCellStyle(cellStyleNote);

                // Amount
                HSSFCell amountCell = row.createCell(2);
                // Stored as a text cell, exactly as displayed.
                amountCell.setCellValue(amount.getText().toString());
                amountCell.setCellStyle(cellStyleAmount);

                // Transaction type
                HSSFCell typeCell = row.createCell(3);
                typeCell.setCellValue(transactionType.getText().toString());
                typeCell.setCellStyle(cellStyleNote);

                s.setColumnWidth(0, 30 * 125);
                s.setColumnWidth(1, 30 * 125);
                s.setColumnWidth(2, 30 * 125);
                s.setColumnWidth(3, 30 * 125);
            }

            //Summary
            HSSFRow totalsRow = s.createRow((short) itemCount + 13);
            HSSFCell creditLabelCell = totalsRow.createCell(0);
            creditLabelCell.setCellValue("Total Credit");
            creditLabelCell.setCellStyle(cellIncome);
            HSSFCell creditCell = totalsRow.createCell(1);
            // Holds the formatted string from computeTotals, such as "BDT 500.00", as text.
            creditCell.setCellValue(totalCredit);
            creditCell.setCellStyle(cellIncome);

            HSSFCell debitLabelCell = totalsRow.createCell(2);
            debitLabelCell.setCellValue("Total Debit");
            debitLabelCell.setCellStyle(cellExpense);
            HSSFCell debitCell = totalsRow.createCell(3);
            debitCell.setCellValue(totalDebit);
            debitCell.setCellStyle(cellExpense);

            s.setColumnWidth(0, 30 * 125);
            s.setColumnWidth(1, 30 * 125);
            s.setColumnWidth(2, 30 * 125);
            s.setColumnWidth(3, 30 * 125);

            //App link
            HSSFCellStyle hlinkStyle2 = wb.createCellStyle();
            hlinkStyle2.setWrapText(true);
            hlinkStyle2.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
            hlinkStyle2.setAlignment(CellStyle.ALIGN_CENTER);
            HSSFFont hlinkFont2 = wb.createFont();
            hlinkFont2.setUnderline(HSSFFont.U_SINGLE);
            hlinkFont2.setColor(IndexedColors.BLUE.getIndex());
            hlinkStyle2.setFont(hlinkFont2);

            // One row below the totals; it is the first row of the merged link block.
            HSSFRow linkRow = s.createRow((short) itemCount + 14);
            HSSFCell linkCell = linkRow.createCell(0);
            CreationHelper helper1a = wb.getCreationHelper();

            //link to the app's store page
            linkCell.setCellValue("App Link - https://play.google.com/store/apps/details?id=com.hm.soft.mywallet");

            // The cell shows a label plus the store page address, and the hyperlink makes a click
            // open that same address.
            HSSFHyperlink link2 = (HSSFHyperlink) helper1a.createHyperlink(HSSFHyperlink.LINK_URL);
            link2.setAddress("https://play.google.com/store/apps/details?id=com.hm.soft.mywallet");
            linkCell.setHyperlink(link2);
            linkCell.setCellStyle(hlinkStyle2);

            s.setColumnWidth(0, 30 * 125);//width in units of 1/256 of a character

            // Path under the shared external storage root; mkdirs creates both folder levels when
            // they are missing.
            File sdCard = Environment.getExternalStorageDirectory();
            File folder = new File(sdCard.getAbsolutePath() + "/MyWalletManager/excel_offline");
            folder.mkdirs();
            // The same stamped name as the sheet, so two exports in the same minute share a name
            // and the later one overwrites the file.
            File excelFile = new File(folder, getDateStamp() + "Credit & Expense.xls");
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(excelFile);
                Log.w("FileUtils", "Writing file" + excelFile);
                wb.write(os);

                // The dialog appears once the workbook is written; a failure shows the error toast.
                SaveDialog.getInstance().show(getContext(), 5, excelFile.toString(),"OK","Excel");
            } catch (IOException e) {
                // An IOException from opening or writing the file shows a long toast and logs the
                // target path; any other exception shows the same toast.
                Toast.makeText(getContext(), "Error writing " + e, Toast.LENGTH_LONG).show();
                Log.w("FileUtils", "Error writing " + excelFile, e);
            } catch (Exception e) {
                Toast.makeText(getContext(), "Error writing " + e, Toast.LENGTH_LONG).show();
                Log.w("FileUtils", "Failed to save file", e);
            } finally {
                try {
                    // A failure while closing is dropped without a message.
                    if (null != os)
                        os.close();
                } catch (Exception ex) {
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Writes one line per list entry to MyWalletManager/fileName, as "Date:…, Reason:…, Amount:
     * amount currency, Type:…", then opens the save dialog. The texts are taken as displayed, so
     * any label prefixes in them stay. Any failure shows the exception message in a short toast.
     */
    void exportText(String fileName) {
        try {
            appPrefs = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
            // The currency code from the "app" preferences, defaulting to BDT; it is appended
            // after each amount.
            currency = appPrefs.getString("currency", "BDT");

            // Sized from the current list count, and the loop below fills every slot.
            String[] exportData = new String[listView.getCount()];
            for (int i = 0; i < listView.getCount(); i++) {
                View view = getItemView(i, listView);
                TextView date = (TextView) view.findViewById(R.id.date);
                TextView note = (TextView) view.findViewById(R.id.catagory);
                TextView amount = (TextView) view.findViewById(R.id.amaunt);
                TextView transactionType = (TextView) view.findViewById(R.id.BlType);
                exportData[i] = "Date:" + date.getText() + ", Reason:" + note.getText() + ", Amount: " + amount.getText() + " " + currency + ", Type:" + transactionType.getText();

            }
            File sdCard = Environment.getExternalStorageDirectory();
            File folder = new File(sdCard.getAbsolutePath() + "/MyWalletManager");
            folder.mkdirs();
            File file = new File(folder, fileName);
            // The stream opened next truncates an existing file, so a repeated name replaces the
            // earlier contents.
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            // Encodes with the platform default charset.
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            String allList = "";
            for (int i = 0; i < exportData.length; i++) {
                myOutWriter.append(exportData[i] + "\n");
                allList = allList + exportData[i] + "\n";
            }
            // Closing the writer flushes its buffered text, so it has to happen before the dialog
            // reports success.
            myOutWriter.close();
            fOut.close();

            SaveDialog.getInstance().show(getContext(), 5, file.toString(),"OK","TXT");
        } catch (Exception ex) {
            Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds each amount to the debit total when the row's TransType text is "-" and to the credit
     * total when it is "+"; other markers are skipped. Example with BDT: rows "-" 120.5, "-" 30
     * and "+" 500 give totalDebit "BDT 150.50" and totalCredit "BDT 500.00".
     */
    public void computeTotals() {
        try {
            appPrefs = getContext().getSharedPreferences("app", Context.MODE_PRIVATE);
            // A local variable; it does not update the currency field that exportText uses.
            String currency = appPrefs.getString("currency", "BDT");
            double totalExpense = 0;
            double totalIncome = 0;
            for (int index = 0; index < listView.getCount(); index++) {
                View view = getItemView(index, listView);

                TextView transTypeView = view.findViewById(R.id.TransType);
                String transTypeString = transTypeView.getText().toString();

                //Total Expense
                if (transTypeString.equals("-")) {
                    TextView amount = (TextView) view.findViewById(R.id.amaunt);
                    String amountValue = amount.getText().toString();
                    // The amount text must parse as a plain number. If any row fails, the
                    // swallowed exception leaves both totals at their previous values (null before
                    // the first success).
                    double value = Double.parseDouble(amountValue);

                    totalExpense += value;
                }
                //Total Income
                if (transTypeString.equals("+")) {
                    TextView amount = (TextView) view.findViewById(R.id.amaunt);
                    String amountValue = amount.getText().toString();
                    double value = Double.parseDouble(amountValue);

                    totalIncome += value;
                }
            }

            DecimalFormat formatter = new DecimalFormat("0.00");

            totalDebit = currency + " " + formatter.format(totalExpense);
            totalCredit = currency + " " + formatter.format(totalIncome);

        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the live child view for rows on screen. For rows off screen it asks the adapter to
     * build one with a null convertView. Example: first visible position 3 with 4 children gives
     * last 6, so pos 5 returns child 2 and pos 8 is built by the adapter.
     */
    public View getItemView(int pos, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        return pos < first || pos > last ?
                listView.getAdapter().getView(pos, null, listView) :
                listView.getChildAt(pos - first);
    }

    //get Date Stamp
    private String getDateStamp() {
        Date tempTime = null;
        DateFormat sdfr = null;
        try {
            // Day, abbreviated month name in the default locale, year, 12-hour hour and minute,
            // and AM/PM marker, joined by hyphens and ending in an underscore so callers can
            // append a title directly.
            sdfr = new SimpleDateFormat("dd-MMM-yyy_hh-mm-a_");
            tempTime = new Date();
        } catch (Exception ignored) {
        }
        return sdfr.format(tempTime);
    }

    //get Time Stamp
    private String getTimeStamp() {
        Date tempTime = null;
        DateFormat sdfr = null;
        try {
            // 12-hour clock with seconds and no AM/PM marker, for example "03-05-09".
            sdfr = new SimpleDateFormat("hh-mm-ss");
            tempTime = new Date();

        } catch (Exception ignored) {
        }
        return sdfr.format(tempTime);
    }
}
