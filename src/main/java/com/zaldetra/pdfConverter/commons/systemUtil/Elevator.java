/*
 * Starts a program elevated by passing a Start-Process -Verb RunAs command to PowerShell, and
 * returns at once without waiting.
 */
package com.zaldetra.pdfConverter.commons.systemUtil;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 以管理员身份运行程序(Windows UAC, 通过 PowerShell Start-Process -Verb RunAs)
 */
public class Elevator {
    private static final Logger logger = Logger.getLogger(Elevator.class);

    public static void executeAsAdministrator(String exe, String args) {
        // Each single quote is doubled, which is the escape inside PowerShell single-quoted
        // strings, so a path containing an apostrophe stays one literal.
        String command = "Start-Process -FilePath '" + exe.replace("'", "''") + "' -ArgumentList '" + args.replace("'", "''") + "' -Verb RunAs";
        try {
            new ProcessBuilder("powershell", "-NoProfile", "-Command", command).start();
        } catch (IOException e) {
            // Only a failure to start PowerShell is logged; a declined prompt or a failing program
            // goes unnoticed here.
            logger.error(e.getLocalizedMessage());
        }
    }
}
