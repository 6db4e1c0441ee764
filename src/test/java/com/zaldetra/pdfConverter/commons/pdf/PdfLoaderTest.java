/*
 * Checks each state that PdfLoader.load reports: success, password needed, wrong password, missing
 * file and the VIP page limit. Sign-in state lives globally in AppConfig, so the tests that depend
 * on it reset it.
 */
package com.zaldetra.pdfConverter.commons.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaldetra.pdfConverter.TestFiles;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfLoaderTest {
    @TempDir
    File dir;

    @Test
    void plainFileLoadsWithItsPages() throws Exception {
        // Clears any sign-in left by another test before loading.
        TestFiles.signOut();
        PdfLoadResult result = PdfLoader.load(TestFiles.pdf(dir, "plain.pdf", 3).getPath());
        assertEquals(PdfLoadResult.STATE.SUCCESS, result.getState());
        assertEquals(3, result.getDocument().getPages().getCount());
    }

    @Test
    void passwordStates() throws Exception {
        String path = TestFiles.pdf(dir, "locked.pdf", 1, "secret").getPath();
        // Without a password the encrypted file reports that one is needed; a wrong password
        // reports an error.
        assertEquals(PdfLoadResult.STATE.FAIL_HAS_PASSWORD, PdfLoader.load(path).getState());
        assertEquals(PdfLoadResult.STATE.FAIL_PASSWORD_ERROR, PdfLoader.load(path, "wrong").getState());
        assertEquals(PdfLoadResult.STATE.SUCCESS, PdfLoader.load(path, "secret").getState());
    }

    @Test
    void missingFile() {
        assertEquals(PdfLoadResult.STATE.FAIL_FILE_DOES_NOT_EXIST, PdfLoader.load(new File(dir, "none.pdf").getPath()).getState());
    }

    @Test
    void moreThanTenPagesNeedVipUnlessVip() throws Exception {
        // Eleven pages, one past the ten that a signed-out user may load.
        String path = TestFiles.pdf(dir, "long.pdf", 11).getPath();
        TestFiles.signOut();
        assertEquals(PdfLoadResult.STATE.NEED_VIP, PdfLoader.load(path).getState());
        // VIP until one day from now, 86,400,000 ms ahead.
        TestFiles.signIn("vip@example.com", System.currentTimeMillis() + 86_400_000L);
        assertEquals(PdfLoadResult.STATE.SUCCESS, PdfLoader.load(path).getState());
        // Restores the signed-out state for later tests.
        TestFiles.signOut();
    }
}
