package app.touch.scroll;

import android.content.Context;
import android.widget.OverScroller;

/**
 * Scroller implementation backed by an {@link OverScroller}.
 */
public class FlingScroller extends BaseScroller {

    /**
     * The scroller
     */
    protected final OverScroller scroller;

    private boolean pendingFinish = false;

    public FlingScroller(Context context) {
        this.scroller = new OverScroller(context);
    }

    /**
     * Final positions are clamped to the min/max bounds; overX and overY allow overscroll past
     * them.
     */
    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }

    @Override
    public void forceFinish(boolean finished) {
        // With true, the animation stops at its current position.
        scroller.forceFinished(finished);
    }

    /**
     * Advances the scroll animation.
     *
     * @return True if the scroll is still in progress.
     */
    @Override
    public boolean computeScroll() {
        // When pendingFinish is set, one extra animation step is taken first. The flag is cleared,
        // so this happens once.
        if(pendingFinish) {
            scroller.computeScrollOffset();
            pendingFinish = false;
        }

        // Returns false once the animation has ended, which tells callers to stop calling this.
        return scroller.computeScrollOffset();
    }

    /**
     * Checks whether the scroller has finished scrolling
     */
    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }

    @Override
    public int getCurrX() {return scroller.getCurrX();}
    @Override
    public int getCurrY() {return scroller.getCurrY();}
}
