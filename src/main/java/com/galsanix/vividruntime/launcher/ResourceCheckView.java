/*
 * Overlays a resource monitor, made of an info text and four CPU bars inflated from
 * resource_check, on top of the given content view. updateStatus stores the message and frame
 * times, logs them when log mode is on, and posts an ActionRunnable on this view's handler.
 * updateDisplay reads that state to set the text and bar weights, and the lock guards the shared
 * frame times. Three flags, showInfo, showCpuGraph and logMode, are read from secure preferences
 * at construction; showSettingsDialog hands them to DebugOptionsClickListener.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galsanix.vividruntime.support.RuntimeUtils;
import com.ggee.vividruntime.gg_1265.R;

public final class ResourceCheckView extends RelativeLayout {
    /**
     * Created during construction, so posted runnables run on the constructing thread's looper.
     */
    private final Handler handler = new Handler();
    /**
     * Guards frameTimes between updateStatus, which writes it, and updateDisplay, which reads it.
     */
    Object lock = new Object();
    String message = "";
    /**
     * Index 0 is the frame duration, index 1 the using time and index 2 the wait time, all in the
     * same unit.
     */
    float[] frameTimes = new float[3];
    boolean showInfo = true;
    boolean showCpuGraph = true;
    boolean logMode = false;
    TextView infoText;
    LinearLayout cpuParent;
    /**
     * There are four bars; bar i shows the part of the load that lies between i and i+1 frames.
     */
    LinearLayout[] cpuParentLayouts = new LinearLayout[4];
    LinearLayout[] cpuEmptyLayouts = new LinearLayout[4];
    LinearLayout[] cpuUsingLayouts = new LinearLayout[4];
    LinearLayout[] cpuWaitLayouts = new LinearLayout[4];

    public ResourceCheckView(Context context, View content) {
        super(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // The content is added first, so the overlay added next draws above it; both fill this
        // layout.
        addView(content, params);
        try {
            addView(((Activity) context).getLayoutInflater().inflate(R.layout.resource_check, null), params);
        } catch (Exception e) {
        }
        this.infoText = (TextView) findViewById(R.id.resource_check_str);
        this.cpuParent = (LinearLayout) findViewById(R.id.resource_check_cpu_parent);
        this.cpuEmptyLayouts[0] = (LinearLayout) findViewById(R.id.resource_check_cpu_empty_0);
        this.cpuUsingLayouts[0] = (LinearLayout) findViewById(R.id.resource_check_cpu_using_0);
        this.cpuWaitLayouts[0] = (LinearLayout) findViewById(R.id.resource_check_cpu_wait_0);
        this.cpuParentLayouts[0] = (LinearLayout) findViewById(R.id.resource_check_cpu_parent_0);
        this.cpuEmptyLayouts[1] = (LinearLayout) findViewById(R.id.resource_check_cpu_empty_1);
        this.cpuUsingLayouts[1] = (LinearLayout) findViewById(R.id.resource_check_cpu_using_1);
        this.cpuWaitLayouts[1] = (LinearLayout) findViewById(R.id.resource_check_cpu_wait_1);
        this.cpuParentLayouts[1] = (LinearLayout) findViewById(R.id.resource_check_cpu_parent_1);
        this.cpuEmptyLayouts[2] = (LinearLayout) findViewById(R.id.resource_check_cpu_empty_2);
        this.cpuUsingLayouts[2] = (LinearLayout) findViewById(R.id.resource_check_cpu_using_2);
        this.cpuWaitLayouts[2] = (LinearLayout) findViewById(R.id.resource_check_cpu_wait_2);
        this.cpuParentLayouts[2] = (LinearLayout) findViewById(R.id.resource_check_cpu_parent_2);
        this.cpuEmptyLayouts[3] = (LinearLayout) findViewById(R.id.resource_check_cpu_empty_3);
        this.cpuUsingLayouts[3] = (LinearLayout) findViewById(R.id.resource_check_cpu_using_3);
        this.cpuWaitLayouts[3] = (LinearLayout) findViewById(R.id.resource_check_cpu_wait_3);
        this.cpuParentLayouts[3] = (LinearLayout) findViewById(R.id.resource_check_cpu_parent_3);
        try {
            // Only the exact value "false" hides the info text; any other value, or a read
            // failure, keeps the default of shown.
            String res = RuntimeUtils.readSecurePref(getContext(), "resource_check_information", "f3asekrjqowe4rjv");
            if (res.equals("false")) {
                this.showInfo = false;
            }
        } catch (Exception e2) {
        }
        try {
            String res2 = RuntimeUtils.readSecurePref(getContext(), "resource_check_cpu_graph", "f3asekrjqowe4rjv");
            if (res2.equals("false")) {
                this.showCpuGraph = false;
            }
        } catch (Exception e3) {
        }
        try {
            String res3 = RuntimeUtils.readSecurePref(getContext(), "resource_check_log_mode", "f3asekrjqowe4rjv");
            // Log mode turns on only for the exact value "true".
            if (res3.equals("true")) {
                this.logMode = true;
            }
        } catch (Exception e4) {
        }
        if (this.showInfo) {
            this.infoText.setVisibility(View.VISIBLE);
        } else {
            this.infoText.setVisibility(View.GONE);
        }
        if (this.showCpuGraph) {
            this.cpuParent.setVisibility(View.VISIBLE);
        } else {
            this.cpuParent.setVisibility(View.GONE);
        }
    }

    // Shows the info text and resizes the four CPU bars (using / wait / empty) relative to the frame time.
    static void updateDisplay(ResourceCheckView view) {
        if (view.showInfo) {
            view.infoText.setText(view.message);
            view.infoText.invalidate();
        }
        if (view.showCpuGraph) {
            synchronized (view.lock) {
                float frame;
                // A frame time that is not positive falls back to about 1000/60, presumably
                // milliseconds.
                if (view.frameTimes[0] > 0.0F) {
                    frame = view.frameTimes[0];
                } else {
                    frame = 16.666666F;
                }
                // Worked example: with frame 16, using 24 and wait 8, usingTotal is 1.5 and
                // waitTotal is 2.0. Bar 0 gets weights 100/0/0 (using/wait/empty), bar 1 gets
                // 50/50/0, and bars 2 and 3 get 0/0/100.
                float usingTotal = view.frameTimes[1] / frame;
                float waitTotal = view.frameTimes[2] / frame + usingTotal;
                for (int i = 0; i < 4; i++) {
                    float usingRatio = usingTotal - i;
                    float waitRatio = waitTotal - i;
                    if (usingRatio < 0.0F) {
                        usingRatio = 0.0F;
                    } else if (usingRatio > 1.0F) {
                        usingRatio = 1.0F;
                    }
                    if (waitRatio < 0.0F) {
                        waitRatio = 0.0F;
                    } else if (waitRatio > 1.0F) {
                        waitRatio = 1.0F;
                    }
                    // With non-negative times, waitRatio is never below usingRatio, so each bar's
                    // three weights add up to 100.
                    LinearLayout.LayoutParams usingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 100.0F * usingRatio);
                    LinearLayout.LayoutParams waitParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, (waitRatio - usingRatio) * 100.0F);
                    LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, (1.0F - waitRatio) * 100.0F);
                    view.cpuParentLayouts[i].updateViewLayout(view.cpuUsingLayouts[i], usingParams);
                    view.cpuParentLayouts[i].updateViewLayout(view.cpuWaitLayouts[i], waitParams);
                    view.cpuParentLayouts[i].updateViewLayout(view.cpuEmptyLayouts[i], emptyParams);
                }
            }
        }
    }

    public final void showSettingsDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.resource_check_popup, (ViewGroup) findViewById(R.id.resource_check_popup_dialog));
        RuntimeUtils.installKeyListener(alertDialog);
        alertDialog.setView(popupView);
        alertDialog.setTitle(R.string.resource_check_message);
        // The dialog cannot be cancelled, so it closes through its OK button; the toggles start
        // from the current flags.
        alertDialog.setCancelable(false);
        ToggleButton infoStrToggleButton = (ToggleButton) popupView.findViewById(R.id.res_check_information_str_toggleButton);
        ToggleButton showCpuToggleButton = (ToggleButton) popupView.findViewById(R.id.res_check_cpu_toggleButton);
        ToggleButton logToggleButton = (ToggleButton) popupView.findViewById(R.id.res_check_log_toggleButton);
        infoStrToggleButton.setChecked(this.showInfo);
        showCpuToggleButton.setChecked(this.showCpuGraph);
        logToggleButton.setChecked(this.logMode);
        alertDialog.setPositiveButton("OK", new DebugOptionsClickListener(this, infoStrToggleButton, showCpuToggleButton, logToggleButton));
        alertDialog.show();
    }

    public final void updateStatus(String message, float[] frameTimes) {
        // The message is written outside the lock; only the frame-time copy is guarded.
        this.message = message;
        synchronized (this.lock) {
            // Only the first three values are copied, so the caller's array needs at least three
            // elements.
            System.arraycopy(frameTimes, 0, this.frameTimes, 0, 3);
        }
        if (this.logMode) {
            // The log line is the message followed by the three times, all comma-separated, with
            // its newlines turned into commas.
            String tmp = message;
            for (int i = 0; i < 3; i++) {
                tmp = tmp + "," + this.frameTimes[i];
            }
            Log.d("RuntimeResourceCheck", tmp.replace("\n", ","));
        }
        try {
            // Nothing is posted when both displays are off, but the logging above still happens.
            if (this.showInfo || this.showCpuGraph) {
                this.handler.post(new ActionRunnable(this));
            }
        } catch (Exception e) {
        }
    }
}
