/*
 * Draws a footer on every PDF page as it is finished: a centered link phrase and a page number.
 * onEndPage writes straight to the writer's direct content, so the text sits outside the
 * document's normal flow, 10 units below the bottom margin.
 */
package com.hm.soft.mywallet;

import com.itextpdf.text.Anchor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

public class PdfFooterHelper extends PdfPageEventHelper {

    @Override
    public void onStartPage(PdfWriter writer, Document document) {

    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {

        try {
            Anchor anchor = new Anchor("App Link - https://play.google.com/store/apps/details?id=com.hm.soft.mywallet");
            anchor.setReference("https://play.google.com/store/apps/details?id=com.hm.soft.mywallet");
            // Example: with left 36, right 559 and leftMargin 36, x = 523 / 2 + 36 - 10 = 287.5,
            // the phrase's center.
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, new Anchor( anchor ),
                    (document.right() - document.left()) / 2 + document.leftMargin() - 10,  document.bottom() -  10 , 0);
            // The page number sits at a fixed x of 550 at the same height, whatever the page
            // width.
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, new Phrase("PAGE (" + document.getPageNumber() + ")"),
                    550, document.bottom() - 10, 0);
        } catch (Exception ignored) {
        }
    }


}
