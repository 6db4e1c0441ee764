/*
 * Callback that EventManager calls with each dispatched event's data.
 */
package com.zaldetra.pdfConverter.commons.eventService;

public interface Observer {

	void onEvent(Object data);
	
}
