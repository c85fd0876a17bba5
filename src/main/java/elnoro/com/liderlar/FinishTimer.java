package elnoro.com.liderlar;

import android.os.CountDownTimer;

/**
 * One-shot timer that opens the main menu and closes the splash activity when it expires.
 */
class FinishTimer extends CountDownTimer {

    final NDGE owner;

    FinishTimer(NDGE ndge, long ms, long msInterval) {
        super(ms, msInterval);
        owner = ndge;
    }

    @Override
    public void onFinish() {
        // Cleared before opening the menu so the owner does not try to cancel a timer that already fired.
        owner.splashTimer = null;
        owner.openMainMenu();
        owner.finish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
