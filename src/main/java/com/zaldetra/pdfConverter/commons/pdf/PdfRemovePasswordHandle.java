/*
 * Reloads a PDF with the user password and saves a copy re-encrypted with empty open and
 * permission passwords. The permission password is passed to the encryptor when one is given, and
 * the user password otherwise. The load result carries the document in and the outcome out, so
 * callers only see a PdfLoadResult.STATE.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import com.spire.pdf.PdfDocument;
import com.spire.pdf.security.PdfEncryptionKeySize;
import com.spire.pdf.security.PdfPermissionsFlags;

/**
 * Pdf文件删除密码操作类
 */
public class PdfRemovePasswordHandle {
    public static PdfLoadResult.STATE removePassword(String inputFile, String outputFile, String userPassword,
                                                     String permissionPassword) {
        PdfLoadResult loadResult = PdfLoader.load(inputFile, userPassword);
        // Any state other than SUCCESS skips all writing and is returned unchanged.
        if (loadResult.getState() == PdfLoadResult.STATE.SUCCESS) {
            PdfDocument doc = loadResult.getDocument();
            try {
                if (permissionPassword != null) {
                    try {
                        // 将加密器的原始密码改为空字符
                        doc.getSecurity().encrypt("", "", PdfPermissionsFlags.getDefaultPermissions()
                                , PdfEncryptionKeySize.Key_256_Bit, permissionPassword);
                        doc.saveToFile(outputFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // In this branch a failure to encrypt or save is reported through the
                        // returned state, not by an exception.
                        loadResult.setState(PdfLoadResult.STATE.REMOVE_PASSWORD_ERROR);
                    }
                } else {
                    try {
                        doc.getSecurity().encrypt("", "", PdfPermissionsFlags.getDefaultPermissions()
                                , PdfEncryptionKeySize.Key_256_Bit, userPassword);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Here an encrypt failure is only printed: the copy is still saved and the
                    // state stays SUCCESS. A save failure propagates after the finally block
                    // closes the document.
                    doc.saveToFile(outputFile);
                }
            } finally {
                doc.close();
                System.gc();
            }
        }
        return loadResult.getState();
    }
}
