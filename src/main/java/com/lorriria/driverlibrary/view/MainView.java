/*
 * Drives the loading screen and debug overlay. setLoadingView must supply the progress bar and
 * text views before setProgress or setTips are called. setDebugView writes a one-time memory
 * snapshot and wires the console button, and setLogoView moves the logo below a notch.
 */
package com.lorriria.driverlibrary.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorriria.driverlibrary.util.ConsoleLogUtil;

/**
 * 加载进度与提示、调试信息（版本、内存、控制台）和 logo 的显示。
 */
public class MainView {
    private final Activity mActivity;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private TextView mTipsText;

    public MainView(Activity activity) {
        mActivity = activity;
    }

    public void setLoadingView(ProgressBar progressBar, TextView progressText, TextView tipsText) {
        mProgressBar = progressBar;
        mProgressText = progressText;
        mTipsText = tipsText;
    }

    public void setProgress(int percent) {
        // Percent runs 0 to 100 from PreloadUtil; for example, 25 sets the bar to 25 and the text
        // to "25%".
        mProgressBar.setProgress(percent);
        mProgressText.setText(percent + "%");
    }

    public void setTips(String tips) {
        mTipsText.setText(tips);
    }

    //版本号与已用内存；控制台按钮显示控制台日志
    public void setDebugView(TextView memoryText, Button consoleBtn, String version) {
        Runtime runtime = Runtime.getRuntime();
        // This is a snapshot taken once; for example, a total of 64 MB with 24 MB free shows
        // "v1.0.0 40MB".
        long usedMb = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024);
        memoryText.setText("v" + version + " " + usedMb + "MB");
        // The log is read at click time, so the dialog shows everything logged up to that click.
        consoleBtn.setOnClickListener(v -> new AlertDialog.Builder(mActivity).setMessage(ConsoleLogUtil.getLog()).show());
    }

    //刘海屏时 logo 下移到刘海以下
    public void setLogoView(View logoView, View logoImage, boolean hasNotch) {
        if (hasNotch) {
            Resources res = mActivity.getResources();
            // The status bar height is looked up by resource name in the android package; id 0
            // means it was not found, and no offset is added.
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) logoView.getLayoutParams();
            // The offset is added to the existing margin, so each call with hasNotch shifts the
            // logo again.
            params.topMargin += id > 0 ? res.getDimensionPixelSize(id) : 0;
            logoView.setLayoutParams(params);
        }
    }
}
