/*
 * Test support that starts a local StandInServer and the program against it, each once per JVM,
 * and then lets tests act on the JavaFX thread and wait for results. server must run before the
 * program starts, because it sets the system properties that point the program's api, update and
 * upload settings at that server; app calls it first. fx, run and waitUntil block the calling test
 * thread until the FX work is done. later does not block, for work that opens a modal window.
 */
package com.zaldetra.pdfConverter;

import static org.junit.jupiter.api.Assertions.fail;

import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.Toolkit;
import com.zaldetra.pdfConverter.config.AppConfig;
import com.zaldetra.pdfConverter.forms.mainForm.Main;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;

import standin.StandInServer;

/**
 * One JavaFX toolkit, one stand-in server and one started program per test JVM, with helpers to
 * act on the FX thread and wait for results.
 */
public class FxTest {
    /**
     * Both are created lazily and shared by every test class in the JVM; synchronized methods
     * guard their creation.
     */
    private static StandInServer server;
    private static Main main;

    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port. The server reports the client's own
            // version, so the update check sees nothing newer.
            server = StandInServer.start(0, AppConfig.CLIENT_VERSION.toString());
            String host = "127.0.0.1:" + server.getPort();
            System.setProperty("api.url", "http://" + host + "/app/api/");
            System.setProperty("update.url", "http://" + host + "/update/upgrade_version.json");
            System.setProperty("upload.host", host);
        }
        return server;
    }

    /**
     * The program as its start makes it: Main.start on a new stage, against the stand-in server.
     */
    public static synchronized Main app() throws Exception {
        server();
        if (main == null) {
            CompletableFuture<Void> started = new CompletableFuture<>();
            Platform.startup(() -> started.complete(null));
            started.get(30, TimeUnit.SECONDS);
            // Keeps the toolkit running when tests close every window, since Platform.startup
            // cannot run a second time in one JVM.
            Platform.setImplicitExit(false);
            // Main is built and started on the FX thread, where stages must be created.
            main = fx(() -> {
                Main app = new Main();
                app.start(new Stage());
                return app;
            });
        }
        return main;
    }

    public static String serverCode(String address) {
        // Null until the server has issued a code for that address, so callers poll for it.
        return server.issuedCode(address);
    }

    /**
     * The billing stand-in's test-only call: marks the order paid.
     */
    public static void pay(String orderNo) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
                "http://127.0.0.1:" + server.getPort() + "/test/pay?order_ns=" + orderNo).openConnection();
        connection.setRequestMethod("POST");
        // Any status other than 200 fails the calling test.
        if (connection.getResponseCode() != 200) {
            fail("order not paid: " + orderNo);
        }
    }

    /**
     * The texts of the toasts (ToastUtil) now showing.
     */
    public static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Window window : Window.getWindows()) {
            // Every content node of a showing popup is cast to Label, so this assumes all showing
            // popups are toasts.
            if (window instanceof Popup && window.isShowing()) {
                ((Popup) window).getContent().forEach(n -> texts.add(((Label) n).getText()));
            }
        }
        return texts;
    }

    public static <T> T fx(Callable<T> work) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(work.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        // Waits up to 60 s; an exception from work comes back wrapped in ExecutionException.
        // Calling this on the FX thread would block that thread until the timeout, because the
        // queued work could never run.
        return result.get(60, TimeUnit.SECONDS);
    }

    public static void run(Runnable work) throws Exception {
        fx(() -> {
            work.run();
            return null;
        });
    }

    /**
     * Starts work on the FX thread without waiting for it, for actions that open a modal window.
     */
    public static void later(Runnable work) {
        // fx would time out here: a modal window opened by the work holds the queued call until
        // the window closes.
        Platform.runLater(work);
    }

    public static void waitUntil(String what, BooleanSupplier condition) throws Exception {
        // Checks every 100 ms for up to 60 s; each check runs through fx, so the condition reads
        // FX state on the FX thread.
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            if (fx(condition::getAsBoolean)) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Drops files on a node as a drag-and-drop from the desktop would.
     */
    public static void drop(Node target, File... files) throws Exception {
        run(() -> {
            // Uses JavaFX internal helpers to build a dragboard on a local clipboard, since
            // DragEvent needs one and none exists without a real drag.
            Dragboard dragboard = DragboardHelper.createDragboard(Toolkit.getToolkit().createLocalClipboard());
            ClipboardContent content = new ClipboardContent();
            content.putFiles(Arrays.asList(files));
            dragboard.setContent(content);
            // Only DRAG_DROPPED is fired, with COPY mode and zero coordinates, so no drag-over
            // handler runs first.
            Event.fireEvent(target, new DragEvent(DragEvent.DRAG_DROPPED, dragboard, 0, 0, 0, 0,
                    TransferMode.COPY, null, null, null));
        });
    }
}
