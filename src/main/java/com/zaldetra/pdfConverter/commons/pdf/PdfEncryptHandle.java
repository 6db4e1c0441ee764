package com.zaldetra.pdfConverter.commons.pdf;

import com.spire.pdf.PdfDocument;

public class PdfEncryptHandle {
    public static boolean encrypt(String inputFile, String outputFile, String pwd){
        return encrypt(inputFile,outputFile,pwd,null);
    }

    /**
     * Returns false for input that is already encrypted. Otherwise it saves a copy that needs
     * openPassword to open.
     */
    public static boolean encrypt(String inputFile, String outputFile, String openPassword,String permissionPassword){
        PdfDocument doc = PdfLoader.load(inputFile).getDocument();
        if(doc == null){
            return false;
        }
        try {
            // Checks the encryption state of the loaded file, not of the output.
            boolean isEncrypted =  doc.getSecurity().getOriginalEncrypt();
            if(isEncrypted){
                return false;
            }
            doc.getSecurity().setUserPassword(openPassword);
            doc.saveToFile(outputFile);
            doc.close();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


}
