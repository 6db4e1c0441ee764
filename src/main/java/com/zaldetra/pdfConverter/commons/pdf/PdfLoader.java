/*
 * Opens PDF files with one of three libraries, Spire, ICEpdf or PDFBox, and wraps the outcome in a
 * PdfLoadResult. Every method first maps a null or missing path to FAIL_FILE_DOES_NOT_EXIST, then
 * opens the file, then marks non-VIP users whose file has more than freeMaxPages pages as
 * NEED_VIP. Failures are sorted into password and format states by exception type or message. The
 * opened document is stored in the result whatever the state, and closing it is left to the
 * caller.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import com.spire.pdf.PdfDocument;
import com.zaldetra.pdfConverter.commons.wlhex.WlhexUserUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.icepdf.core.exceptions.PDFSecurityException;
import org.icepdf.core.pobjects.Document;

public class PdfLoader {
    private static final Logger logger = Logger.getLogger(PdfLoader.class);
    /**
     * Free page limit: for a non-VIP user, an 11-page file gives NEED_VIP and a 10-page file gives
     * SUCCESS.
     */
    private static final int freeMaxPages = 10;

    public static PdfLoadResult load(String infile, String password) {
        PdfLoadResult loadResult = new PdfLoadResult();
        if (infile == null || !new File(infile).exists()) {
            loadResult.setState(PdfLoadResult.STATE.FAIL_FILE_DOES_NOT_EXIST);
            return loadResult;
        }
        PdfDocument doc = null;
        try {
            // A null password opens the file without one; any other string, the empty string
            // included, is passed to Spire.
            if (password != null) {
                doc = new PdfDocument(infile, password);
            } else {
                doc = new PdfDocument(infile);
            }
            if (!WlhexUserUtils.isVip() && doc.getPages().getCount() > freeMaxPages) {
                loadResult.setState(PdfLoadResult.STATE.NEED_VIP);
            } else loadResult.setState(PdfLoadResult.STATE.SUCCESS);

        } catch (Exception e) {
            // String.valueOf turns a null message into the text null, and the match here is
            // case-sensitive, unlike in the one-argument load. If a password was supplied, a
            // password error becomes FAIL_PASSWORD_ERROR; otherwise it becomes FAIL_HAS_PASSWORD.
            if (String.valueOf(e.getLocalizedMessage()).contains("password")) {
                if (password != null) {
                    loadResult.setState(PdfLoadResult.STATE.FAIL_PASSWORD_ERROR);
                } else loadResult.setState(PdfLoadResult.STATE.FAIL_HAS_PASSWORD);
                // Because the condition is false, assertLog always logs the message at error
                // level.
                logger.assertLog(false, "文件:" + infile + "\t" + loadResult.getState());
            } else {
                loadResult.setState(PdfLoadResult.STATE.FAIL_FORMAT);
                e.printStackTrace();
            }
        }
        // doc stays null when the constructor threw.
        loadResult.setDocument(doc);
        return loadResult;
    }

    public static PdfLoadResult load(String infile) {
        PdfLoadResult loadResult = new PdfLoadResult();
        if (infile == null || !new File(infile).exists()) {
            loadResult.setState(PdfLoadResult.STATE.FAIL_FILE_DOES_NOT_EXIST);
            return loadResult;
        }
        PdfDocument doc = null;
        try {
            doc = new PdfDocument(infile);
            loadResult.setState(PdfLoadResult.STATE.SUCCESS);
            if (!WlhexUserUtils.isVip() && doc.getPages().getCount() > freeMaxPages) {
                loadResult.setState(PdfLoadResult.STATE.NEED_VIP);
            } else loadResult.setState(PdfLoadResult.STATE.SUCCESS);
        } catch (Exception e) {
            // The message is lowercased, so Password and PASSWORD also count. A message starting
            // with arraycopy: is also treated as a password-protected file.
            String message = String.valueOf(e.getLocalizedMessage()).toLowerCase();
            if (message.contains("password") || message.trim().startsWith("arraycopy:")) {
                loadResult.setState(PdfLoadResult.STATE.FAIL_HAS_PASSWORD);
            } else {
                e.printStackTrace();
                loadResult.setState(PdfLoadResult.STATE.FAIL_FORMAT);
            }
        }
        loadResult.setDocument(doc);
        return loadResult;
    }

    /**
     * 加载pdf文件,使用icePdf库加载(Document)
     *
     * @param infile pdf文件路径
     * @return PdfLoadResult 加载结果,封装document
     */
    public static PdfLoadResult loadIceDocument(String infile) {
        PdfLoadResult loadResult = new PdfLoadResult();
        if (infile == null || !new File(infile).exists()) {
            loadResult.setState(PdfLoadResult.STATE.FAIL_FILE_DOES_NOT_EXIST);
            return loadResult;
        }
        // Created before the try, so the result always carries a Document object, even when
        // setFile fails.
        Document doc = new Document();
        try {
            doc.setFile(infile);
            loadResult.setState(PdfLoadResult.STATE.SUCCESS);
            if (!WlhexUserUtils.isVip() && doc.getNumberOfPages() > freeMaxPages) {
                loadResult.setState(PdfLoadResult.STATE.NEED_VIP);
            } else loadResult.setState(PdfLoadResult.STATE.SUCCESS);
        } catch (PDFSecurityException e) {
            loadResult.setState(PdfLoadResult.STATE.FAIL_HAS_PASSWORD);
        } catch (Exception e) {
            loadResult.setState(PdfLoadResult.STATE.FAIL_FORMAT);
        }

        loadResult.setIceDocument(doc);
        return loadResult;
    }

    /**
     * 加载pdf文件,使用pdfBox库加载(PDDocument)
     *
     * @param infile pdf文件路径
     * @return PdfLoadResult 加载结果,封装PDDocument
     */
    public static PdfLoadResult loadPdfBoxDocument(String infile) throws IOException {
        PdfLoadResult loadResult = new PdfLoadResult();
        if (infile == null || !new File(infile).exists()) {
            loadResult.setState(PdfLoadResult.STATE.FAIL_FILE_DOES_NOT_EXIST);
            return loadResult;
        }
        PDDocument doc = null;
        // The buffer copies the whole file, so the stream is closed once the parser is built.
        try (InputStream input = new FileInputStream(infile)) {
            PDFParser parser = new PDFParser(new RandomAccessReadBuffer(input));
            doc = parser.parse();
            loadResult.setState(PdfLoadResult.STATE.SUCCESS);
            if (!WlhexUserUtils.isVip() && doc.getNumberOfPages() > freeMaxPages) {
                loadResult.setState(PdfLoadResult.STATE.NEED_VIP);
            } else loadResult.setState(PdfLoadResult.STATE.SUCCESS);

        } catch (InvalidPasswordException e) {
            loadResult.setState(PdfLoadResult.STATE.FAIL_HAS_PASSWORD);
        }catch (Exception e) {
            loadResult.setState(PdfLoadResult.STATE.FAIL_FORMAT);
        }

        loadResult.setPdfBoxDocument(doc);
        return loadResult;
    }
}
