package com.galsanix.vividruntime.launcher;

/**
 * Told by ExtSlidingDrawer when the title section (drawer opened) is selected.
 */
interface Section1Callback {
    void onSection1Selected();
}
