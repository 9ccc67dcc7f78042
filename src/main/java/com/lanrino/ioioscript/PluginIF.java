/*
 * Tracks whether a plugin is loaded; Release only clears that flag.
 */
package com.lanrino.ioioscript;

public class PluginIF {
	public boolean loaded = true;

	public void Release() {
		loaded = false;
	}
}
