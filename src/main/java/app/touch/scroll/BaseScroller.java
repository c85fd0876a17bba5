package app.touch.scroll;

/**
 * A scroll animation: started by fling, advanced by computeScroll until isFinished.
 */
public abstract class BaseScroller {

    /**
     * Arguments are start, velocity, bounds, then overscroll; PhotoAttacher passes overscroll 0.
     */
    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);

    public abstract void forceFinish(boolean finished);

    /**
     * @return True if the scroll is still in progress.
     */
    public abstract boolean computeScroll();

    public abstract boolean isFinished();

    public abstract int getCurrX();

    public abstract int getCurrY();
}
