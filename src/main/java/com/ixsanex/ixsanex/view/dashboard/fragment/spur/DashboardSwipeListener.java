package com.ixsanex.ixsanex.view.dashboard.fragment.spur;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Reports one horizontal swipe per gesture once the finger moves past the system touch slop. Every
 * path in onTouch returns false, so events are never consumed here and the view still handles
 * them.
 */
public class DashboardSwipeListener implements View.OnTouchListener {

  private int touchSlop;
  private boolean isDetected;
  private float startX;
  private float startY;


  public enum Direction {NOT_DETECTED, UP, DOWN, LEFT, RIGHT;

    /**
     * Returns a direction given an angle.
     * Directions are defined as follows:
     * <p/>
     * Up: [45, 135)
     * Right: [0,45) and [315, 360)
     * Down: [225, 315)
     * Left: anything else
     *
     * @param angle an angle from 0 to 360
     * @return the direction of an angle
     */
    public static Direction get(double angle) {
      // Angles come from getAngle and lie in [0, 360), so every angle maps to exactly one
      // direction.
      if (inRange(angle, 45, 135)) {
        return UP;
      }
      else if (inRange(angle, 0, 45) || inRange(angle, 315, 360)) {
        return RIGHT;
      }
      else if (inRange(angle, 225, 315)) {
        return DOWN;
      }
      else {
        return LEFT;
      }

    }

    /**
     * @param angle an angle
     * @param init  the initial bound
     * @param end   the final bound
     * @return returns true if the given angle is in the interval [init, end).
     */
    private static boolean inRange(double angle, float init, float end) {
      return (angle >= init) && (angle < end);
    }
  }

  public DashboardSwipeListener(Context context){
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public void onSingleTap() {
  }

  public void onSwipeBottom() {
  }

  public void onSwipeLeftToRight() {

  }

  public void onSwipeRightToLeft() {

  }

  public void onSwipeTop() {
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        startX = motionEvent.getX();
        startY = motionEvent.getY();
        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL: {
        // Clearing isDetected lets the next gesture report again.
        startX = 0f;
        startY = 0f;
        isDetected = false;
        break;
      }
      case MotionEvent.ACTION_MOVE: {

        // isDetected limits each gesture to one callback. Moves within touchSlop pixels of the
        // down point are ignored as jitter.
        if (isDetected || getDistance(motionEvent) <= touchSlop) {
          return false;
        }

        isDetected = true;

        float endX = motionEvent.getX();
        float endY = motionEvent.getY();

        // The direction is measured from the ACTION_DOWN point to the first move past the slop,
        // not to where the finger lifts.
        Direction direction = getDirection(startX, startY, endX, endY);

        // Only horizontal swipes are reported
        switch (direction) {
          // UP and DOWN fall through without a callback.
          case LEFT: {
            onSwipeRightToLeft();
            break;
          }
          case RIGHT: {
            onSwipeLeftToRight();
            break;
          }
        }
      }
      // ACTION_MOVE also ends here after reporting, so it too returns false.
      default: {
        return false;
      }
    }
    return false;
  }

  /**
   * Finds out the angle from (x1,y1) to (x2, y2) and returns the direction.
   *
   * @return the direction
   */
  public Direction getDirection(float x1, float y1, float x2, float y2) {
    double angle = getAngle(x1, y1, x2, y2);
    return Direction.get(angle);
  }

  /**
   * Finds the angle between two points with a fixed point in the bottom left (like a geometry plane).
   *
   * @param x1 the x position of the first point
   * @param y1 the y position of the first point
   * @param x2 the x position of the second point
   * @param y2 the y position of the second point
   * @return the angle between two points
   */
  public double getAngle(float x1, float y1, float x2, float y2) {

    // The y difference is reversed because screen y grows downward. Adding PI here and 180 below
    // adds 360 degrees in total, and the modulo maps the result to [0, 360). For example, a move
    // straight right gives atan2(0, +dx) = 0, then 180 + 180 = 360, and 360 % 360 = 0, which is
    // RIGHT. A move up the screen gives 90, which is UP.
    double rad = Math.atan2(y1 - y2, x2 - x1) + Math.PI;
    return (rad * 180 / Math.PI + 180) % 360;
  }

  private float getDistance(MotionEvent event) {
    // Uses the first pointer only.
    float dx = event.getX(0) - startX;
    float dy = event.getY(0) - startY;
    return (float) (0 + Math.sqrt(dx * dx + dy * dy));
  }

}
