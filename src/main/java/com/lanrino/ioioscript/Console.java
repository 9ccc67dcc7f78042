/*
 * Forwards script console calls to the owning ChromeClient's onConsoleMessage at LOG or ERROR
 * level, with an empty source and line -1; err behaves the same as error.
 */
package com.lanrino.ioioscript;

import android.webkit.ConsoleMessage;

public final class Console {
	private ChromeClient chrome;

	public Console(ChromeClient owner) {
		chrome = owner;
	}

	public void log(Object msg) {
		chrome.onConsoleMessage(new ConsoleMessage(String.valueOf(msg), "", -1, ConsoleMessage.MessageLevel.LOG));
	}

	public void error(String msg) {
		chrome.onConsoleMessage(new ConsoleMessage(msg, "", -1, ConsoleMessage.MessageLevel.ERROR));
	}

	public void err(String msg) {
		error(msg);
	}
}
