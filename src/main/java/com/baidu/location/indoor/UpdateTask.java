package com.baidu.location.indoor;

import java.util.TimerTask;

/**
 * Update task of IndoorStepTracker: start() schedules it every 30 ms.
 */
class UpdateTask extends TimerTask
{

    final IndoorStepTracker tracker;

    UpdateTask(IndoorStepTracker tracker)
    {
        this.tracker = tracker;
    }

    @Override
    public void run()
    {
        tracker.processSample();
    }
}
