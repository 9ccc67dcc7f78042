/*
 * Receives events, raw event code and errors that script controls report.
 */
package com.lanrino.ioioscript;

public interface IEvent {
	public void OnEvent(String id, String event, String data);
	public void OnEvent(String code);
	public void OnError(String msg);
}
