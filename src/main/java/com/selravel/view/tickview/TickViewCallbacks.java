package com.selravel.view.tickview;

/**
 * Told when the tick animation of a {@link TickView} starts and ends.
 */
public interface TickViewCallbacks {
    void onAnimationStart(TickView tickView);

    void onAnimationEnd(TickView tickView);

    /**
     * Empty implementation to override only what is needed.
     */
    class TickViewCallbackAdapter implements TickViewCallbacks {
        @Override
        public void onAnimationStart(TickView tickView) {
        }

        @Override
        public void onAnimationEnd(TickView tickView) {
        }
    }
}
