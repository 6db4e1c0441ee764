/*
 * Callback with a single method that takes no arguments and returns nothing.
 */
package com.zaldetra.pdfConverter.commons.eventService;

public interface VoidCallback {
    void handle();
}
