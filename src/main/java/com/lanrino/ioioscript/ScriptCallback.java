/*
 * Callback contract with three hooks: load, unload, and an error that carries a ScriptError.
 */
package com.lanrino.ioioscript;

import unnamed.ScriptError;

public interface ScriptCallback {
	public void Load();
	public void Unload();
	public void Error(ScriptError error);
}
