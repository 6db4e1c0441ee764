/*
 * Fetches a text resource from a URL into a String in one blocking call. Every failure becomes a
 * logged error and an empty result.
 */
package com.zaldetra.pdfConverter.commons;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class RemoteFileReaderUtil {
    private static final Logger logger = Logger.getLogger(RemoteFileReaderUtil.class);

    /**
     * 读取远程文本文件,读取失败返回""
     */
    public static String getFileText(String url) {
        try {
            URLConnection connection = new URL(url).openConnection();
            // The connect and each single read wait at most five seconds, but a slow server that
            // keeps sending can take longer in total.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                // The body is decoded as UTF-8 whatever charset the server declares.
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            logger.error("read remote file error:" + url + "\t" + e.getLocalizedMessage());
            // An empty remote file and a failed read both return "", so callers cannot tell the
            // two apart.
            return "";
        }
    }
}
