/*
 * Screen for adding a patient group. onCreate sets up the window, creates the grid adapter and
 * then binds views and clicks. One click handler serves both the back area and the add image. Back
 * closes the screen, and add checks the entered group name, showing a toast when it is empty.
 */
package com.example.healthandbeautydoctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.adapter.AddPatientGroupAdapter;

/**
 * <b>功能说明：患者分组添加分组界面</b><br>
 */
public class AddPatientGroupActivity extends Activity implements View.OnClickListener{
    LinearLayout backLinearLayout;
    EditText groupNmaeEditText;
    GridView gridView;
    ImageView addPatientGroupImageView;
    AddPatientGroupAdapter patientGroupAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title removal must be requested before setContentView, or the window rejects it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		/* 设置导航栏透明 */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_patient_group);
        // Created before initView because initView attaches it to the grid.
        patientGroupAdapter = new AddPatientGroupAdapter(this);
        initView();
        initEvents();

    }

    private void initView() {
        backLinearLayout = (LinearLayout)findViewById(R.id.back_layout);
        groupNmaeEditText = (EditText)findViewById(R.id.add_patient_group_name_edit);
        gridView = (GridView)findViewById(R.id.add_patient_group_gridview);
        gridView.setAdapter(patientGroupAdapter);
        addPatientGroupImageView = (ImageView)findViewById(R.id.add_patient_group_image);
    }

    private void initEvents() {
        backLinearLayout.setOnClickListener(this);
        addPatientGroupImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_layout:
                finish();
                break;
            case R.id.add_patient_group_image:
                // Only null or zero-length text counts as empty, so a name of just spaces passes
                // this check.
                if(groupNmaeEditText.getText()==null||groupNmaeEditText.getText().toString().equals(""))
                Toast.makeText(this,"新群名称不能为空",Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
