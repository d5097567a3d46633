package com.galsanix.vividruntime.launcher;

/**
 * Told by ExtSlidingDrawer when the web section (drawer closed) is selected.
 */
interface Section2Callback {
    void onSection2Selected();
}
