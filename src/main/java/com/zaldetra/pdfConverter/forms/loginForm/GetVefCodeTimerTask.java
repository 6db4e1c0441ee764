/*
 * Counts down sixty seconds on a background task, publishing the verification-code label plus the
 * remaining seconds as its value once per second, then returning the bare label; stop() ends the
 * loop early.
 */
package com.zaldetra.pdfConverter.forms.loginForm;

import com.zaldetra.pdfConverter.commons.fxmlUtils.ResourceBundleUtil;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class GetVefCodeTimerTask extends Service<String> {
	private boolean exitTag = false;

	public void stop() {
		exitTag = true;
	}

	@Override
	protected Task<String> createTask() {
		return new Task<String>() {
			@Override
			protected String call() throws Exception {
				// Cleared on every run, so a restart after stop() counts down again.
				exitTag = false;
				int seconds = 60;
				while (seconds >= 1 && !exitTag) {
					updateValue(ResourceBundleUtil.getStringValue("login.panel.getVefCode") + "(" + seconds + ")");
					updateProgress(seconds, 100.0);
					Thread.sleep(1000);
					seconds--;
				}
				return ResourceBundleUtil.getStringValue("login.panel.getVefCode");
			}
		};
	}
}
