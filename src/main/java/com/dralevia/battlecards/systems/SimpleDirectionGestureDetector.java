/*
 * Turns fling gestures into one of four direction callbacks and passes taps on as a point. It does
 * this by wrapping a DirectionListener in a GestureAdapter that libGDX's GestureDetector drives.
 */
package com.dralevia.battlecards.systems;

import com.badlogic.gdx.input.GestureDetector;

public class SimpleDirectionGestureDetector extends GestureDetector {

    public interface DirectionListener {

        void onLeft();
        void onRight();
        void onUp();
        void onDown();
        void onTouchDown(float x, float y);

    }

    public SimpleDirectionGestureDetector (DirectionListener directionListener) {
        super(new DirectionGestureListener(directionListener));
    }

    private static class DirectionGestureListener extends GestureAdapter {

        DirectionListener directionListener;

        public DirectionGestureListener (DirectionListener directionListener) {
            this.directionListener = directionListener;
        }

        @Override
        public boolean tap (float x, float y, int count, int button) {
            // Called after a completed tap, not on the initial press, with the tap's screen
            // coordinates.
            directionListener.onTouchDown(x, y);
            return super.tap(x, y, count, button);
        }

        @Override
        public boolean fling (float velocityX, float velocityY, int button) {

            // The larger velocity component picks the axis, and a tie goes vertical. Screen y
            // grows downward, so positive velocityY means onDown; for example, velocityX 300 and
            // velocityY -800 gives onUp.
            if(Math.abs(velocityX) > Math.abs(velocityY)) {
                if (velocityX > 0) {
                    directionListener.onRight();
                } else {
                    directionListener.onLeft();
                }
            } else {
                if (velocityY > 0) {
                    directionListener.onDown();
                } else {
                    directionListener.onUp();
                }
            }

            // GestureAdapter returns false, so the fling is not marked as handled.
            return super.fling(velocityX, velocityY, button);
        }
    }
}
