/*
 * Lets a script control take the element id the script gives it.
 */
package com.lanrino.ioioscript;

public interface IBase {
	public void SetId(String id);
}
