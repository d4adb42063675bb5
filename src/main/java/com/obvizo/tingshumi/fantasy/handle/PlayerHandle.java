/*
 * Turns player state messages, run on this Handler's thread, into text on two TextViews. msg.what
 * selects the state: 0 buffering, 1 playing, 2 stopped, 3 paused, 4 invalid file. For the playing
 * state, arg1 and arg2 carry the elapsed and total seconds. setTvStatus must be called before any
 * message with a known state arrives, because only the total-time view is checked for null.
 */
package com.obvizo.tingshumi.fantasy.handle;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

/**
 * Handle
 */
public class PlayerHandle extends Handler {
    /**
     * TextView of status displayed
     */
    private TextView tvStatus = null;
    /**
     * TextView of total time displayed
     */
    private TextView tvAll = null;

    public void setTvStatus(TextView tvStatus) {
        this.tvStatus = tvStatus;
    }

    public void setTvAll(TextView tvAll) {
        this.tvAll = tvAll;
    }

    @Override
    public void handleMessage(Message msg) {
        // A message is ignored when the thread handling it has been interrupted.
        if (!Thread.currentThread().isInterrupted()) {
            switch (msg.what) {
                //buffer
                case 0:
                    tvStatus.setText("缓冲");
                    break;
                //playing
                case 1:
                    // Splits seconds into minutes and seconds, so arg1 = 135 shows 02:15. Minutes
                    // are never folded into hours, so 3725 shows 62:05.
                    int mm = msg.arg1 / 60;
                    int ss = msg.arg1 % 60;
                    tvStatus.setText(String.format("%02d:%02d", mm, ss));
                    //Display the total time.
                    if (tvAll != null) {
                        mm = msg.arg2 / 60;
                        ss = msg.arg2 % 60;
                        tvAll.setText(String.format("%02d:%02d", mm, ss));
                    }
                    break;
                //stop
                case 2:
                    tvStatus.setText("停止");
                    break;
                //Pause
                case 3:
                    tvStatus.setText("暂停");
                    break;
                //Invalid file format
                case 4:
                    tvStatus.setText("无效文件");
                    break;
                default:
                    break;
            }
        }
    }
}
