/*
 * Builds PDF files for tests with PDFBox and sets the signed-in state directly in AppConfig, with
 * no server call. pdf writes each page's number as text and can encrypt the file with a user
 * password. signOut and signIn change the shared configuration that decides PdfLoader's page
 * limit, so tests that call them restore the signed-out state.
 */
package com.zaldetra.pdfConverter;

import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.doo.GetUserInfoResult;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/**
 * PDFs made for the tests with PDFBox, and the signed-out user state.
 */
public class TestFiles {

    /**
     * A PDF whose page i (from 1) reads "Page i".
     */
    public static File pdf(File dir, String name, int pages) throws IOException {
        // A null password leaves the file unencrypted.
        return pdf(dir, name, pages, null);
    }

    public static File pdf(File dir, String name, int pages, String userPassword) throws IOException {
        File file = new File(dir, name);
        try (PDDocument doc = new PDDocument()) {
            for (int i = 1; i <= pages; i++) {
                // A4 pages; the text sits at 72,700 in PDF points from the bottom left, in
                // 24-point Helvetica.
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
                    cs.newLineAtOffset(72, 700);
                    cs.showText("Page " + i);
                    cs.endText();
                }
            }
            if (userPassword != null) {
                // The owner password is fixed and only the user password varies. A default
                // AccessPermission grants every permission, and opening the file needs the user
                // password, as PdfLoaderTest checks.
                StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", userPassword, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                // Protection is applied before save, so the written file is encrypted with a
                // 128-bit key.
                doc.protect(policy);
            }
            doc.save(file);
        }
        return file;
    }

    /**
     * A user with no account and no VIP date.
     */
    public static void signOut() {
        // Replaces the shared configuration with a fresh one.
        AppConfig.createNewConfig();
    }

    public static void signIn(String email, long vipExpireDate) {
        GetUserInfoResult user = new GetUserInfoResult();
        // Every signed-in test user gets id 7. vipExpireDate is in epoch milliseconds, and the
        // tests pass 0 for a user who is not VIP.
        user.setId(7);
        user.setEmail(email);
        user.setVip_expire_date(vipExpireDate);
        // The token is made from the e-mail, so each user gets its own; AppConfigTest reads both
        // values back from the config file after this call.
        AppConfig.getConfig().setToken("token-" + email);
        AppConfig.getConfig().setGetUserInfoBean(user);
    }
}
