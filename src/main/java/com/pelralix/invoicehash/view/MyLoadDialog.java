/*
 * Loading dialog whose circular bar steps forward on a timer; tapping outside it does not dismiss
 * it.
 */
package com.pelralix.invoicehash.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.pelralix.invoicehash.R;
import com.pelralix.invoicehash.utils.CircleProgressBar;

public class MyLoadDialog extends Dialog {

    public MyLoadDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        CircleProgressBar progress = findViewById(R.id.progress2);
        progress.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        Handler handler = new Handler();
        // Schedules ten posts one second apart on the thread that ran onCreate. The post at i=9
        // would set 90 but fails the test, so the bar shows 0 through 80 over nine seconds and
        // stays at 80.
        for (int i = 0; i < 10; i++){
            final int finalI = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (finalI * 10 < 90){
                        progress.setProgress(finalI*10);
                    }
                }
            }, (finalI + 1) * 1000);
        }
        setCanceledOnTouchOutside(false);
    }
}
