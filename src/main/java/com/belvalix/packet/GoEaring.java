/*
 * Callback that lets other components switch the host to the earning tab.
 */
package com.belvalix.packet;

public interface GoEaring {
	public void goEaring();
}
