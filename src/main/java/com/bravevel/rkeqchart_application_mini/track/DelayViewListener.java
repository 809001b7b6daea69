/*
 * Bridges DelayView callbacks to the owning TrackFragment. Point restores are deferred through a
 * Handler, while delay values from the view are sent as parameters and read back into the track
 * controls.
 */
package com.bravevel.rkeqchart_application_mini.track;

import android.os.Handler;

import com.bravevel.rkeqchart_application_mini.config.AppConfig;
import com.bravevel.rkeqchart_application_mini.config.TrackParams;
import com.bravevel.rkeqchart_application_mini.view.DelayViewCallback;

final class DelayViewListener implements DelayViewCallback {

  final TrackFragment fragment;

  DelayViewListener(TrackFragment trackFragment) {
    this.fragment = trackFragment;
  }

  // 延时200ms后恢复延迟视图的点位
  @Override
  public final void onPointRestore() {
    // The no-argument Handler binds to the calling thread's Looper, so DelayResetTask later runs
    // on that same thread.
    Handler handler = new Handler();
    Runnable runnable = new DelayResetTask(this);
    handler.postDelayed(runnable, 200L);
  }

  // 发送从延迟视图中获得的延迟数据
  @Override
  public final void onDelayChanged(int[] delayValues) {
    // 仅当车辆安装六声道及以下时，才允许操作延时可视化调整
    if (AppConfig.trackCount <= 6) {
      // Only the first four entries of delayValues are used, so the array needs at least four.
      // With more than six tracks nothing is sent.
      for (int i = 0; i < 4; i++) {
        this.fragment.paramSender.sendParam(TrackParams.delayRegs[i], delayValues[i]);
        this.fragment.updateDelay(i);
      }
    }
  }
}
