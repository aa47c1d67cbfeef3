package com.garneren.pasajero.usuario.Constans;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays camera updates on a map one after another, each after its delay: a moved step goes on at
 * once, an animated one when its animation ends. When the last one is done the callback runs. The
 * screen's own camera listeners stay in place; if another camera move cancels an animated step,
 * the sequence stops there and the callback does not run.
 */
public class CameraUpdateAnimator implements GoogleMap.CancelableCallback {
    private final GoogleMap map;
    private final Runnable onEnd;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Step> steps = new ArrayList<>();
    private int next;

    public CameraUpdateAnimator(GoogleMap map, Runnable onEnd) {
        this.map = map;
        this.onEnd = onEnd;
    }

    public void add(CameraUpdate update, boolean animate, long delay) {
        steps.add(new Step(update, animate, delay));
    }

    public void execute() {
        next = 0;
        playNext();
    }

    private void playNext() {
        if (next == steps.size()) {
            onEnd.run();
            return;
        }
        Step step = steps.get(next++);
        handler.postDelayed(() -> {
            if (step.animate) {
                map.animateCamera(step.update, this);
            } else {
                map.moveCamera(step.update);
                playNext();
            }
        }, step.delay);
    }

    @Override
    public void onFinish() {
        playNext();
    }

    @Override
    public void onCancel() {
    }

    private static class Step {
        final CameraUpdate update;
        final boolean animate;
        final long delay;

        Step(CameraUpdate update, boolean animate, long delay) {
            this.update = update;
            this.animate = animate;
            this.delay = delay;
        }
    }
}
