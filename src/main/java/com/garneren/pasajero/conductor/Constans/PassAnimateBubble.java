/*
 * Holds one flag telling whether to animate, set when created inside this package and changed
 * later through setAnimate.
 */
package com.garneren.pasajero.conductor.Constans;

public class PassAnimateBubble {

    private boolean isAnimate;

    PassAnimateBubble(boolean isAnimate){
        this.isAnimate = isAnimate;
    }

    public boolean isAnimate() {
        return isAnimate;
    }

    public void setAnimate(boolean animate) {
        isAnimate = animate;
    }
}
