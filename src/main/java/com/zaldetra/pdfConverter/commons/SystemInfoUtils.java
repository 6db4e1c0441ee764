/*
 * Provides desktop-environment helpers: a per-install device id, clipboard text, the temp and
 * desktop folders, and showing a file in the platform file manager. browseFileInDir picks its
 * command through OsInfoUtil and falls back to java.awt.Desktop when that process cannot start.
 */
package com.zaldetra.pdfConverter.commons;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import org.apache.log4j.Logger;

public class SystemInfoUtils {
    private static final Logger logger = Logger.getLogger(SystemInfoUtils.class);

    /**
     * 本机的唯一标识:由机器id(没有则主机名)、系统和用户名生成
     */
    public static String getDeviceId() {
        String machine;
        try {
            File machineId = new File("/etc/machine-id");
            // /etc/machine-id is read where it exists; otherwise the host name is used. Any read
            // or lookup failure falls back to the COMPUTERNAME environment variable, or to "" when
            // it is absent.
            machine = machineId.exists() ? Files.readString(machineId.toPath()).trim() : InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            machine = System.getenv().getOrDefault("COMPUTERNAME", "");
        }
        String src = machine + "|" + System.getProperty("os.name") + "|" + System.getProperty("user.name");
        // nameUUIDFromBytes builds an MD5-based name UUID, so the same machine, OS name and user
        // always give the same 32 hex characters once the dashes are stripped. A different login
        // user gives a different id.
        return UUID.nameUUIDFromBytes(src.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public static String getSysClipboardText() {
        try {
            Object text = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            // Non-text clipboard content throws UnsupportedFlavorException and a busy clipboard
            // throws IllegalStateException; both end as "".
            return text == null ? "" : text.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getTempPath() {
        return System.getProperty("java.io.tmpdir");
    }

    /**
     * 在文件管理器中显示文件(文件夹则直接打开)
     */
    public static void browseFileInDir(String path) {
        File file = new File(path);
        try {
            if (OsInfoUtil.isWindows()) {
                // "/select," makes Explorer open the parent folder with the file highlighted; a
                // folder is opened directly.
                new ProcessBuilder("explorer", file.isDirectory() ? file.getAbsolutePath() : "/select," + file.getAbsolutePath()).start();
            } else if (OsInfoUtil.isMacOS() || OsInfoUtil.isMacOSX()) {
                new ProcessBuilder("open", "-R", file.getAbsolutePath()).start();
            } else {
                // xdg-open opens a path rather than selecting it, so for a file the parent folder
                // is opened instead.
                new ProcessBuilder("xdg-open", file.isDirectory() ? file.getAbsolutePath() : file.getAbsoluteFile().getParent()).start();
            }
        } catch (Exception e) {
            logger.error("browse file error:" + path + "\t" + e.getLocalizedMessage());
            // Only a failure to start the process reaches this branch; a command that starts and
            // then fails is not seen. The Desktop fallback runs on its own thread so the caller
            // does not wait on it.
            if (Desktop.isDesktopSupported()) {
                new Thread(() -> {
                    try {
                        Desktop.getDesktop().open(file.isDirectory() ? file : file.getAbsoluteFile().getParentFile());
                    } catch (Exception ex) {
                        logger.error(ex.getLocalizedMessage());
                    }
                }).start();
            }
        }
    }

    public static File getDesktopPathF() {
        File desktop = Paths.get(System.getProperty("user.home"), "Desktop").toFile();
        // Falls back to the home folder when there is no Desktop folder, so callers still get a
        // directory.
        return desktop.isDirectory() ? desktop : new File(System.getProperty("user.home"));
    }
}
