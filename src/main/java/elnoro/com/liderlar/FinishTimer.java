package elnoro.com.liderlar;

import android.os.CountDownTimer;

/**
 * One-shot timer that closes the owning activity when it expires.
 */
class FinishTimer extends CountDownTimer {

    final NDGE owner;

    FinishTimer(NDGE ndge, long ms, long msInterval) {
        super(ms, msInterval);
        owner = ndge;
    }

    @Override
    public void onFinish() {
        // Cleared before release so the owner does not try to cancel a timer that already fired.
        owner.finishTimer = null;
        owner.releaseResources();
        owner.finish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
