/*
 * Drives the patient screens against the inherited server object. The flows cover listing,
 * creating, deleting and adding patients, scanning patient QR codes, medical records with photos,
 * and patients' questions. The scanner tests stand between the camera and the decoder: they fire
 * the preview surface's callbacks themselves, then feed handmade NV21 frames that hold a QR code
 * drawn from text. Most tests start from more(), which logs in doctor 1 and waits for his
 * certification flag before opening screens from the "more" tab. Server tables are read and
 * changed directly, for example by removing a record or swapping a handler for the upload
 * endpoints, to drive refusals and failures.
 */
package com.example.healthandbeautydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.example.healthandbeautydoctor.activity.AddPatientGroupActivity;
import com.example.healthandbeautydoctor.activity.ChatActivity;
import com.example.healthandbeautydoctor.activity.CreatePatient;
import com.example.healthandbeautydoctor.activity.HomeActivity;
import com.example.healthandbeautydoctor.activity.MedicalActivity;
import com.example.healthandbeautydoctor.activity.MedicalRecordsManagementActivity;
import com.example.healthandbeautydoctor.activity.MyPatientActivity;
import com.example.healthandbeautydoctor.activity.PatientDetailsActivity;
import com.example.healthandbeautydoctor.activity.PatientQuestionActivity;
import com.example.healthandbeautydoctor.activity.PerPatientMedicalActivity;
import com.example.healthandbeautydoctor.activity.ProblemPoolActivity;
import com.example.healthandbeautydoctor.activity.QuestDatilActivity;
import com.example.healthandbeautydoctor.activity.RecommendPatientActivity;
import com.example.healthandbeautydoctor.activity.TreatmentRecordActivity;
import com.example.healthandbeautydoctor.activity.ViewMedicalRecordsActivity;
import com.example.healthandbeautydoctor.common.DomainName;
import com.example.healthandbeautydoctor.zxing.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import stubserver.StubServer;

/** Patients, QR scan, medical records and patients' questions. */
public class PatientsTest extends ServerTestCase {

	/** Doctor 1's home screen once it knows that he is certified, on its "more" tab. */
	static HomeActivity more() {
		HomeActivity home = login("13800000001", "123456");
		// ECApplication.isshow is shared static state; the screens below are opened only after it
		// reads "1".
		waitUntil(() -> "1".equals(ECApplication.isshow));
		return moreTab(home);
	}

	/** Whether the image view shows a picture that Glide fetched from the stand-in. */
	static boolean loaded(View parent, int id) {
		// A placeholder or an empty view does not count; only a drawable that Glide delivered
		// does.
		return ((ImageView) parent.findViewById(id)).getDrawable() instanceof GlideDrawable;
	}

	/** What tapping the view starts. */
	static Intent tap(Activity host, int id) {
		host.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns, so each call to tap reads the
		// intent of its own tap.
		return shadowOf(host).getNextStartedActivity();
	}

	/** Taps an item of the drop-down menu that the view opens. */
	static void menu(Activity host, int anchor, int item) {
		host.findViewById(anchor).performClick();
		// The latest popup window is the menu that the anchor just opened, and the item is looked
		// up in that menu's content.
		shadowOf(host.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	static MyPatientActivity myPatients(HomeActivity home) {
		return open(home, R.id.more_my_patient_layout, MyPatientActivity.class);
	}

	/** The details of doctor 1's first patient, opened from his list. */
	static PatientDetailsActivity details(HomeActivity home) {
		MyPatientActivity patients = myPatients(home);
		// Row 0 of doctor 1's list is his first patient, 张三.
		row(list(patients, R.id.my_patient_listview), 0).performClick();
		return next(patients, PatientDetailsActivity.class);
	}

	/** The scanner's camera, once the preview surface exists and the camera is open. */
	static ShadowCamera camera(MipcaActivityCapture scanner) {
		// The surface is never created on its own here, so the test fires surfaceCreated on every
		// registered callback; the scanner's callback is the one that opens the camera.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(SurfaceView) scanner.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The scanner keeps its camera in a private field named "camera", which is read here by
		// reflection.
		ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(scanner, "camera"));
		// The preview must be running, or the frames fed later would be dropped.
		assertTrue(camera.isPreviewing());
		return camera;
	}

	/** A 640x480 NV21 preview frame (the camera's preview size) showing a QR code of the text. */
	static byte[] frame(String text) throws Exception {
		// A null text gives an all-white 300x300 matrix, which is a frame with no code to find.
		BitMatrix qr = text == null ? new BitMatrix(300)
				: new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// NV21 keeps one brightness byte per pixel and then half as many colour bytes: 640 * 480 =
		// 307200 plus 153600 makes 460800 bytes.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		// A value of 128 in the colour bytes means no colour. The brightness bytes get this value
		// too, but the loop below overwrites each of them.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				// The code is centred: (640 - 300) / 2 = 170 and (480 - 300) / 2 = 90. So pixel
				// (170, 90) shows module (0, 0), and pixel (469, 389) shows module (299, 299).
				boolean dark = x >= 170 && x < 470 && y >= 90 && y < 390 && qr.get(x - 170, y - 90);
				// A set module becomes black (0) and every other pixel becomes white (255), giving
				// the decoder full contrast.
				nv21[y * 640 + x] = (byte) (dark ? 0 : 255);
			}
		}
		return nv21;
	}

	/** Takes a photo for the record form and waits until the stand-in has kept it. */
	static void photo(ViewMedicalRecordsActivity form, int slot) throws Exception {
		form.findViewById(slot).performClick();
		takePhoto(form, "case/c1.png");
		// dialogClosed is how the test waits for the upload to end before the next step.
		dialogClosed();
	}
	@Test
	public void myPatientsAreListedDeletedForGoodAndOpened() {
		HomeActivity home = more();
		ListView list = list(myPatients(home), R.id.my_patient_listview);
		View first = row(list, 0), second = row(list, 1);
		assertEquals("张三", text(first, R.id.patient_name_text));
		assertEquals("男", text(first, R.id.patient_sex_text));
		assertEquals("痤疮、敏感肌", text(first, R.id.patient_disease_history_text));
		assertEquals("女", text(second, R.id.patient_sex_text));

		// The second patient, who is female, is the one deleted.
		second.findViewById(R.id.patient_delete_text).performClick();
		// Deleting asks for confirmation first; nothing is sent until the positive button is
		// pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("删除成功");
		workersEnded();
		MyPatientActivity again = myPatients(home);
		row(list(again, R.id.my_patient_listview), 0).performClick();
		// A fresh list holds only 张三, which shows the deletion was stored on the server.
		assertEquals(1, list(again, R.id.my_patient_listview).getCount());
		assertEquals("张三", text(next(again, PatientDetailsActivity.class), R.id.pd_name_text));
	}

	@Test
	public void createdPatientShowsWithThePickedSex() {
		HomeActivity home = more();
		MyPatientActivity patients = myPatients(home);
		menu(patients, R.id.ll_addpatient, R.id.newpatient);
		CreatePatient create = next(patients, CreatePatient.class);
		// Submitting without a name is refused, and the screen stays open.
		create.findViewById(R.id.btn_create_end).performClick();
		waitToast("请填写患者姓名");
		assertFalse(create.isFinishing());
		type(create, R.id.et_create_name, "周七");
		create.findViewById(R.id.rb_sex_nv).performClick();
		type(create, R.id.et_create_age, "31");
		type(create, R.id.et_create_phone, "13900000007");
		type(create, R.id.et_create_lable, "湿疹");
		create.findViewById(R.id.btn_create_end).performClick();
		waitUntil(() -> create.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		workersEnded();

		// Doctor 1 starts with two patients, so the one just created is row 2.
		View added = row(list(myPatients(home), R.id.my_patient_listview), 2);
		assertEquals("周七", text(added, R.id.patient_name_text));
		assertEquals("女", text(added, R.id.patient_sex_text));
		assertEquals("湿疹", text(added, R.id.patient_disease_history_text));
	}

	@Test
	public void scannedPatientCodeOpensThePatientWhoIsThenAdded() throws Exception {
		HomeActivity home = more();
		MyPatientActivity patients = myPatients(home);
		menu(patients, R.id.ll_addpatient, R.id.qr);
		MipcaActivityCapture scanner = next(patients, MipcaActivityCapture.class);
		ShadowCamera camera = camera(scanner);
		// A frame with no code decodes to nothing, and the scanner keeps running without starting
		// anything.
		camera.invokePreviewCallback(frame(null));
		assertNull(shadowOf(scanner).peekNextStartedActivity());
		// A text containing "|-|uid=" counts as a patient code; this one is for patient 3, who is
		// not yet doctor 1's.
		camera.invokePreviewCallback(frame("healthandbeauty|-|uid=3"));
		assertTrue(scanner.isFinishing());
		PatientDetailsActivity details = next(scanner, PatientDetailsActivity.class);
		waitUntil(() -> "王五".equals(text(details, R.id.pd_name_text)));
		assertEquals("13900000003", text(details, R.id.pd_phone_text));
		details.findViewById(R.id.pd_view_medical_records_layout).performClick();
		PerPatientMedicalActivity records = next(details, PerPatientMedicalActivity.class);
		// Patient 3's existing record belongs to another doctor, 张医生.
		assertEquals("主治：张医生", text(row(list(records, R.id.lv_per), 0), R.id.tv_per_name));
		records.findViewById(R.id.tv_addbingli).performClick();
		// A new record form opened from these records is prefilled from patient 3, for example
		// with his age of 42.
		assertEquals("42", text(next(records, ViewMedicalRecordsActivity.class), R.id.et_cc_age));

		// The add button works here because the patient was reached by scanning.
		details.findViewById(R.id.add_new_scan).performClick();
		waitUntil(() -> details.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		workersEnded();
		// The added patient follows the two existing ones, in row 2.
		assertEquals("王五", text(row(list(myPatients(home), R.id.my_patient_listview), 2), R.id.patient_name_text));
	}

	/** The home QR dialog opens the scanner too; a code of another kind is only shown, one already added is refused. */
	@Test
	public void scannerShowsOtherCodesAndRefusesAPatientAddedBefore() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		home.findViewById(R.id.doctor_qr_code_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.qr_code_image).performClick();
		MipcaActivityCapture scanner = next(home, MipcaActivityCapture.class);
		// A code that is not a patient code is only shown in a toast.
		camera(scanner).invokePreviewCallback(frame("http://example.com/"));
		assertEquals("http://example.com/", ShadowToast.getTextOfLatestToast());
		assertTrue(scanner.isFinishing());
		// The scanner finished without starting another screen.
		assertNull(shadowOf(scanner).getNextStartedActivity());

		home.findViewById(R.id.doctor_qr_code_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.qr_code_image).performClick();
		MipcaActivityCapture again = next(home, MipcaActivityCapture.class);
		// uid=1 is 张三, who is already doctor 1's patient.
		camera(again).invokePreviewCallback(frame("healthandbeauty|-|uid=1"));
		PatientDetailsActivity mine = next(again, PatientDetailsActivity.class);
		waitUntil(() -> "张三".equals(text(mine, R.id.pd_name_text)));
		mine.findViewById(R.id.add_new_scan).performClick();
		// Adding him again is refused, and the details screen stays open.
		waitToast("该患者已是您的患者");
		assertFalse(mine.isFinishing());
	}

	@Test
	public void patientDetailsShowThePatientAndOpenHisScreens() {
		PatientDetailsActivity details = details(more());
		assertEquals("男", text(details, R.id.pd_sex_text));
		assertEquals("13900000001", text(details, R.id.pd_phone_text));
		assertEquals("痤疮、敏感肌", text(details, R.id.pd_introduction_text));
		// Reached from the doctor's own list, the details screen hides the add button.
		assertEquals(View.GONE, details.findViewById(R.id.add_new_scan).getVisibility());
		// Each tap reads the extras of the intent it starts. Referral to a doctor passes "1" and
		// referral to a hospital passes "2", both under "referralPatient".
		assertEquals("1", tap(details, R.id.pd_view_medical_records_layout).getStringExtra("patientId"));
		assertEquals("张三", tap(details, R.id.pd_open_prescription_layout).getStringExtra("name"));
		assertEquals("1", tap(details, R.id.pd_referral_to_doctor_layout).getStringExtra("referralPatient"));
		assertEquals("2", tap(details, R.id.pd_referral_to_hospital_layout).getStringExtra("referralPatient"));
		Intent chat = tap(details, R.id.pd_leave_message_layout);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("patient1", chat.getStringExtra("perName"));

		details.findViewById(R.id.pd_treatment_record_layout).performClick();
		ListView list = list(next(details, TreatmentRecordActivity.class), R.id.treatment_record_listview);
		View treatment = row(list, 0);
		assertEquals(1, list.getCount());
		assertEquals("诊断：寻常痤疮", text(treatment, R.id.tv_diagnosis));
		assertEquals("治疗医院：北京美丽医院", text(treatment, R.id.tv_z_hos));
		// The list makes its row anew on each layout: look at the one it shows.
		waitUntil(() -> loaded(row(list, 0), R.id.iv__z_img2));
		// Only the second image slot of this treatment holds a picture.
		assertFalse(loaded(row(list, 0), R.id.iv_z_img3));
	}

	@Test
	public void medicalRecordsAreListedAndOpenWithTheirPhotos() {
		HomeActivity home = more();
		MedicalRecordsManagementActivity records = open(home, R.id.more_medical_records_management_layout,
				MedicalRecordsManagementActivity.class);
		View record = row(list(records, R.id.lv_medical_records), 0);
		assertEquals("张三", text(record, R.id.medical_name_text));
		assertEquals("13900000001", text(record, R.id.medical_disease_history_text));
		record.performClick();
		MedicalActivity medical = next(records, MedicalActivity.class);
		waitUntil(() -> "有效".equals(text(medical, R.id.mrm_effect_text)));
		assertEquals("90天", text(medical, R.id.mrm_course_text));
		assertEquals("寻常痤疮", text(medical, R.id.mrm_diagnosis_text));
		// Tapping the second thumbnail leaves the large view hidden, while tapping the first one
		// below opens it.
		medical.findViewById(R.id.dis_img2).performClick();
		assertEquals(View.GONE, medical.findViewById(R.id.bigimg).getVisibility());
		medical.findViewById(R.id.dis_img1).performClick();
		assertEquals(View.VISIBLE, medical.findViewById(R.id.bigimg).getVisibility());
		waitUntil(() -> loaded(medical.getWindow().getDecorView(), R.id.bigimg));
		// Back first closes the large image and shows the scroll view again, instead of leaving
		// the screen.
		medical.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, medical.findViewById(R.id.bigimg).getVisibility());
		assertEquals(View.VISIBLE, medical.findViewById(R.id.scll).getVisibility());

		PatientDetailsActivity details = details(home);
		details.findViewById(R.id.pd_view_medical_records_layout).performClick();
		PerPatientMedicalActivity own = next(details, PerPatientMedicalActivity.class);
		assertEquals("张三的档案", text(own, R.id.tv_name_per));
		ListView list = list(own, R.id.lv_per);
		assertEquals("主治：王医生", text(row(list, 0), R.id.tv_per_name));
		// The labels and values are joined with no separator, as in "职称副主任医师".
		assertEquals("职称副主任医师", text(row(list, 1), R.id.tv_per_sex));
		assertEquals("所属医院：广州仁爱医院", text(row(list, 1), R.id.tv_per_age));
		row(list, 1).performClick();
		// The second row opens record "1" through the "medical_id" extra.
		assertEquals("1", shadowOf(own).getNextStartedActivity().getStringExtra("medical_id"));
	}

	@Test
	public void newRecordWithPhotosShowsInBothLists() throws Exception {
		HomeActivity home = more();
		PatientDetailsActivity details = details(home);
		details.findViewById(R.id.pd_view_medical_records_layout).performClick();
		PerPatientMedicalActivity own = next(details, PerPatientMedicalActivity.class);
		own.findViewById(R.id.tv_addbingli).performClick();
		ViewMedicalRecordsActivity form = next(own, ViewMedicalRecordsActivity.class);
		assertEquals("张三", text(form, R.id.et_cc_name));
		// The sex and the medical history come prefilled from the patient's details.
		assertTrue(((RadioButton) form.findViewById(R.id.rb_cc_nan)).isChecked());
		assertEquals("痤疮、敏感肌", text(form, R.id.et_cc_mark));
		type(form, R.id.et_cc_description, "额头新发痘");
		type(form, R.id.et_cc_bingcheng, "30");
		// The course is typed in days and the treatment in months: "30" shows as "30天" and "3" as
		// "3月".
		type(form, R.id.et_cc_liaocheng, "3");
		form.findViewById(R.id.rb_cc_xianzhu).performClick();
		type(form, R.id.et_cc_zhiliaoshi, "口服药");
		type(form, R.id.et_cc_zhenduan, "聚合性痤疮");
		photo(form, R.id.iv_cc_img1);
		photo(form, R.id.iv_cc_img2);
		form.findViewById(R.id.btn_medical_finish).performClick();
		// Submitting moves straight on to the home screen, and the save finishes after that.
		assertEquals(HomeActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		// The table holds three records before this one, so a count of 4 means the new record was
		// stored.
		waitUntil(() -> server.table("cases").length() == 4);
		waitToast("病历保存成功");
		workersEnded();

		own.findViewById(R.id.back_layout_per).performClick();
		details.findViewById(R.id.pd_view_medical_records_layout).performClick();
		// Asking for row 2 shows that the patient's own list now has a third record.
		row(list(next(details, PerPatientMedicalActivity.class), R.id.lv_per), 2);
		MedicalRecordsManagementActivity records = open(home, R.id.more_medical_records_management_layout,
				MedicalRecordsManagementActivity.class);
		// The new record comes first in the management list.
		row(list(records, R.id.lv_medical_records), 0).performClick();
		MedicalActivity medical = next(records, MedicalActivity.class);
		waitUntil(() -> "显著".equals(text(medical, R.id.mrm_effect_text)));
		assertEquals("张三", text(medical, R.id.mrm_name_text));
		assertEquals("30天", text(medical, R.id.mrm_course_text));
		assertEquals("3月", text(medical, R.id.mrm_treatment_text));
		assertEquals("聚合性痤疮", text(medical, R.id.mrm_diagnosis_text));
		waitUntil(() -> loaded(medical.getWindow().getDecorView(), R.id.dis_img2));
	}

	@Test
	public void recordsMenuOpensABlankFormForANewPatientAndTheRecommendedList() {
		HomeActivity home = more();
		MedicalRecordsManagementActivity records = open(home, R.id.more_medical_records_management_layout,
				MedicalRecordsManagementActivity.class);
		menu(records, R.id.ll_medicalrecords, R.id.recommendpatient);
		// A recommended patient picked from the records menu is sent on with "topage" set to
		// "medical".
		assertEquals("medical", shadowOf(records).getNextStartedActivity().getStringExtra("topage"));
		menu(records, R.id.ll_medicalrecords, R.id.newpatient);
		ViewMedicalRecordsActivity form = next(records, ViewMedicalRecordsActivity.class);
		assertEquals("", text(form, R.id.et_cc_name));
		// A form without a name is refused and moves on to no other screen.
		form.findViewById(R.id.btn_medical_finish).performClick();
		assertEquals("姓名必填", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
		type(form, R.id.et_cc_name, "孙九");
		form.findViewById(R.id.rb_cc_nv).performClick();
		type(form, R.id.et_cc_age, "52");
		type(form, R.id.et_cc_phone, "13900000009");
		form.findViewById(R.id.btn_medical_finish).performClick();
		// Saving the blank form's patient adds a fourth record.
		waitUntil(() -> server.table("cases").length() == 4);

		View added = row(list(open(home, R.id.more_medical_records_management_layout,
				MedicalRecordsManagementActivity.class), R.id.lv_medical_records), 0);
		assertEquals("孙九", text(added, R.id.medical_name_text));
		assertEquals("女", text(added, R.id.medical_sex_text));
	}

	/** A record the stand-in lacks shows nothing and its thumbnails do nothing; one left early loads nothing. */
	@Test
	public void medicalRecordMissingOrLeftEarlyLoadsNothing() {
		Intent missing = new Intent(RuntimeEnvironment.getApplication(), MedicalActivity.class);
		// No record has id "9", so every field stays empty.
		MedicalActivity medical = Robolectric.buildActivity(MedicalActivity.class, missing.putExtra("medical_id", "9")).setup().get();
		workersEnded();
		assertEquals("", text(medical, R.id.mrm_name_text));
		medical.findViewById(R.id.dis_img1).performClick();
		// With no record loaded, the thumbnails open nothing.
		assertEquals(View.GONE, medical.findViewById(R.id.bigimg).getVisibility());
		// Record 2 exists, but the screen is destroyed right after create, before its reply can
		// arrive.
		Robolectric.buildActivity(MedicalActivity.class, new Intent(missing).putExtra("medical_id", "2")).create().destroy();
		// The reply for the destroyed screen is handled here while the test is still running.
		workersEnded();
	}

	/** A record gone from the backend leaves both lists when they show again. */
	@Test
	public void recordGoneFromTheBackendLeavesTheListsOnReturn() throws Exception {
		HomeActivity home = more();
		// live keeps the controller, so the list screen can be paused and resumed later.
		ActivityController<MedicalRecordsManagementActivity> records = live(home,
				R.id.more_medical_records_management_layout, MedicalRecordsManagementActivity.class);
		// Reading row 0 makes sure the list has loaded before the record is removed.
		row(list(records.get(), R.id.lv_medical_records), 0);
		PatientDetailsActivity details = details(home);
		details.findViewById(R.id.pd_view_medical_records_layout).performClick();
		ActivityController<PerPatientMedicalActivity> own = Robolectric.buildActivity(PerPatientMedicalActivity.class,
				shadowOf(details).getNextStartedActivity()).setup();
		row(list(own.get(), R.id.lv_per), 1);
		// Record 2 was the only entry in the management list and one of the two in the patient's
		// own list.
		server.remove("cases", "id", "2");
		// Resuming reloads the list; now empty, it shows the no-records toast.
		records.pause().resume();
		waitToast("您还没有病历信息");
		assertEquals(0, list(records.get(), R.id.lv_medical_records).getCount());
		own.pause().resume();
		// The patient's own list shrinks from 2 rows to 1.
		waitUntil(() -> list(own.get(), R.id.lv_per).getCount() == 1);
	}

	/** An upload refused, failed or unreachable closes its dialog (a refusal says so); a camera that saved nothing changes nothing. */
	@Test
	public void failedPhotosLeaveTheFormUsable() throws Exception {
		Intent blank = new Intent(RuntimeEnvironment.getApplication(), ViewMedicalRecordsActivity.class);
		ViewMedicalRecordsActivity form = Robolectric.buildActivity(ViewMedicalRecordsActivity.class,
				blank.putExtra("topage", "new")).setup().get();
		form.findViewById(R.id.iv_cc_img1).performClick();
		// A camera that saved nothing changes no slot, and no dialog is awaited.
		camera(form, null);
		// The server refuses the upload, and its message is shown.
		server.on("photo_sub", r -> StubServer.fail("上传失败"));
		photo(form, R.id.iv_cc_img1);
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		server.on("photo_sub", r -> {
			// The server throws, so the upload fails without a reply.
			throw new IOException("disk full");
		});
		photo(form, R.id.iv_cc_img2);
		// domainName is a static field read when addresses are built, so every request after this
		// line goes to UNREACHABLE.
		DomainName.domainName = UNREACHABLE;
		photo(form, R.id.iv_cc_img3);
	}

	@Test
	public void recommendedPatientsAreSearchedAndAdded() {
		HomeActivity home = more();
		MyPatientActivity patients = myPatients(home);
		menu(patients, R.id.ll_addpatient, R.id.recommendpatient);
		RecommendPatientActivity recommend = next(patients, RecommendPatientActivity.class);
		ListView list = list(recommend, R.id.patient_listview);
		// Asking for row 3 means the unfiltered list holds at least four patients.
		row(list, 3);
		type(recommend, R.id.select_patient_edit, "王");
		// Filtering on "王" leaves exactly one row.
		waitUntil(() -> list.getCount() == 1);
		assertEquals("王五", text(row(list, 0), R.id.add_patient_name_text));
		row(list, 0).findViewById(R.id.add_patient_add_text).performClick();
		waitToast("添加成功");
		type(recommend, R.id.select_patient_edit, "钱八");
		// A search with no match shows a toast and empties the list.
		waitToast("没有推荐给您的病人");
		assertEquals(0, list.getCount());
		// The added patient now appears in row 2 of the doctor's list.
		assertEquals("王五", text(row(list(myPatients(home), R.id.my_patient_listview), 2), R.id.patient_name_text));
	}

	@Test
	public void patientQuestionsAreAnsweredAndThePoolOpens() {
		HomeActivity home = login("13800000001", "123456");
		PatientQuestionActivity questions = open(home, R.id.home_patient_question_layout, PatientQuestionActivity.class);
		ListView list = list(questions, R.id.patient_question_elistview);
		assertEquals("李四", text(row(list, 0), R.id.tv_question_name));
		assertEquals("脸上长痘反复怎么办？", text(row(list, 1), R.id.tv_question_content));
		row(list, 1).performClick();
		QuestDatilActivity question = next(questions, QuestDatilActivity.class);
		waitUntil(() -> "脸上长痘反复怎么办？".equals(text(question, R.id.tv_content_this)));
		assertEquals("张三", text(question, R.id.cc_name));
		question.findViewById(R.id.tv_send_this).performClick();
		// An empty reply is refused before anything is sent.
		assertEquals("回复不能为空", ShadowToast.getTextOfLatestToast());
		type(question, R.id.et_question_this, "少吃辛辣，按时复诊。");
		question.findViewById(R.id.tv_send_this).performClick();
		waitToast("回复成功");
		// The reply list shows the new answer, prefixed with the doctor's name and "：".
		View reply = row(list(question, R.id.huifu), 0);
		assertEquals("王医生：", text(reply, R.id.name_i));
		assertEquals("少吃辛辣，按时复诊。", text(reply, R.id.content_i));

		moreTab(home);
		ProblemPoolActivity pool = open(home, R.id.more_problem_pool_layout, ProblemPoolActivity.class);
		View open = row(list(pool, R.id.problem_pool_elistview), 0);
		assertEquals("赵六", text(open, R.id.problem_pool_name_text));
		// The pool row shows the question's view count.
		assertEquals("12", text(open, R.id.problem_pool_browse_num_text));
		open.performClick();
		QuestDatilActivity poolQuestion = next(pool, QuestDatilActivity.class);
		waitUntil(() -> "头发掉得厉害，需要做什么检查？".equals(text(poolQuestion, R.id.tv_content_this)));
	}

	/** A question the stand-in no longer has shows nothing, and a reply to it fails. */
	@Test
	public void questionNoLongerThereShowsNothingAndRefusesAReply() {
		// No question has msg_id "9"; the name and the time come only from the extras.
		Intent gone = new Intent(RuntimeEnvironment.getApplication(), QuestDatilActivity.class)
				.putExtra("msg_id", "9").putExtra("name", "张三").putExtra("time", "1700000000");
		QuestDatilActivity question = Robolectric.buildActivity(QuestDatilActivity.class, gone).setup().get();
		workersEnded();
		// The question text stays empty because the server has no such question.
		assertEquals("", text(question, R.id.tv_content_this));
		type(question, R.id.et_question_this, "请补充照片");
		question.findViewById(R.id.tv_send_this).performClick();
		// Replying to the absent question is refused by the server.
		waitToast("回复失败");
	}

	@Test
	public void newPatientGroupNeedsAName() {
		AddPatientGroupActivity group = open(more(), R.id.more_patient_group_layout, AddPatientGroupActivity.class);
		group.findViewById(R.id.add_patient_group_image).performClick();
		// Submitting an empty group name is refused at once.
		assertEquals("新群名称不能为空", ShadowToast.getTextOfLatestToast());
	}

}
