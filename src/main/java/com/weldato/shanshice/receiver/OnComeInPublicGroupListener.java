/*
 * Declares a single no-argument callback, comeIn, for listeners to implement.
 */
package com.weldato.shanshice.receiver;

public interface OnComeInPublicGroupListener {

	public void comeIn();
}
