/*
 * Shows two fragments in one frame, one for sending and one for refunds, and switches between them
 * with a pair of radio buttons. Both fragments get the "patientId" intent extra under the key
 * "Id". initFragment either reuses the fragments a recreated screen kept by tag, or adds both and
 * hides the refund one. The radio listener then shows one fragment, hides the other and colours
 * the checked button. The only click listener is on the back layout, and it closes the screen.
 */
package com.example.healthandbeautydoctor.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.fragment.RefundFragment;
import com.example.healthandbeautydoctor.fragment.SendMedicalFragment;

public class SendMecialActivity extends FragmentActivity implements View.OnClickListener{

    private RadioGroup rg_xx;
    private RadioButton rb_send;
    private RadioButton rb_tui;
    private FrameLayout frame_layout_send;
    private SendMedicalFragment sendMedicalFragment;
    private RefundFragment refundFragment;
    private LinearLayout back_layout_my;
    /**
     * Read from the launching intent before initFragment, which copies it into both fragments'
     * arguments.
     */
    String patientId;

    protected void onCreate(Bundle savedInstanceState) {
        // 隐藏title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_mecial);


        rg_xx = (RadioGroup) findViewById(R.id.rg_xx);
        rb_send = (RadioButton) findViewById(R.id.rb_send);
        rb_tui = (RadioButton) findViewById(R.id.rb_tui);
        frame_layout_send = (FrameLayout) findViewById(R.id.frame_layout_send);
        back_layout_my = (LinearLayout) findViewById(R.id.back_layout_my);
        patientId = getIntent().getStringExtra("patientId");
        Log.e("____zheshi activity---",patientId);
        initFragment();
        // A new transaction is begun on each change because a committed transaction cannot be
        // committed again. A checked id other than the two buttons commits nothing.
        rg_xx.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                switch (checkedId) {
                    case R.id.rb_send:
                            ft.show(sendMedicalFragment).hide(refundFragment).commit();
                            rb_send.setTextColor(getResources().getColor(R.color.powder));
                            rb_tui.setTextColor(getResources().getColor(R.color.black));
                        break;
                    case R.id.rb_tui:
                            ft.show(refundFragment).hide(sendMedicalFragment).commit();
                            rb_tui.setTextColor(getResources().getColor(R.color.powder));
                            rb_send.setTextColor(getResources().getColor(R.color.black));
                        break;
                }
            }
        });
        //返回
        back_layout_my.setOnClickListener(this);
    }

    //初始化fragment
    private void initFragment() {
        // A recreated screen gets its fragments back from the saved state; they keep their shown
        // or hidden state, and the restored radio button then shows its own.
        sendMedicalFragment = (SendMedicalFragment) getSupportFragmentManager().findFragmentByTag("send");
        refundFragment = (RefundFragment) getSupportFragmentManager().findFragmentByTag("refund");
        // Both must be found to reuse them; if either is missing, fresh ones are made below.
        if (sendMedicalFragment != null && refundFragment != null) {
            rb_send.setTextColor(getResources().getColor(R.color.powder));
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // One Bundle is set as the arguments of both fragments.
        Bundle bundle = new Bundle();
        bundle.putString("Id",patientId);
        sendMedicalFragment = new SendMedicalFragment();
        sendMedicalFragment.setArguments(bundle);

        refundFragment = new RefundFragment();
        refundFragment.setArguments(bundle);
        transaction.add(R.id.frame_layout_send,sendMedicalFragment,"send").add(R.id.frame_layout_send,refundFragment,"refund").commit();

        // This transaction is committed after the add, and commits run in order, so the refund
        // fragment is already added when it is hidden. The screen therefore opens on the send tab.
        getSupportFragmentManager().beginTransaction().hide(refundFragment).show(sendMedicalFragment).commit();//默认显示sendMedicalFragment
        rb_send.setTextColor(getResources().getColor(R.color.powder));
    }

    /**
     * Only back_layout_my is given this listener, so any call here comes from the back control.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
