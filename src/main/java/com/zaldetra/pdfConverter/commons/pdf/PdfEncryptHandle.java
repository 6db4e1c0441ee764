/*
 * Password-protects a PDF with Spire.PDF and saves the result as a new file. Files that are
 * already encrypted are refused.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import com.spire.pdf.PdfDocument;
import com.spire.pdf.security.PdfEncryptionKeySize;
import com.spire.pdf.security.PdfPermissionsFlags;

public class PdfEncryptHandle {
    public static boolean encrypt(String inputFile, String outputFile, String openPassword){
        // Passing null as the permission password means only the open password is set.
        return encrypt(inputFile,outputFile,openPassword,null);
    }

    /**
     * Returns false for input that is already encrypted. Otherwise it saves a copy that needs
     * openPassword to open; a non-null permissionPassword becomes its owner (permissions) password.
     */
    public static boolean encrypt(String inputFile, String outputFile, String openPassword,String permissionPassword){
        PdfDocument doc = PdfLoader.load(inputFile).getDocument();
        if(doc == null){
            return false;
        }
        try {
            // This method returns false here, but the finally block still closes the document.
            boolean isEncrypted =  doc.getSecurity().getOriginalEncrypt();
            if(isEncrypted){
                return false;
            }
            if(permissionPassword == null){
                // With no permission password, only the user password is set.
                doc.getSecurity().setUserPassword(openPassword);
            }else{
                // With both passwords, the document uses a 256-bit key and Spire's default
                // permission flags.
                doc.getSecurity().encrypt(openPassword, permissionPassword, PdfPermissionsFlags.getDefaultPermissions()
                        , PdfEncryptionKeySize.Key_256_Bit, "");
            }
            doc.saveToFile(outputFile);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The document is closed on every path after a successful load, including the early
            // return for already encrypted input.
            doc.close();
            System.gc();
        }
        return true;
    }


}
