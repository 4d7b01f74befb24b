/*
 * Drops clicks that arrive within two seconds of the last accepted one and passes accepted clicks
 * to onMyClick; the first click is always accepted, and each listener instance keeps its own
 * timestamp.
 */
package com.welrotix.photoutil.ui.widget;

import android.util.Log;
import android.view.View;

abstract class MyClick implements View.OnClickListener {

    private Long min_time = 2000L;
    private Long last_time = 0L;

    @Override
    public final void onClick(View v) {
        Long cur_time = System.currentTimeMillis();
        if (cur_time - last_time > min_time) {
            last_time = cur_time;
            onMyClick(v);
        } else {
            Log.d("调试", "点击过快,取消触发该事件");
        }
    }

    abstract public void onMyClick(View v);
}
