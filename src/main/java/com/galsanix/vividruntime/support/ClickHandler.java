package com.galsanix.vividruntime.support;

/**
 * Receives the clicks that DialogClickListener forwards.
 */
interface ClickHandler {
	void handleClick(int which);
}
