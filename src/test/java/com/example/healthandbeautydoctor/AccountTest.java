/*
 * Drives the account screens through real activities against the inherited server object, from
 * sign-up, password reset and login to the home dashboard, certification, profile editing,
 * settings and logout. Each test taps views and then checks toasts, view texts and the server's
 * tables. find hands back the server's own JSON records, so a test can change a record before the
 * app reads it and can see the app's writes in it afterwards. Replies are awaited with waitUntil
 * or waitToast rather than read at once. workersEnded is called where one flow is finished with,
 * before the next one begins.
 */
package com.example.healthandbeautydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNumberPicker;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.example.healthandbeautydoctor.activity.DoctorCertificationActivity;
import com.example.healthandbeautydoctor.activity.ForgetPwdActivity;
import com.example.healthandbeautydoctor.activity.HomeActivity;
import com.example.healthandbeautydoctor.activity.LoginActivity;
import com.example.healthandbeautydoctor.activity.Main2Activity;
import com.example.healthandbeautydoctor.activity.NewPWDActivity;
import com.example.healthandbeautydoctor.activity.PersonalCenterActivity;
import com.example.healthandbeautydoctor.activity.RegisterAccountActivity;
import com.example.healthandbeautydoctor.activity.WorkbenchSettingActivity;

import stubserver.StubServer;

/** Sign-up, password reset, the home dashboard, profile, certification, settings, logout. */
public class AccountTest extends ServerTestCase {

	/** The SMS that the stand-in "sent" to this phone. */
	String sms(String phone) throws Exception {
		// find yields null for a phone with no row, as the check on the doctors table at the end
		// of the sign-up checks relies on. This must therefore run only after a code was requested
		// for the phone.
		return server.find("sms_codes", "phone", phone).getString("code");
	}

	/** Fills the sign-up form after asking for a code; types the code sent, or the given one. */
	RegisterAccountActivity signUpForm(String phone, String code, String pwd, String again) throws Exception {
		// setup() takes the login screen through create, start and resume, so its views can be
		// clicked at once.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register_account_text).performClick();
		// The sign-up screen is the activity that the login screen started.
		RegisterAccountActivity register = next(login, RegisterAccountActivity.class);
		type(register, R.id.register_phone_edit, phone);
		register.findViewById(R.id.reacquire_btn).performClick();
		// The code exists on the server only after sending succeeds, so the form waits for that
		// toast before it reads the code.
		waitToast("发送成功");
		// A null code means the code actually sent; any other value is typed as it stands, for
		// example "000000" to get a rejection.
		type(register, R.id.verification_codes_edit, code == null ? sms(phone) : code);
		type(register, R.id.register_pwd_edit, pwd);
		type(register, R.id.register_pwd_edit_once, again);
		type(register, R.id.pc_nickname_edit, "赵医生");
		type(register, R.id.pc_age_edit, "33");
		// Picking female is expected to reach the server as sex "0", which the first sign-up test
		// checks.
		register.findViewById(R.id.pc_female_radioButton).performClick();
		return register;
	}

	@Test
	public void signUpThenLogInWithTheNewAccount() throws Exception {
		RegisterAccountActivity register = signUpForm("13900000003", null, "secret", "secret");
		// Idling the main looper for one second moves the resend button's countdown forward by one
		// step.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("29s 重新获取", text(register, R.id.reacquire_btn));
		register.findViewById(R.id.register_finish_btn).performClick();
		// Registration answers asynchronously, and the screen finishes only on success, so the
		// toast is read after that.
		waitUntil(register::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The login screen opened after sign-up already holds the new phone number.
		LoginActivity login = next(register, LoginActivity.class);
		assertEquals("13900000003", text(login, R.id.login_account_edit));
		workersEnded();

		HomeActivity home = login("13900000003", "secret");
		// The doctor's name appears only once the profile reply for the new account has arrived.
		waitUntil(() -> "赵医生".equals(text(home, R.id.doctor_name_text)));
		JSONObject doctor = server.find("doctors", "phone", "13900000003");
		// Sex and age come from the radio button and the age field that signUpForm filled in.
		assertEquals("0", doctor.getString("sex"));
		assertEquals("33", doctor.getString("age"));
	}

	@Test
	public void signUpChecksPhoneCodeAndPasswords() throws Exception {
		// "000000" is typed in place of the code that was sent, so the first submit fails on the
		// code.
		RegisterAccountActivity register = signUpForm("13900000003", "000000", "secret", "secret");
		View finish = register.findViewById(R.id.register_finish_btn);
		finish.performClick();
		assertEquals("验证码不正确，请重试！", ShadowToast.getTextOfLatestToast());
		// An empty code gives a different message from a wrong one.
		type(register, R.id.verification_codes_edit, "");
		finish.performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.verification_codes_edit, sms("13900000003"));
		// The code is correct again, so only the differing passwords can cause this message.
		type(register, R.id.register_pwd_edit_once, "other");
		finish.performClick();
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		// The passwords still differ here, yet the phone message is the one shown, so the phone is
		// checked before the passwords.
		type(register, R.id.register_phone_edit, "12345");
		finish.performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		register.findViewById(R.id.reacquire_btn).performClick();
		// The send button checks the phone on its own and words its message differently from the
		// finish button.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// None of the rejected submits created an account for the phone.
		assertEquals(null, server.find("doctors", "phone", "13900000003"));

		// A phone that already has an account: the server's message, and the form stays.
		RegisterAccountActivity again = signUpForm("13800000002", null, "x", "x");
		// 13800000002 already belongs to doctor 2, who logs in elsewhere in these tests with
		// 654321.
		again.findViewById(R.id.register_finish_btn).performClick();
		waitToast("该手机号已注册");
		// On this refusal the form stays open so the user can change the phone.
		assertFalse(again.isFinishing());
	}

	@Test
	public void forgottenPasswordIsReplaced() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_psd_text).performClick();
		ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
		type(forget, R.id.forget_phone_edit, "13800000002");
		forget.findViewById(R.id.tv_getmess).performClick();
		waitToast("发送成功");
		// A wrong code is refused on the spot, before any new-password screen opens.
		type(forget, R.id.forget_yanzheng_edit, "000000");
		forget.findViewById(R.id.forget_finish_btn).performClick();
		assertEquals("验证码不正确，请重试！", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.forget_yanzheng_edit, sms("13800000002"));
		forget.findViewById(R.id.forget_finish_btn).performClick();
		// Only the correct code leads on to the screen for setting a new password.
		NewPWDActivity newPwd = next(forget, NewPWDActivity.class);
		type(newPwd, R.id.et_newpwd_first, "abcdef");
		type(newPwd, R.id.et_newpwd_second, "abcdeg");
		newPwd.findViewById(R.id.create_newpwd).performClick();
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(newPwd, R.id.et_newpwd_second, "abcdef");
		newPwd.findViewById(R.id.create_newpwd).performClick();
		// The change is saved asynchronously, and the screen finishes only after the server
		// accepts it.
		waitUntil(newPwd::isFinishing);
		assertEquals("更改成功", ShadowToast.getTextOfLatestToast());
		next(newPwd, LoginActivity.class);
		workersEnded();

		// The new password logs in, which shows that the server stored it.
		login("13800000002", "abcdef");
		// A second, separate login screen tries the old password.
		LoginActivity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(old, R.id.login_pwd_edit, "654321");
		old.findViewById(R.id.login_btn).performClick();
		// Only the password field is filled, and the old password must now be refused.
		waitToast("手机号或者密码错误");
	}

	@Test
	public void dashboardShowsTheDoctorCountsAndQrCode() throws Exception {
		// An unanswered question (status "0") for doctor 1 makes the home screen show the
		// new-question notice checked below.
		server.insert("questions", new JSONObject().put("doc_id", "1").put("status", "0"));
		HomeActivity home = login("13800000001", "123456");
		// The title text serves as the sign that the profile reply has been applied; the other
		// fields are read directly after it.
		waitUntil(() -> "主任医师".equals(text(home, R.id.doctor_zhicheng_text)));
		assertEquals("王医生", text(home, R.id.doctor_name_text));
		// The money fields are shown as decimal numbers, for example "3600.0" for the total.
		assertEquals("120.5", text(home, R.id.doctor_today_earnings_text));
		assertEquals("3600.0", text(home, R.id.doctor_total_revenue_text));
		assertEquals("800.0", text(home, R.id.doctor_can_be_found_now_text));
		ImageView badge = (ImageView) home.findViewById(R.id.doctor_certification_image);
		// Doctor 1 is certified, so the badge uses the certified drawable and the prompt to get
		// certified is hidden.
		assertEquals(R.drawable.certification_already, shadowOf(badge.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, home.findViewById(R.id.doctor_want_certification_layout).getVisibility());
		waitUntil(() -> "新的病人提问，请注意查收！".equals(text(home, R.id.home_referral_text)));

		home.findViewById(R.id.doctor_qr_code_image).performClick();
		Dialog qr = ShadowDialog.getLatestDialog();
		ImageView big = (ImageView) qr.findViewById(R.id.qr_code_big_image);
		// The large QR image counts as loaded only once Glide has put its own drawable into the
		// view.
		waitUntil(() -> big.getDrawable() instanceof GlideDrawable);
		// Tapping the name line in the dialog closes it.
		qr.findViewById(R.id.qr_code_name_text).performClick();
		assertFalse(qr.isShowing());

		// A QR reply that comes after the doctor left the home tab is dropped.
		home.findViewById(R.id.doctor_qr_code_image).performClick();
		// Switching to the "more" tab before the second QR reply arrives is what puts the reply
		// after the home tab has been left.
		home.findViewById(R.id.tab_more).performClick();
		home.getSupportFragmentManager().executePendingTransactions();
		// The late reply is handled while the test is still running, so any failure in it surfaces
		// here.
		workersEnded();
	}

	@Test
	public void uncertifiedDoctorIsSentToCertificationThenToTheReviewNotice() throws Exception {
		// Doctor 2 has no certification photos on file, so the home screen shows the prompt to get
		// certified.
		HomeActivity home = login("13800000002", "654321");
		waitUntil(() -> home.findViewById(R.id.doctor_want_certification_layout).getVisibility() == View.VISIBLE);
		// Every entry checked here opens the certification screen while any photo is missing.
		started(home, R.id.home_reservation_layout, DoctorCertificationActivity.class);
		started(home, R.id.doctor_want_certification_layout, DoctorCertificationActivity.class);
		moreTab(home);
		started(home, R.id.more_cooperative_doctor_layout, DoctorCertificationActivity.class);

		// All four photos on file: the same entries lead to the review notice.
		JSONObject doctor = server.find("doctors", "id", "2");
		// These are the four photo keys on the server's own record, so the app sees them the next
		// time it reads the profile.
		for (String key : new String[] { "workcardpic", "zhiyezigepic", "IDcardpic", "yishizigepic" }) {
			doctor.put(key, "./cert/id1.png");
		}
		// Going back to the home tab lets it pick up the changed record before the taps that
		// follow.
		homeTab(home);
		started(home, R.id.home_medical_layout, Main2Activity.class);
		// Once all four photos are on file, the prompt leads to the review notice instead.
		Main2Activity notice = open(home, R.id.doctor_want_certification_layout, Main2Activity.class);
		// The notice's back control finishes it.
		notice.findViewById(R.id.ll_shen_back).performClick();
		assertTrue(notice.isFinishing());
		moreTab(home);
		started(home, R.id.more_cooperative_hospital_layout, Main2Activity.class);
	}

	@Test
	public void certificationUploadsTheFourPhotos() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomeActivity home = login("13800000002", "654321");
		DoctorCertificationActivity certification = open(home, R.id.doctor_want_certification_layout,
				DoctorCertificationActivity.class);
		// Submitting with no photo uploaded is refused.
		certification.findViewById(R.id.certification_btn).performClick();
		assertEquals("上传失败，请重新上传", ShadowToast.getTextOfLatestToast());

		// The slots and keys pair up by index. For example, slot 1, the occupation image, is
		// stored under zhiyezigepic.
		int[] slots = { R.id.certification_doctor_image, R.id.certification_occupation_image,
				R.id.certification_id_card_image, R.id.certification_work_permit_image };
		String[] keys = { "yishizigepic", "zhiyezigepic", "IDcardpic", "workcardpic" };
		JSONObject doctor = server.find("doctors", "id", "2");
		for (int i = 0; i < 4; i++) {
			certification.findViewById(slots[i]).performClick();
			takePhoto(certification, "cert/id1.png");
			// keys[i] cannot be used inside the lambda because i changes on each pass, so the key
			// is copied to a local variable first.
			String key = keys[i];
			// Each upload is done once the server has stored a path under ./upload/ for that key.
			waitUntil(() -> doctor.optString(key).startsWith("./upload/"));
		}
		// All four keys are now set, so submitting is accepted.
		certification.findViewById(R.id.certification_btn).performClick();
		assertEquals("上传成功，请等待审核", ShadowToast.getTextOfLatestToast());
		// Submitting returns to a new home screen, where the reservations entry now leads to the
		// review notice.
		HomeActivity again = next(certification, HomeActivity.class);
		started(again, R.id.home_reservation_layout, Main2Activity.class);
	}

	/** A camera that writes nothing or no image, and a failed upload: the progress closes. */
	@Test
	public void certificationSurvivesFailedPhotosAndUploads() throws Exception {
		// With invalid image data not allowed, the empty file written below decodes to no bitmap
		// instead of a placeholder.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		HomeActivity home = login("13800000002", "654321");
		DoctorCertificationActivity certification = open(home, R.id.doctor_want_certification_layout,
				DoctorCertificationActivity.class);
		View slot = certification.findViewById(R.id.certification_doctor_image);
		slot.performClick();
		// A camera result that wrote no file.
		camera(certification, null);
		// An upload reply that is an empty JSON object, with no success field.
		server.on("photo_sub", r -> new JSONObject());
		slot.performClick();
		takePhoto(certification, "cert/id1.png");
		// The progress dialog must close even though the reply did not report success.
		dialogClosed();
		slot.performClick();
		// A file that exists but holds zero bytes.
		camera(certification, new byte[0]);
		dialogClosed();
		// The server throws for this request, so the upload fails outright.
		server.on("photo_sub", r -> {
			throw new Exception("down");
		});
		slot.performClick();
		takePhoto(certification, "cert/id1.png");
		dialogClosed();
		// None of these attempts stored a photo, so submitting is still refused.
		certification.findViewById(R.id.certification_btn).performClick();
		assertEquals("上传失败，请重新上传", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void personalCenterEditsTheProfileAndTheAvatar() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomeActivity home = login("13800000001", "123456");
		moreTab(home);
		PersonalCenterActivity center = open(home, R.id.more_personal_center_layout, PersonalCenterActivity.class);
		waitUntil(() -> "王医生".equals(text(center, R.id.pc_actual_name_text)));
		// The profile's sex value is shown as "男".
		assertEquals("男", text(center, R.id.pc_sex_text));
		assertEquals("45", text(center, R.id.pc_age_text));
		assertEquals("北京美丽医院", text(center, R.id.pc_of_hospital_text));

		// The first tap on the edit button enters edit mode and relabels it "完成"; the second tap,
		// further down, saves.
		center.findViewById(R.id.tv_edit).performClick();
		assertEquals("完成", text(center, R.id.tv_edit));
		center.findViewById(R.id.pc_sex_text).performClick();
		Dialog sex = ShadowDialog.getLatestDialog();
		sex.findViewById(R.id.rb_nv_person).performClick();
		sex.findViewById(R.id.btn_sure_person).performClick();
		center.findViewById(R.id.pc_age_text).performClick();
		Dialog age = ShadowDialog.getLatestDialog();
		NumberPicker picker = (NumberPicker) age.findViewById(R.id.np_age_person);
		// setValue does not notify the listener, so the test calls the change listener itself with
		// 45 → 50, just as a user's scroll would.
		picker.setValue(50);
		((ShadowNumberPicker) Shadow.extract(picker)).getOnValueChangeListener().onValueChange(picker, 45, 50);
		age.findViewById(R.id.bt_sure_age).performClick();
		type(center, R.id.et_begood_1, "面部年轻化");
		// Leaving edit mode sends the sex, age and specialty to the server together.
		center.findViewById(R.id.tv_edit).performClick();
		waitToast("更新成功");

		center.findViewById(R.id.ll_personPhoto).performClick();
		takePhoto(center, "circle/p1.png");
		waitToast("头像设置成功");
		String pic = server.find("doctors", "id", "1").getString("pic");
		assertTrue(pic.startsWith("./upload/"));
		// After the upload the new avatar path is kept both on the server and under "head" in the
		// "user" preferences.
		assertEquals(pic, center.getSharedPreferences("user", Context.MODE_PRIVATE).getString("head", null));
		center.findViewById(R.id.back_layout).performClick();
		assertTrue(center.isFinishing());

		// A fresh personal-center screen reads back the values that were saved above.
		PersonalCenterActivity reopened = open(home, R.id.more_personal_center_layout, PersonalCenterActivity.class);
		waitUntil(() -> "女".equals(text(reopened, R.id.pc_sex_text)));
		assertEquals("50", text(reopened, R.id.pc_age_text));
		assertEquals("面部年轻化", text(reopened, R.id.tv_begood));
		// Leaving the "more" tab and coming back makes it load the avatar again, now from the new
		// path.
		homeTab(home);
		moreTab(home);
		ImageView head = (ImageView) home.findViewById(R.id.more_head_image);
		waitUntil(() -> head.getDrawable() instanceof GlideDrawable);
	}

	/** A profile reply without the age: the rest shows, an age can be picked, saving keeps none. */
	@Test
	public void personalCenterWithoutAnAgeStillEdits() throws Exception {
		JSONObject doctor = server.find("doctors", "id", "1");
		// The key is removed from the server's own record, so the profile reply carries no age at
		// all.
		doctor.remove("age");
		HomeActivity home = login("13800000001", "123456");
		moreTab(home);
		PersonalCenterActivity center = open(home, R.id.more_personal_center_layout, PersonalCenterActivity.class);
		waitUntil(() -> "王医生".equals(text(center, R.id.pc_actual_name_text)));
		center.findViewById(R.id.tv_edit).performClick();
		center.findViewById(R.id.pc_age_text).performClick();
		// The age picker is confirmed without moving it, starting from no known age.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure_age).performClick();
		center.findViewById(R.id.tv_edit).performClick();
		waitToast("更新成功");
		// Saving did not write an age that was never set.
		assertFalse(doctor.has("age"));
	}

	/** A camera that writes nothing or no image, and a refused or failed avatar: the progress closes. */
	@Test
	public void personalCenterSurvivesFailedAvatars() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		HomeActivity home = login("13800000001", "123456");
		moreTab(home);
		PersonalCenterActivity center = open(home, R.id.more_personal_center_layout, PersonalCenterActivity.class);
		View photo = center.findViewById(R.id.ll_personPhoto);
		photo.performClick();
		// A camera that wrote nothing opens no progress dialog, so no close is awaited here.
		camera(center, null);
		photo.performClick();
		camera(center, new byte[0]);
		dialogClosed();
		// The server refuses the avatar with its failure reply.
		server.on("set_photo", r -> StubServer.fail("头像设置失败"));
		photo.performClick();
		takePhoto(center, "circle/p1.png");
		dialogClosed();
		// The server throws, so the request fails without any reply.
		server.on("set_photo", r -> {
			throw new Exception("down");
		});
		photo.performClick();
		takePhoto(center, "circle/p1.png");
		dialogClosed();
	}

	@Test
	public void workbenchSettingKeepsTheFee() {
		HomeActivity home = login("13800000001", "123456");
		moreTab(home);
		WorkbenchSettingActivity setting = open(home, R.id.more_workbench_setting_layout,
				WorkbenchSettingActivity.class);
		// The stored fee, 20, is shown once the settings reply arrives.
		waitUntil(() -> "20".equals(text(setting, R.id.ws_registered_edit)));
		type(setting, R.id.ws_registered_edit, "35");
		setting.findViewById(R.id.ws_finish_btn).performClick();
		// The screen closes only after the server accepts the new fee.
		waitUntil(setting::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		WorkbenchSettingActivity again = open(home, R.id.more_workbench_setting_layout,
				WorkbenchSettingActivity.class);
		// A new settings screen reads 35 back from the server.
		waitUntil(() -> "35".equals(text(again, R.id.ws_registered_edit)));
	}

	@Test
	public void logoutReturnsToLogin() {
		HomeActivity home = login("13800000001", "123456");
		moreTab(home);
		home.findViewById(R.id.tv_logout).performClick();
		// The toast and the finish happen as soon as logout is tapped, without waiting on the
		// server.
		assertEquals("您已退出登录", ShadowToast.getTextOfLatestToast());
		assertTrue(home.isFinishing());
		// Logout then opens the login screen.
		next(home, LoginActivity.class);
	}
}
