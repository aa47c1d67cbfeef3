// Stand-in for this build: com.ebanx.swipebtn.OnStateChangeListener (swipe-button), not served here.
package com.ebanx.swipebtn;

public interface OnStateChangeListener {
    void onStateChange(boolean active);
}
