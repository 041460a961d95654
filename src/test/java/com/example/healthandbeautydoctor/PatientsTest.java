package com.example.healthandbeautydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.example.healthandbeautydoctor.activity.AddPatientGroupActivity;
import com.example.healthandbeautydoctor.activity.ChatActivity;
import com.example.healthandbeautydoctor.activity.CreatePatient;
import com.example.healthandbeautydoctor.activity.MedicalActivity;
import com.example.healthandbeautydoctor.activity.MedicalRecordsManagementActivity;
import com.example.healthandbeautydoctor.activity.PatientQuestionActivity;
import com.example.healthandbeautydoctor.activity.PerPatientMedicalActivity;
import com.example.healthandbeautydoctor.activity.ProblemPoolActivity;
import com.example.healthandbeautydoctor.activity.QuestDatilActivity;
import com.example.healthandbeautydoctor.activity.RecommendPatientActivity;
import com.example.healthandbeautydoctor.activity.TreatmentRecordActivity;
import com.example.healthandbeautydoctor.activity.HomeActivity;
import com.example.healthandbeautydoctor.activity.MyPatientActivity;
import com.example.healthandbeautydoctor.activity.PatientDetailsActivity;
import com.example.healthandbeautydoctor.zxing.MipcaActivityCapture;

/** Patients, QR scan, medical records and patients' questions. */
public class PatientsTest extends ServerTestCase {

	/** Taps the view until its screen starts something (it may wait for the doctor's data). */
	static <T extends Activity> T open(Activity host, int id, Class<T> type) {
		waitUntil(() -> {
			host.findViewById(id).performClick();
			return shadowOf(host).peekNextStartedActivity() != null;
		});
		return next(host, type);
	}

	/** The home screen of the certified doctor, on its "more" tab. */
	static HomeActivity more() {
		HomeActivity home = login("13800000001", "123456");
		waitUntil(() -> "1".equals(ECApplication.isshow));
		home.findViewById(R.id.tab_more).performClick();
		ShadowLooper.idleMainLooper();
		return home;
	}

	// TEMP until home opens under Robolectric: the screen started directly as doctor 1 would see it.
	static <T extends Activity> T as1(Class<T> type, Intent intent) {
		android.content.SharedPreferences.Editor e = org.robolectric.RuntimeEnvironment.getApplication()
				.getSharedPreferences("user", 0).edit();
		e.putString("userid", "1").putString("hx_login", "doctor1").commit();
		ECApplication.isshow = "1";
		return org.robolectric.Robolectric.buildActivity(type, intent.setClass(
				org.robolectric.RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** Row i of the list, once the list shows it. */
	static View row(ListView list, int i) {
		waitUntil(() -> list.getChildCount() > i);
		return list.getChildAt(i);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void waitToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps an item of the drop-down menu that the view opens. */
	static void menu(Activity host, int anchor, int item) {
		host.findViewById(anchor).performClick();
		PopupWindow popup = shadowOf(host.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(item).performClick();
	}

	/** The scanner's camera, once the preview surface exists and the camera is open. */
	static ShadowCamera camera(MipcaActivityCapture scanner) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(SurfaceView) scanner.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(scanner, "camera"));
		assertTrue(camera.isPreviewing());
		return camera;
	}

	/** A 640x480 NV21 preview frame (the camera's preview size) showing a QR code of the text. */
	static byte[] frame(String text) throws Exception {
		BitMatrix qr = text == null ? new BitMatrix(300) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				boolean dark = x >= 170 && x < 470 && y >= 90 && y < 390 && qr.get(x - 170, y - 90);
				nv21[y * 640 + x] = (byte) (dark ? 0 : 255);
			}
		}
		return nv21;
	}

	static ListView myPatients(Activity host) {
		return (ListView) open(host, R.id.more_my_patient_layout, MyPatientActivity.class)
				.findViewById(R.id.my_patient_listview);
	}

	@Test
	public void myPatientsAreListedDeletedForGoodAndOpened() {
		ListView list = (ListView) as1(MyPatientActivity.class, new Intent().putExtra("flag", "MyPatient")).findViewById(R.id.my_patient_listview);
		View first = row(list, 0), second = row(list, 1);
		assertEquals("张三", text(first, R.id.patient_name_text));
		assertEquals("男", text(first, R.id.patient_sex_text));
		assertEquals("痤疮、敏感肌", text(first, R.id.patient_disease_history_text));
		assertEquals("女", text(second, R.id.patient_sex_text));

		second.findViewById(R.id.patient_delete_text).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("删除成功");
		ListView again = (ListView) as1(MyPatientActivity.class, new Intent().putExtra("flag", "MyPatient")).findViewById(R.id.my_patient_listview);
		row(again, 0);
		assertEquals(1, again.getAdapter().getCount());

		row(again, 0).performClick();
		PatientDetailsActivity details = next((Activity) again.getContext(), PatientDetailsActivity.class);
		assertEquals("张三", text(details.getWindow().getDecorView(), R.id.pd_name_text));
	}

	@Test
	public void createdPatientShowsWithThePickedSex() {
		MyPatientActivity patients = as1(MyPatientActivity.class, new Intent().putExtra("flag", "MyPatient"));
		menu(patients, R.id.ll_addpatient, R.id.newpatient);
		CreatePatient create = next(patients, CreatePatient.class);
		type(create, R.id.et_create_name, "周七");
		create.findViewById(R.id.rb_sex_nv).performClick();
		type(create, R.id.et_create_age, "31");
		type(create, R.id.et_create_phone, "13900000007");
		type(create, R.id.et_create_lable, "湿疹");
		create.findViewById(R.id.btn_create_end).performClick();
		waitUntil(() -> create.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		View added = row((ListView) as1(MyPatientActivity.class, new Intent().putExtra("flag", "MyPatient")).findViewById(R.id.my_patient_listview), 2);
		assertEquals("周七", text(added, R.id.patient_name_text));
		assertEquals("女", text(added, R.id.patient_sex_text));
		assertEquals("湿疹", text(added, R.id.patient_disease_history_text));
	}

	@Test
	public void scannedPatientCodeOpensThePatientWhoIsThenAdded() throws Exception {
		MyPatientActivity patients = as1(MyPatientActivity.class, new Intent().putExtra("flag", "MyPatient"));
		menu(patients, R.id.ll_addpatient, R.id.qr);
		MipcaActivityCapture scanner = next(patients, MipcaActivityCapture.class);
		ShadowCamera camera = camera(scanner);
		camera.invokePreviewCallback(frame(null));
		assertNull(shadowOf(scanner).peekNextStartedActivity());
		camera.invokePreviewCallback(frame("healthandbeauty|-|uid=3"));
		assertTrue(scanner.isFinishing());
		PatientDetailsActivity details = next(scanner, PatientDetailsActivity.class);
		waitUntil(() -> "王五".equals(text(details.getWindow().getDecorView(), R.id.pd_name_text)));
		assertEquals("13900000003", text(details.getWindow().getDecorView(), R.id.pd_phone_text));

		details.findViewById(R.id.add_new_scan).performClick();
		waitUntil(() -> details.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		View added = row((ListView) as1(MyPatientActivity.class, new Intent().putExtra("flag", "MyPatient")).findViewById(R.id.my_patient_listview), 2);
		assertEquals("王五", text(added, R.id.patient_name_text));
	}

	/** The details of the first of doctor 1's patients, opened from his list. */
	static PatientDetailsActivity details() {
		MyPatientActivity patients = as1(MyPatientActivity.class, new Intent().putExtra("flag", "MyPatient"));
		row((ListView) patients.findViewById(R.id.my_patient_listview), 0).performClick();
		return next(patients, PatientDetailsActivity.class);
	}

	/** What tapping the view starts. */
	static Intent tap(Activity host, int id) {
		host.findViewById(id).performClick();
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void patientDetailsShowThePatientAndOpenHisScreens() {
		PatientDetailsActivity details = details();
		View page = details.getWindow().getDecorView();
		assertEquals("男", text(page, R.id.pd_sex_text));
		assertEquals("13900000001", text(page, R.id.pd_phone_text));
		assertEquals("痤疮、敏感肌", text(page, R.id.pd_introduction_text));
		assertEquals(View.GONE, details.findViewById(R.id.add_new_scan).getVisibility());

		assertEquals("1", tap(details, R.id.pd_view_medical_records_layout).getStringExtra("patientId"));
		assertEquals("张三", tap(details, R.id.pd_open_prescription_layout).getStringExtra("name"));
		assertEquals("1", tap(details, R.id.pd_referral_to_doctor_layout).getStringExtra("referralPatient"));
		assertEquals("2", tap(details, R.id.pd_referral_to_hospital_layout).getStringExtra("referralPatient"));
		assertEquals(ChatActivity.class.getName(), tap(details, R.id.pd_leave_message_layout).getComponent().getClassName());

		details.findViewById(R.id.pd_treatment_record_layout).performClick();
		TreatmentRecordActivity treatments = next(details, TreatmentRecordActivity.class);
		View treatment = row((ListView) treatments.findViewById(R.id.treatment_record_listview), 0);
		assertEquals(1, ((ListView) treatments.findViewById(R.id.treatment_record_listview)).getCount());
		assertEquals("诊断：寻常痤疮", text(treatment, R.id.tv_diagnosis));
		assertEquals("治疗医院：北京美丽医院", text(treatment, R.id.tv_z_hos));
		ImageView second = (ImageView) treatment.findViewById(R.id.iv__z_img2);
		waitUntil(() -> second.getDrawable() instanceof GlideBitmapDrawable);
		assertTrue(!(((ImageView) treatment.findViewById(R.id.iv_z_img3)).getDrawable() instanceof GlideBitmapDrawable));
	}

	@Test
	public void medicalRecordsAreListedAndOpenWithTheirPhotos() {
		MedicalRecordsManagementActivity records = as1(MedicalRecordsManagementActivity.class, new Intent());
		View record = row((ListView) records.findViewById(R.id.lv_medical_records), 0);
		assertEquals("张三", text(record, R.id.medical_name_text));
		assertEquals("13900000001", text(record, R.id.medical_disease_history_text));
		record.performClick();
		MedicalActivity medical = next(records, MedicalActivity.class);
		waitUntil(() -> "有效".equals(((TextView) medical.findViewById(R.id.mrm_effect_text)).getText().toString()));
		assertEquals("90天", ((TextView) medical.findViewById(R.id.mrm_course_text)).getText().toString());
		assertEquals("寻常痤疮", ((TextView) medical.findViewById(R.id.mrm_diagnosis_text)).getText().toString());
		medical.findViewById(R.id.dis_img1).performClick();
		ImageView big = (ImageView) medical.findViewById(R.id.bigimg);
		assertEquals(View.VISIBLE, big.getVisibility());
		waitUntil(() -> big.getDrawable() instanceof GlideBitmapDrawable);
		medical.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, big.getVisibility());
		assertEquals(View.VISIBLE, medical.findViewById(R.id.scll).getVisibility());

		PatientDetailsActivity details = details();
		details.findViewById(R.id.pd_view_medical_records_layout).performClick();
		PerPatientMedicalActivity own = next(details, PerPatientMedicalActivity.class);
		assertEquals("张三的档案", ((TextView) own.findViewById(R.id.tv_name_per)).getText().toString());
		ListView list = (ListView) own.findViewById(R.id.lv_per);
		assertEquals("主治：王医生", text(row(list, 0), R.id.tv_per_name));
		assertEquals("职称副主任医师", text(row(list, 1), R.id.tv_per_sex));
		assertEquals("所属医院：广州仁爱医院", text(row(list, 1), R.id.tv_per_age));
		row(list, 1).performClick();
		assertEquals("2", shadowOf(own).getNextStartedActivity().getStringExtra("medical_id"));
	}

	@Test
	public void recommendedPatientsAreSearchedAndAdded() {
		MyPatientActivity patients = as1(MyPatientActivity.class, new Intent().putExtra("flag", "MyPatient"));
		menu(patients, R.id.ll_addpatient, R.id.recommendpatient);
		RecommendPatientActivity recommend = next(patients, RecommendPatientActivity.class);
		ListView list = (ListView) recommend.findViewById(R.id.patient_listview);
		row(list, 3);
		type(recommend, R.id.select_patient_edit, "王");
		waitUntil(() -> list.getCount() == 1);
		assertEquals("王五", text(row(list, 0), R.id.add_patient_name_text));
		row(list, 0).findViewById(R.id.add_patient_add_text).performClick();
		waitToast("添加成功");
		type(recommend, R.id.select_patient_edit, "钱八");
		waitToast("没有推荐给您的病人");
		assertEquals(0, list.getCount());
		assertEquals("王五", text(row((ListView) as1(MyPatientActivity.class, new Intent().putExtra("flag", "MyPatient"))
				.findViewById(R.id.my_patient_listview), 2), R.id.patient_name_text));
	}

	@Test
	public void patientQuestionsAreAnsweredAndThePoolOpens() {
		PatientQuestionActivity questions = as1(PatientQuestionActivity.class, new Intent());
		ListView list = (ListView) questions.findViewById(R.id.patient_question_elistview);
		assertEquals("李四", text(row(list, 0), R.id.tv_question_name));
		assertEquals("脸上长痘反复怎么办？", text(row(list, 1), R.id.tv_question_content));
		row(list, 1).performClick();
		QuestDatilActivity question = next(questions, QuestDatilActivity.class);
		waitUntil(() -> "脸上长痘反复怎么办？".equals(((TextView) question.findViewById(R.id.tv_content_this)).getText().toString()));
		assertEquals("张三", ((TextView) question.findViewById(R.id.cc_name)).getText().toString());
		question.findViewById(R.id.tv_send_this).performClick();
		assertEquals("回复不能为空", ShadowToast.getTextOfLatestToast());
		type(question, R.id.et_question_this, "少吃辛辣，按时复诊。");
		question.findViewById(R.id.tv_send_this).performClick();
		waitToast("回复成功");
		ListView replies = (ListView) question.findViewById(R.id.huifu);
		assertEquals("少吃辛辣，按时复诊。", text(row(replies, 0), R.id.content_i));
		assertEquals("王医生：", text(row(replies, 0), R.id.name_i));

		ProblemPoolActivity pool = as1(ProblemPoolActivity.class, new Intent());
		View open = row((ListView) pool.findViewById(R.id.problem_pool_elistview), 0);
		assertEquals("赵六", text(open, R.id.problem_pool_name_text));
		assertEquals("12", text(open, R.id.problem_pool_browse_num_text));
		open.performClick();
		QuestDatilActivity poolQuestion = next(pool, QuestDatilActivity.class);
		waitUntil(() -> "头发掉得厉害，需要做什么检查？".equals(((TextView) poolQuestion.findViewById(R.id.tv_content_this)).getText().toString()));
	}

	@Test
	public void newPatientGroupNeedsAName() {
		AddPatientGroupActivity group = as1(AddPatientGroupActivity.class, new Intent());
		group.findViewById(R.id.add_patient_group_image).performClick();
		assertEquals("新群名称不能为空", ShadowToast.getTextOfLatestToast());
	}
}
