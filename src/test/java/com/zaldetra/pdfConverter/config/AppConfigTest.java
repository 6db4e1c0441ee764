/*
 * Checks that the sign-in state is written to the config file encrypted and read back intact, and
 * that deleteConfig clears it.
 */
package com.zaldetra.pdfConverter.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zaldetra.pdfConverter.TestFiles;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class AppConfigTest {

    @Test
    void savedTokenAndUserAreReadBackEncryptedFromTheConfigFile() throws Exception {
        TestFiles.signIn("reader@example.com", 1234L);

        // The path is relative to the working directory; the plain e-mail must not appear anywhere
        // in the stored text.
        String stored = Files.readString(new File("./configuration/appConfig").toPath());
        assertFalse(stored.contains("reader@example.com"));

        // Clears the private cached instance, so getConfig has to read the file again.
        Field cache = AppConfig.class.getDeclaredField("config");
        cache.setAccessible(true);
        cache.set(null, null);
        AppConfig loaded = AppConfig.getConfig();

        assertEquals("token-reader@example.com", loaded.getToken());
        assertEquals("reader@example.com", loaded.getGetUserInfoBean().getEmail());
        assertEquals(1234L, loaded.getGetUserInfoBean().getVip_expire_date());
    }

    @Test
    void afterDeleteConfigTheSignedInStateIsGone() {
        TestFiles.signIn("leaving@example.com", 1234L);
        AppConfig.deleteConfig();

        // After deletion the token reads back empty and the user has no e-mail.
        assertEquals("", AppConfig.getConfig().getToken());
        assertNull(AppConfig.getConfig().getGetUserInfoBean().getEmail());
    }
}
