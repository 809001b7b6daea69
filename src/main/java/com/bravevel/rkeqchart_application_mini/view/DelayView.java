/*
 * Holds the listening point, redraws it on every change and turns it into four delays pushed to
 * the callback. Touch input and showDefault both go through setPoint, which clamps first, so the
 * reported delays always match the drawn point. The ranges must be set before a point, so that the
 * clamp and the scaling use them.
 */
package com.bravevel.rkeqchart_application_mini.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The cabin seen from above, with the four speakers FL, FR, RL, RR at its corners and the listening
 * point as a dot. The point is in metres from the front-left corner. Each time it is set, every
 * speaker gets the delay that brings its sound to the point with the farthest one's, in cm.
 */
public final class DelayView extends View {

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private DelayViewCallback callback;
  /**
   * The default of 1 keeps onDraw from dividing by zero before a range is set.
   */
  private float rangeX = 1f;
  private float rangeY = 1f;
  private float pointX;
  private float pointY;

  public DelayView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setCallback(DelayViewCallback callback) {
    this.callback = callback;
  }

  public void setRangeX(float rangeX) {
    this.rangeX = rangeX;
  }

  public void setRangeY(float rangeY) {
    this.rangeY = rangeY;
  }

  public float getDefaultX() {
    return rangeX / 2;
  }

  public float getDefaultY() {
    return rangeY / 2;
  }

  public float getPointX() {
    return pointX;
  }

  public float getPointY() {
    return pointY;
  }

  /**
   * At the centre all four distances are equal, so every delay is 0.
   */
  public void showDefault() {
    setPoint(getDefaultX(), getDefaultY());
  }

  public void setPoint(float x, float y) {
    // A touch outside the view lands on the nearest edge.
    pointX = Math.max(0, Math.min(rangeX, x));
    pointY = Math.max(0, Math.min(rangeY, y));
    invalidate();
    // 扬声器位置依次为前左、前右、后左、后右
    float[] distances = new float[] {(float) Math.hypot(pointX, pointY),
        (float) Math.hypot(rangeX - pointX, pointY), (float) Math.hypot(pointX, rangeY - pointY),
        (float) Math.hypot(rangeX - pointX, rangeY - pointY)};
    // The farthest speaker gets 0, and every nearer one waits the difference.
    float farthest = Math.max(Math.max(distances[0], distances[1]),
        Math.max(distances[2], distances[3]));
    int[] delayValues = new int[4];
    for (int i = 0; i < 4; i++) {
      // With ranges 1.5 and 1.7 and the point at 0,0, the distances are 0, 1.5, 1.7 and about
      // 2.267, which gives 227, 77, 57 and 0.
      delayValues[i] = Math.round((farthest - distances[i]) * 100);
    }
    if (callback != null) {
      callback.onDelayChanged(delayValues);
    }
  }

  public void refresh() {
    invalidate();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Lets the owner put back a saved point each time the view is attached.
    if (callback != null) {
      callback.onPointRestore();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    setPoint(event.getX() * rangeX / getWidth(), event.getY() * rangeY / getHeight());
    // Every event, move and up included, moves the point; returning true keeps the rest of the
    // gesture coming to this view.
    return true;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float width = getWidth();
    float height = getHeight();
    paint.setColor(Color.LTGRAY);
    canvas.drawRect(0, 0, width, height, paint);
    paint.setColor(Color.DKGRAY);
    float radius = Math.min(width, height) / 12;
    // Circles centred on the corners show as quarter circles, one per speaker.
    canvas.drawCircle(0, 0, radius, paint);
    canvas.drawCircle(width, 0, radius, paint);
    canvas.drawCircle(0, height, radius, paint);
    canvas.drawCircle(width, height, radius, paint);
    paint.setColor(Color.RED);
    canvas.drawCircle(pointX * width / rangeX, pointY * height / rangeY, radius / 2, paint);
  }
}
