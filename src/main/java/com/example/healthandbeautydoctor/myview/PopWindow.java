/*
 * Builds a drop-down menu with three entries: create a patient, scan a QR code, or pick a
 * recommended patient. The constructor does all the work. It inflates the menu layout, sizes the
 * window from the screen width and wires a click handler to each entry. Each handler starts its
 * screen from the host activity and then dismisses the menu, so the menu never stays open behind
 * the new screen.
 */
package com.example.healthandbeautydoctor.myview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.activity.CreatePatient;
import com.example.healthandbeautydoctor.activity.RecommendPatientActivity;
import com.example.healthandbeautydoctor.zxing.MipcaActivityCapture;

/**
 * Drop-down menu for adding a patient: create one, scan his QR code or pick a recommended one;
 * each choice opens its activity and closes the menu.
 */
public class PopWindow extends PopupWindow {

    /**
     * The inflated menu layout; the click handlers look up their three entries in it.
     */
    private View conentView;

    @SuppressWarnings("deprecation")
    public PopWindow(final Activity context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.add_patient_popwindow,
                null);
        // Display width in pixels; on a 1080-pixel-wide screen the menu is 1080 / 2 - 80 = 460
        // pixels wide.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(w / 2 - 80);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // Applies the size and focus settings already made to the window.
        this.update();
        // A transparent background lets a touch outside close the window.
        this.setBackgroundDrawable(new ColorDrawable(0));
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimationPreview);

        conentView.findViewById(R.id.newpatient).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity starts the screen, and dismiss() follows so the menu closes
                // once the new screen has been requested.
                context.startActivity(new Intent(context, CreatePatient.class));
                dismiss();
            }
        });
        conentView.findViewById(R.id.qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, MipcaActivityCapture.class));
                dismiss();
            }
        });
        conentView.findViewById(R.id.recommendpatient).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, RecommendPatientActivity.class));
                dismiss();
            }
        });
    }

}
