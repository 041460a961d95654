/*
 * Drives the referral, partner-doctor, partner-hospital and reservation screens end to end under
 * Robolectric, against the StubServer that ServerTestCase starts for each test, by logging in,
 * tapping views and reading list rows and toasts. Screens that open a picker are built by hand
 * from the intent the host recorded, and away and back replay the host's pause, stop, restart,
 * result and resume so that results arrive in a realistic order. Replies come back on worker
 * threads, so every check waits through waitUntil, and many tests end with workersEnded so that
 * the app threads they started have finished. Several tests reopen a screen after answering to
 * show that the server kept the answer, not only the row on screen.
 */
package com.example.healthandbeautydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.healthandbeautydoctor.activity.AddReferralActivity;
import com.example.healthandbeautydoctor.activity.CooperativeHospitalActivity;
import com.example.healthandbeautydoctor.activity.CoopertiveDoctorActivity;
import com.example.healthandbeautydoctor.activity.HomeActivity;
import com.example.healthandbeautydoctor.activity.MyPatientActivity;
import com.example.healthandbeautydoctor.activity.PatientDetailsActivity;
import com.example.healthandbeautydoctor.activity.ReferralActivity;
import com.example.healthandbeautydoctor.activity.ReservationActivity;
import com.example.healthandbeautydoctor.activity.SelectDoctorActivity;
import com.example.healthandbeautydoctor.activity.SelectHospitalActivity;

import stubserver.StubServer;

/** Referrals, partner doctors and hospitals, reservations. */
public class ReferralsTest extends ServerTestCase {

	/** The screen the tap starts, with its lifecycle at hand (the host goes to the background). */
	static <T extends Activity> ActivityController<T> away(ActivityController<?> host, View button, Class<T> type) {
		// Clicking comes first so the host records the start intent; the host is then paused and
		// stopped before the new screen is built, as the system would do.
		button.performClick();
		host.pause().stop();
		// This takes the recorded intent off the host's queue, so a second call for the same tap
		// would not find it.
		Intent intent = shadowOf(host.get()).getNextStartedActivity();
		// Fails the test at this point when the tap opened some other screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building from the recorded intent passes its extras to the new screen; setup takes it
		// through create, start and resume.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The picker has finished: the host restarts, gets its result, then resumes (Android's order). */
	static void back(ActivityController<?> host, Activity picker) {
		// The picker must have called finish after setting its result, or the host would never get
		// the result.
		assertTrue(picker.isFinishing());
		// restart runs onRestart and onStart, so the result comes after start and before resume,
		// as on a device.
		host.restart();
		// The picker's own start intent is handed back as the request, so Robolectric can match it
		// to the request code the host used.
		shadowOf(host.get()).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		host.resume();
		// Runs whatever the host posted while handling the result, so that the form shows the
		// picked values before anything is asserted.
		ShadowLooper.idleMainLooper();
	}

	/** Page i of a screen's pager. */
	static View page(Activity a, int pager, int i) {
		ViewPager p = (ViewPager) a.findViewById(pager);
		// The pager adds its page views only after it has been laid out and its adapter has run,
		// so the code waits until child i exists.
		waitUntil(() -> p.getChildCount() > i);
		return p.getChildAt(i);
	}

	/** What the app's threads threw while the steps ran and until they ended. */
	Throwable crashIn(Runnable steps) {
		// A one-element array, because the handler lambda cannot assign to a local variable.
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The handler runs on whichever thread crashed; if several threads throw, only the last
		// throwable is kept.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			steps.run();
			// Waiting inside the try means that replies arriving after the steps, and any crash
			// they cause, are still caught.
			workersEnded();
		} finally {
			// Restoring the previous handler keeps this one from swallowing crashes in later
			// tests.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// Null means no thread threw an uncaught exception.
		return crash[0];
	}

	/**
	 * Page 0 of the referral pager lists the referrals sent and page 1 the referrals received;
	 * both hold the same list id.
	 */
	static ListView referrals(Activity referral, int i) {
		return (ListView) page(referral, R.id.referral_viewpager, i).findViewById(R.id.referral_listview);
	}

	@Test
	public void referralsShowSentAndReceivedAndAnswersStay() {
		HomeActivity home = login("13800000001", "123456");
		ReferralActivity referral = open(home, R.id.home_referral_layout, ReferralActivity.class);
		ListView sent = referrals(referral, 0);
		View toDoctor = row(sent, 0);
		assertEquals("张三", text(toDoctor, R.id.referral_send_name_text));
		assertEquals("张医生", text(toDoctor, R.id.referral_to_name_text));
		assertEquals("医生接受", text(toDoctor, R.id.tv_style));
		View toHospital = row(sent, 1);
		assertEquals("广州仁爱医院", text(toHospital, R.id.referral_to_name_text));
		assertEquals("待病人处理", text(toHospital, R.id.tv_style));

		// The received page is selected before it is read, as a user would do.
		referral.findViewById(R.id.referral_to_me_layout).performClick();
		ListView received = referrals(referral, 1);
		View accepted = row(received, 0);
		assertEquals("张医生", text(accepted, R.id.tv_doc_name));
		assertEquals("张三", text(accepted, R.id.tv_patient_name));
		assertEquals("用户接受", text(accepted, R.id.tv_style));
		// Row 1 has nothing to answer, so its buttons are hidden but still take up room.
		assertEquals(View.INVISIBLE, row(received, 1).findViewById(R.id.ll_ll).getVisibility());
		row(received, 0).findViewById(R.id.referral_agree_text).performClick();
		waitToast("已接受转诊");
		// The status text changes only after the server has answered, so the test polls for it.
		waitUntil(() -> "我已接受".equals(text(row(received, 0), R.id.tv_style)));
		row(received, 2).findViewById(R.id.referral_refuse_text).performClick();
		waitToast("已拒绝转诊");
		// Both answers must have reached the server before the screen is reopened, or the fresh
		// list could load the old statuses.
		workersEnded();

		// A new ReferralActivity loads its lists from the server, so the rows show the stored
		// state rather than the state changed on screen.
		ListView again = referrals(open(home, R.id.home_referral_layout, ReferralActivity.class), 1);
		assertEquals("我已接受", text(row(again, 0), R.id.tv_style));
		assertEquals(View.INVISIBLE, row(again, 0).findViewById(R.id.ll_ll).getVisibility());
		assertEquals("我已拒绝", text(row(again, 2), R.id.tv_style));
	}

	@Test
	public void referralToPartnerDoctorReachesHisInbox() {
		HomeActivity home = login("13800000001", "123456");
		// live keeps the controller, so that the list screen can be stopped and restarted around
		// the add screen.
		ActivityController<ReferralActivity> referral = live(home, R.id.home_referral_layout, ReferralActivity.class);
		ActivityController<AddReferralActivity> add = away(referral,
				referral.get().findViewById(R.id.referral_add_image), AddReferralActivity.class);
		assertEquals("home_", add.get().getIntent().getStringExtra("referralPatient"));
		View form = page(add.get(), R.id.add_referral_viewpager, 0);

		MyPatientActivity patients = away(add, form.findViewById(R.id.add_select_patient_layout),
				MyPatientActivity.class).get();
		// Tapping row 1 picks the second patient and finishes the picker with that patient as its
		// result.
		row(list(patients, R.id.my_patient_listview), 1).performClick();
		back(add, patients);
		assertEquals("李四", text(form, R.id.add_send_name_text));
		assertEquals("女", text(form, R.id.add_send_sex_text));

		CoopertiveDoctorActivity doctors = away(add, form.findViewById(R.id.add_select_doctor_layout),
				CoopertiveDoctorActivity.class).get();
		// The select link inside the row, not the row itself, returns the doctor.
		row(list(doctors, R.id.cooperative_doctor_listview), 0).findViewById(R.id.doctor_select_text).performClick();
		back(add, doctors);
		assertEquals("张医生", text(form, R.id.add_doctor_name_text));
		assertEquals("广州仁爱医院", text(form, R.id.add_doctor_hospital_text));

		form.findViewById(R.id.add_insure_referral_btn).performClick();
		waitToast("推荐成功");
		// The add screen finishes only after the success toast, once the reply is in.
		waitUntil(() -> add.get().isFinishing());
		// The add screen is stopped by hand and the list screen restarted, so that its resume
		// reloads the list that now holds the new referral as row 1.
		add.pause().stop();
		referral.restart().resume();
		View mine = row(referrals(referral.get(), 0), 1);
		assertEquals("李四", text(mine, R.id.referral_send_name_text));
		assertEquals("待病人处理", text(mine, R.id.tv_style));

		// A second doctor logs in within the same test, to check the receiving side of the same
		// stored referral.
		HomeActivity other = login("13800000003", "333333");
		// The home screen's notice comes from a request, so the test waits for it.
		waitUntil(() -> "你有新的推荐，请注意查收！".equals(text(other, R.id.home_vip)));
		ReferralActivity inbox = open(other, R.id.home_referral_layout, ReferralActivity.class);
		View received = row(referrals(inbox, 1), 1);
		assertEquals("王医生", text(received, R.id.tv_doc_name));
		assertEquals("李四", text(received, R.id.tv_patient_name));
		assertEquals("待用户处理", text(received, R.id.tv_style));
	}

	@Test
	public void referralToHospitalFromPatientDetails() {
		// The patient list is reached through the "more" tab, so that tab is selected first.
		HomeActivity home = moreTab(login("13800000001", "123456"));
		MyPatientActivity patients = open(home, R.id.more_my_patient_layout, MyPatientActivity.class);
		row(list(patients, R.id.my_patient_listview), 0).performClick();
		PatientDetailsActivity details = next(patients, PatientDetailsActivity.class);
		ActivityController<AddReferralActivity> add = live(details, R.id.pd_referral_to_hospital_layout,
				AddReferralActivity.class);
		ViewPager pager = (ViewPager) add.get().findViewById(R.id.add_referral_viewpager);
		// Opened from patient details, the form starts on page 1, the hospital page, and shows the
		// hospital marker.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, add.get().findViewById(R.id.referral_to_hospital_image).getVisibility());
		View form = page(add.get(), R.id.add_referral_viewpager, 1);
		// The patient from the details screen is already filled in, so no patient picker is needed
		// here.
		assertEquals("张三", text(form, R.id.add_send_name_text));

		// On page 1 the same layout id opens the hospital picker rather than the doctor picker.
		CooperativeHospitalActivity hospitals = away(add, form.findViewById(R.id.add_select_doctor_layout),
				CooperativeHospitalActivity.class).get();
		row(list(hospitals, R.id.cooperative_hospital_listview), 0).findViewById(R.id.hospital_select_text).performClick();
		back(add, hospitals);
		assertEquals("北京美丽医院", text(form, R.id.add_hospital_name_text));
		form.findViewById(R.id.add_insure_referral_btn).performClick();
		waitToast("转诊成功");
		waitUntil(() -> add.get().isFinishing());

		// The referral entry sits on the home tab, so that tab is selected again before the screen
		// is opened.
		ListView sent = referrals(open(homeTab(home), R.id.home_referral_layout, ReferralActivity.class), 0);
		// The new referral shows up as row 2 of the sent list.
		View mine = row(sent, 2);
		assertEquals("张三", text(mine, R.id.referral_send_name_text));
		assertEquals("北京美丽医院", text(mine, R.id.referral_to_name_text));
		workersEnded();
	}

	/** Without a patient neither referral is taken; with one picked, each is sent again. */
	@Test
	public void referralNeedsAPatient() {
		HomeActivity home = moreTab(login("13800000001", "123456"));
		CoopertiveDoctorActivity doctors = open(home, R.id.more_cooperative_doctor_layout, CoopertiveDoctorActivity.class);
		// This select link starts AddReferralActivity directly with the doctor; the list screen is
		// not paused, so the form is built from the recorded intent without away.
		row(list(doctors, R.id.cooperative_doctor_listview), 0).findViewById(R.id.doctor_select_text).performClick();
		ActivityController<AddReferralActivity> add = Robolectric.buildActivity(AddReferralActivity.class,
				shadowOf(doctors).getNextStartedActivity()).setup();
		View hospitalForm = page(add.get(), R.id.add_referral_viewpager, 1);
		// Sending from the hospital page with no patient picked must be refused at once.
		hospitalForm.findViewById(R.id.add_insure_referral_btn).performClick();
		waitToast("请选择患者");
		MyPatientActivity patients = away(add, hospitalForm.findViewById(R.id.add_select_patient_layout),
				MyPatientActivity.class).get();
		row(list(patients, R.id.my_patient_listview), 0).performClick();
		back(add, patients);
		hospitalForm.findViewById(R.id.add_insure_referral_btn).performClick();
		// With a patient but no hospital the hospital page still refuses to send.
		waitToast("请选择医院");

		// Page 0 is filled with the doctor who was picked from the partner list.
		View form = page(add.get(), R.id.add_referral_viewpager, 0);
		assertEquals("张医生", text(form, R.id.add_doctor_name_text));
		assertEquals("整形外科", text(form, R.id.add_doctor_good_at_text));
		form.findViewById(R.id.add_insure_referral_btn).performClick();
		waitToast("推荐失败");
		// The failure toast with the screen still open shows that this send was not taken; a
		// patient is then picked from this page's own layout.
		assertFalse(add.get().isFinishing());
		patients = away(add, form.findViewById(R.id.add_select_patient_layout), MyPatientActivity.class).get();
		row(list(patients, R.id.my_patient_listview), 0).performClick();
		back(add, patients);
		form.findViewById(R.id.add_insure_referral_btn).performClick();
		// The same button succeeds once a patient has been picked on this page.
		waitToast("推荐成功");
		waitUntil(() -> add.get().isFinishing());
		workersEnded();
	}

	/** The screen is left while both referrals are on their way: their late replies crash nothing. */
	@Test
	public void referralsLeftInFlight() throws Exception {
		// One latch holds back both replies until the screen is gone.
		CountDownLatch reply = new CountDownLatch(1);
		// Each matching request blocks a server thread in await until the latch opens, then gets a
		// success reply with an empty array.
		StubServer.Action late = r -> {
			reply.await();
			return StubServer.ok("推荐成功", new JSONArray());
		};
		server.on("push_doc", late);
		server.on("push_hos", late);
		assertNull(crashIn(() -> {
			HomeActivity home = moreTab(login("13800000001", "123456"));
			MyPatientActivity patients = open(home, R.id.more_my_patient_layout, MyPatientActivity.class);
			row(list(patients, R.id.my_patient_listview), 0).performClick();
			ActivityController<AddReferralActivity> add = live(next(patients, PatientDetailsActivity.class),
					R.id.pd_referral_to_hospital_layout, AddReferralActivity.class);
			// Both pages' send buttons are tapped, so that two requests are waiting at once.
			page(add.get(), R.id.add_referral_viewpager, 0).findViewById(R.id.add_insure_referral_btn).performClick();
			page(add.get(), R.id.add_referral_viewpager, 1).findViewById(R.id.add_insure_referral_btn).performClick();
			// The screen is destroyed before the latch opens, so both replies land on a destroyed
			// activity.
			add.pause().stop().destroy();
			// Opening the latch inside crashIn lets its workersEnded wait for the replies to be
			// handled and catch any crash they cause.
			reply.countDown();
		}));
	}

	/** An add reply without a status crashes neither picker: each tells it as a failure. */
	@Test
	public void addRepliesWithoutStatus() {
		// Both add endpoints answer with an empty object, with no status field.
		server.on("my_fri_doc_add", r -> new JSONObject());
		server.on("my_fri_hos_add", r -> new JSONObject());
		assertNull(crashIn(() -> {
			// Each picker is built on its own, with no starting intent and no host.
			ListView doctors = list(Robolectric.buildActivity(SelectDoctorActivity.class).setup().get(), R.id.listview);
			doctors.performItemClick(row(doctors, 0), 0, 0);
			ListView hospitals = list(Robolectric.buildActivity(SelectHospitalActivity.class).setup().get(),
					R.id.hospital_listview);
			hospitals.performItemClick(row(hospitals, 0), 0, 0);
			// The toast count is two once each picker has reported its reply.
			waitUntil(() -> ShadowToast.shownToastCount() == 2);
		}));
	}

	@Test
	public void partnerDoctorsAreFoundAddedAndDeleted() {
		HomeActivity home = moreTab(login("13800000001", "123456"));
		ActivityController<CoopertiveDoctorActivity> doctors = live(home, R.id.more_cooperative_doctor_layout,
				CoopertiveDoctorActivity.class);
		ListView list = list(doctors.get(), R.id.cooperative_doctor_listview);
		assertEquals("副主任医师", text(row(list, 0), R.id.doctor_intro_text));
		SelectDoctorActivity select = away(doctors, doctors.get().findViewById(R.id.cooperative_doctor_add_image),
				SelectDoctorActivity.class).get();
		ListView found = list(select, R.id.listview);
		// Waiting for row 3 makes sure the full list has loaded before the search filters it.
		row(found, 3);
		((EditText) select.findViewById(R.id.select_search_edit)).setText("赵");
		// Typing filters the list to the one matching doctor; the filter may run after a reply, so
		// the test polls.
		waitUntil(() -> found.getCount() == 1 && "赵医生".equals(text(row(found, 0), R.id.select_name_text)));
		found.performItemClick(row(found, 0), 0, 0);
		// The picker finishes on the tap itself, before the add request answers with its toast.
		assertTrue(select.isFinishing());
		waitToast("添加成功");
		// Restarting and resuming the list screen reloads it, and the new partner appears as row
		// 1.
		doctors.restart().resume();
		waitUntil(() -> list.getCount() == 2);
		assertEquals("赵医生", text(row(list, 1), R.id.doctor_name_text));

		row(list, 0).findViewById(R.id.doctor_cancel_cooperative_text).performClick();
		// The row goes away at once, before the server confirms the delete.
		assertEquals(1, list.getCount());
		waitToast("删除成功");
		// Pausing and resuming reloads the list from the server, which shows that the delete was
		// stored.
		doctors.pause().resume();
		waitUntil(() -> list.getCount() == 1 && "赵医生".equals(text(row(list, 0), R.id.doctor_name_text)));
		workersEnded();
	}

	@Test
	public void partnerHospitalsAreFoundAddedAndDeleted() {
		HomeActivity home = moreTab(login("13800000001", "123456"));
		ActivityController<CooperativeHospitalActivity> hospitals = live(home, R.id.more_cooperative_hospital_layout,
				CooperativeHospitalActivity.class);
		ListView list = list(hospitals.get(), R.id.cooperative_hospital_listview);
		assertEquals("北京市朝阳区建国路1号", text(row(list, 0), R.id.hospital_location_address_text));
		SelectHospitalActivity select = away(hospitals, hospitals.get().findViewById(R.id.cooperative_hospital_add_image),
				SelectHospitalActivity.class).get();
		ListView found = list(select, R.id.hospital_listview);
		// As with the doctors, the full list must load before the search is typed.
		row(found, 2);
		((EditText) select.findViewById(R.id.select_search_edit)).setText("深圳");
		waitUntil(() -> found.getCount() == 1 && "深圳康美医院".equals(text(row(found, 0), R.id.select_name_text)));
		assertEquals("皮肤科专科", text(row(found, 0), R.id.select_intro_text));
		found.performItemClick(row(found, 0), 0, 0);
		waitToast("添加成功");
		hospitals.restart().resume();
		waitUntil(() -> list.getCount() == 2);
		assertEquals("深圳康美医院", text(row(list, 1), R.id.hospital_name_text));

		row(list, 0).findViewById(R.id.hospital_cancel_cooperative_text).performClick();
		waitToast("删除成功");
		hospitals.pause().resume();
		waitUntil(() -> list.getCount() == 1 && "深圳康美医院".equals(text(row(list, 0), R.id.hospital_name_text)));

		// Opened from the menu, "select" starts a referral to that hospital.
		row(list, 0).findViewById(R.id.hospital_select_text).performClick();
		AddReferralActivity add = next(hospitals.get(), AddReferralActivity.class);
		// From this list, select opens the form on the hospital page with that hospital filled in.
		assertEquals(1, ((ViewPager) add.findViewById(R.id.add_referral_viewpager)).getCurrentItem());
		assertEquals("深圳康美医院", text(page(add, R.id.add_referral_viewpager, 1), R.id.add_hospital_name_text));
		workersEnded();
	}

	@Test
	public void reservationsAreAnsweredAndStaySo() {
		HomeActivity home = login("13800000001", "123456");
		ReservationActivity reservation = open(home, R.id.home_reservation_layout, ReservationActivity.class);
		ListView list = list(reservation, R.id.reservation_listview);
		View first = row(list, 0);
		assertEquals("张三", text(first, R.id.reservation_name_text));
		assertEquals("面部痤疮复诊", text(first, R.id.reservation_disease_history_text));
		// The expected text is formatted with the same pattern in the default time zone, so the
		// check holds in any zone; "00" is literal text, so the minutes always show as 00.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:00").format(new Date(1700211600000L)),
				text(first, R.id.reservation_time_text));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(1700000000000L)),
				text(first, R.id.reservation_addtime_text));
		// Row 1 is answered already, so it shows its status and needs no tap.
		assertEquals("已接受", text(row(list, 1), R.id.tv_style));
		first.findViewById(R.id.tv_agree).performClick();
		waitToast("已接受预约");
		row(list, 2).findViewById(R.id.tv_refuse).performClick();
		waitToast("已拒绝预约");
		workersEnded();

		ListView again = list(open(home, R.id.home_reservation_layout, ReservationActivity.class),
				R.id.reservation_listview);
		assertEquals("已接受", text(row(again, 0), R.id.tv_style));
		// Unlike referrals, an answered reservation hides its buttons with GONE, so they take up
		// no room.
		assertEquals(View.GONE, row(again, 0).findViewById(R.id.ll_ll).getVisibility());
		assertEquals("已拒绝", text(row(again, 2), R.id.tv_style));
	}

	/** An answer the server refuses (the row was answered elsewhere meanwhile) leaves the row to answer. */
	@Test
	public void refusedAnswersLeaveTheRowOpen() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		ListView received = referrals(open(home, R.id.home_referral_layout, ReferralActivity.class), 1);
		// The list is loaded before the server record changes, so the row still offers answers
		// based on the old status.
		row(received, 0);
		// Changing the stored record makes the next answer for this row meet a status the server
		// will not accept.
		server.find("referrals", "id", "1").put("status", "4");
		row(received, 0).findViewById(R.id.referral_agree_text).performClick();
		waitToast("该转诊不能处理");
		// Runs any UI work posted after the toast, so that the check sees the row's final state.
		ShadowLooper.idleMainLooper();
		assertEquals("用户接受", text(row(received, 0), R.id.tv_style));

		ListView list = list(open(home, R.id.home_reservation_layout, ReservationActivity.class),
				R.id.reservation_listview);
		row(list, 0);
		server.find("appointments", "id", "1").put("status", "2");
		row(list, 0).findViewById(R.id.tv_agree).performClick();
		waitToast("该预约已处理");
		ShadowLooper.idleMainLooper();
		// After the refusal the answer buttons stay visible, so the row can still be answered.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ll_ll).getVisibility());
	}
}
