/*
 * Popup menu with two entries from add_medical_popwindow. Each entry starts an activity with a
 * "topage" extra naming the page to open, then closes the popup. Width is half the screen minus 80
 * pixels, height wraps its content.
 */
package com.example.healthandbeautydoctor.myview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.activity.RecommendPatientActivity;
import com.example.healthandbeautydoctor.activity.ViewMedicalRecordsActivity;

public class PopWindowMedicalrecord extends PopWindow {

    private View conentView;

    @SuppressWarnings("deprecation")
    public PopWindowMedicalrecord(final Activity context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // No parent is passed because the popup has none; its size is set explicitly below.
        conentView = inflater.inflate(R.layout.add_medical_popwindow,
                null);
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        // With a 1080-pixel-wide display the popup is 1080 / 2 − 80 = 460 pixels wide.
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
        this.update();
        // The literal is zero, a fully transparent colour; a background drawable lets the
        // outside-touchable setting close the popup on taps outside it.
        ColorDrawable dw = new ColorDrawable(00000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimationPreview);

        conentView.findViewById(R.id.newpatient).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the records screen with "topage" set to "new".
                Intent intent = new Intent(context, ViewMedicalRecordsActivity.class);
                intent.putExtra("topage","new");
                context.startActivity(intent);
                // Closed after launching so the popup is not left showing over this activity.
                dismiss();
            }
        });
        conentView.findViewById(R.id.recommendpatient).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the recommend screen with "topage" set to "medical".
                Intent intent = new Intent(context, RecommendPatientActivity.class);
                intent.putExtra("topage","medical");
                context.startActivity(intent);
                dismiss();
            }
        });
    }

}
