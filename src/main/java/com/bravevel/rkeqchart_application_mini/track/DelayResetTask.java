/*
 * Restores the delay view's point from the "app_data" preferences that TrackFragment.onStop saves.
 * DelayViewListener.onPointRestore posts this task on a Handler to run 200 ms later.
 */
package com.bravevel.rkeqchart_application_mini.track;

import com.bravevel.rkeqchart_application_mini.util.PrefsUtil;

final class DelayResetTask implements Runnable {

   private DelayViewListener listener;

   DelayResetTask(DelayViewListener delayViewListener) {
      this.listener = delayViewListener;
   }

   @Override
   public final void run() {
      // A missing key falls back to the view's default coordinate. If either axis reads 0.0, from
      // storage or from the default, the view gets showDefault instead of setPoint.
      float x = PrefsUtil.getFloat(
              this.listener.fragment.getContext(),
              "app_data",
              "delay_view_x",
              this.listener.fragment.delayView.getDefaultX());
      float y = PrefsUtil.getFloat(
              this.listener.fragment.getContext(),
              "app_data",
              "delay_view_y",
              this.listener.fragment.delayView.getDefaultY());
      // 如果数据不可用，则显示默认状态；否则显示上次状态
      if (x == 0.0F || y == 0.0F) {
         this.listener.fragment.delayView.showDefault();
      } else {
         this.listener.fragment.delayView.setPoint(x, y);
      }
   }
}
