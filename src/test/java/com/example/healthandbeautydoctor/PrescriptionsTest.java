/*
 * Exercises the prescription list, its detail, the add-prescription form with its three item
 * pickers, and the delivery and refund screen through Robolectric, against the server kept by the
 * inherited ServerTestCase. Each test logs in or builds an activity directly, clicks views, waits
 * for background loads with waitUntil, and then asserts on list rows, toasts or the server's
 * tables. The form starts pickers for a result. picker() stores the started intent in the request
 * field, and done() hands the picker's result back to the form under that same intent, so each
 * done call must follow its own picker call. Rows are found by the text of one view among the
 * list's drawn children.
 */
package com.example.healthandbeautydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.example.healthandbeautydoctor.activity.AddPrescriptionActivity;
import com.example.healthandbeautydoctor.activity.DoctorCertificationActivity;
import com.example.healthandbeautydoctor.activity.HomeActivity;
import com.example.healthandbeautydoctor.activity.MailMedicinalListActivity;
import com.example.healthandbeautydoctor.activity.MethodMedicinalListActivity;
import com.example.healthandbeautydoctor.activity.MyPatientActivity;
import com.example.healthandbeautydoctor.activity.OnlineMedicinalListActivity;
import com.example.healthandbeautydoctor.activity.PatientDetailsActivity;
import com.example.healthandbeautydoctor.activity.PrescriptionItemActivity;
import com.example.healthandbeautydoctor.activity.PrescriptionListActivity;
import com.example.healthandbeautydoctor.activity.SendMecialActivity;
import com.example.healthandbeautydoctor.common.DomainName;

/** Prescriptions: the list and its detail, a new prescription with its pickers, deliveries and refunds. */
public class PrescriptionsTest extends ServerTestCase {
	@Test
	public void listShowsThePrescriptionsAndARowOpensItsDetail() throws Exception {
		// Logs in as the seeded doctor and returns once the list's adapter is set.
		PrescriptionListActivity list = openList("13800000001", "123456");
		ListView rows = (ListView) list.findViewById(R.id.lv_prescription);
		// Finds the seeded patient's row by the name shown in tv_prescription_name; its 发货 view
		// must be visible for the delivery tests below.
		View row = row(rows, R.id.tv_prescription_name, patient("user"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_fahuo).getVisibility());

		// openDetail clicks the row and waits until the patient name is filled, so the reads below
		// see loaded data and not empty views.
		PrescriptionItemActivity detail = openDetail(list, rows, row);
		assertEquals(patient("phone"), text(detail, R.id.prescription_user_phone_text));
		assertEquals("早晚各一次，忌辛辣", text(detail, R.id.prescription_doctor_orders_text));
		assertEquals(View.GONE, detail.findViewById(R.id.ll_yao).getVisibility());
		// The seeded mailed drug has a count of 1, which the detail shows with a "× " prefix.
		assertEquals("× 1", text(row((ListView) detail.findViewById(R.id.lv_medicinal_you), R.id.name_medicinal, "阿达帕林凝胶"), R.id.et_number));
		assertEquals(View.GONE, detail.findViewById(R.id.ll_method).getVisibility());
	}

	@Test
	public void newPrescriptionWithThreePickersShowsInTheListAndItsDetail() throws Exception {
		PrescriptionListActivity list = openList("13800000001", "123456");
		AddPrescriptionActivity form = openForm(list);
		// Name and phone are the two required text fields, as submitChecksTheFormThenThePatient
		// shows. The order text typed next is checked later on the detail.
		type(form, R.id.ap_patient_name_edit, patient("user"));
		type(form, R.id.ap_patient_phone_edit, patient("phone"));
		type(form, R.id.ap_prescription_talk_edit, "一周后复诊");

		// Starts the on-site picker from the form row and returns it once its catalogue is loaded.
		Activity scene = picker(form, R.id.ll_prescription_scene, OnlineMedicinalListActivity.class, R.id.lv_medicinal);
		type(scene, R.id.select_search_edit_online, "积雪");
		ListView found = (ListView) scene.findViewById(R.id.lv_medicinal);
		// The search runs in the background; waiting for exactly one drawn row proves that "积雪"
		// narrowed the catalogue before the row is ticked.
		waitUntil(() -> found.getChildCount() == 1);
		// tick returns the ticked row, so the dosage and count go into the same row's fields.
		View drug = tick(scene, R.id.lv_medicinal, R.id.name_medicinal, "积雪苷霜", R.id.ck_medicinal);
		type(drug, R.id.et_dosage, "每日两次");
		type(drug, R.id.et_number, "2");
		done(form, scene, R.id.ll_medicinal_finish);
		// The mailed drug gets no count typed, and the detail below shows it as "× 1".
		Activity mail = picker(form, R.id.ll_prescription_mail, MailMedicinalListActivity.class, R.id.lv_medicinal_mail);
		tick(mail, R.id.lv_medicinal_mail, R.id.name_medicinal, "维生素C片", R.id.ck_medicinal);
		done(form, mail, R.id.ll_medicinal_finish_mail);
		Activity method = picker(form, R.id.ll_prescription_method, MethodMedicinalListActivity.class, R.id.lv_medicinal_method);
		// The method picker uses its own view ids for the name, box and count fields.
		type(tick(method, R.id.lv_medicinal_method, R.id.name_medicinal_method, "光子嫩肤", R.id.ck_medicinal_method), R.id.et_number_method, "3");
		done(form, method, R.id.ll_medicinal_finish_method);
		// The form's lv_online lists the on-site picks, carrying the count typed in the picker.
		assertEquals("× 2", text(row((ListView) form.findViewById(R.id.lv_online), R.id.name_medicinal, "积雪苷霜"), R.id.et_number));

		form.findViewById(R.id.btn_create_prescription_end).performClick();
		// The form finishes only after the server accepts the prescription, so the toast is read
		// once the form is finishing.
		waitUntil(() -> form.isFinishing());
		assertEquals("开处方成功", ShadowToast.getTextOfLatestToast());
		// After success the form starts the list again instead of returning to the old instance.
		PrescriptionListActivity after = next(form, PrescriptionListActivity.class);
		ListView rows = (ListView) after.findViewById(R.id.lv_prescription);
		// Two rows means the seeded prescription plus the new one. openDetail then takes child 0,
		// which the test expects to be the new one.
		waitUntil(() -> rows.getChildCount() == 2);
		PrescriptionItemActivity detail = openDetail(after, rows, rows.getChildAt(0));
		assertEquals("一周后复诊", text(detail, R.id.prescription_doctor_orders_text));
		View onSite = row((ListView) detail.findViewById(R.id.lv_medicinal_drug), R.id.name_medicinal, "积雪苷霜");
		// The detail prefixes the typed dosage with "用量：".
		assertEquals("用量：每日两次", text(onSite, R.id.et_dosage));
		assertEquals("× 2", text(onSite, R.id.et_number));
		View mailed = row((ListView) detail.findViewById(R.id.lv_medicinal_you), R.id.name_medicinal, "维生素C片");
		// No dosage was typed for the mailed drug, and its dosage view is empty, not prefixed.
		assertEquals("", text(mailed, R.id.et_dosage));
		assertEquals("× 1", text(mailed, R.id.et_number));
		// Treatments are shown with a separate row layout, so their name, count and price use the
		// *_item ids.
		View treatment = row((ListView) detail.findViewById(R.id.lv_method), R.id.name_medicinal_item, "光子嫩肤");
		assertEquals("× 3", text(treatment, R.id.et_number_item));
		assertEquals("￥ 680", text(treatment, R.id.et_price_item));
	}

	/** A row's 发货 opens the patient's orders: one waiting is shipped, a refund request approved. */
	@Test
	public void deliveryShipsAnOrderAndRefundTabApprovesARequest() throws Exception {
		PrescriptionListActivity list = openList("13800000001", "123456");
		View row = row((ListView) list.findViewById(R.id.lv_prescription), R.id.tv_prescription_name, patient("user"));
		// 发货 on a list row opens the delivery screen for that row's patient.
		row.findViewById(R.id.tv_fahuo).performClick();
		SendMecialActivity send = next(list, SendMecialActivity.class);
		// loaded waits until the order list has at least one entry.
		ListView orders = loaded(send, R.id.lv_send);
		assertEquals(2, orders.getAdapter().getCount());
		// A finished order shows no action. Only the 待发货 order below is shipped.
		assertEquals("已完成", text(row(orders, R.id.send_id, "订单编号：DL20231101002"), R.id.isfahuo));
		View order = row(orders, R.id.send_id, "订单编号：DL20231115001");
		assertEquals("待发货", text(order, R.id.isfahuo));
		order.findViewById(R.id.tv_f).performClick();
		// Shipping is a server call, so the test waits for its toast before checking the row.
		waitUntil(() -> "发货成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("等待病人收货", text(order, R.id.isfahuo));
		// After shipping, the row changes status in place and hides its ship button.
		assertEquals(View.GONE, order.findViewById(R.id.tv_f).getVisibility());
		// Redrawing the row from the adapter without a recycled view shows that the adapter's data
		// changed, not only the drawn view.
		assertEquals("等待病人收货", text(drawnAgain(order), R.id.isfahuo));
		row.findViewById(R.id.tv_fahuo).performClick();
		// Opening the screen again loads the orders anew, so the new status must come from the
		// server.
		ListView again = loaded(next(list, SendMecialActivity.class), R.id.lv_send);
		assertEquals("等待病人收货", text(row(again, R.id.send_id, "订单编号：DL20231115001"), R.id.isfahuo));

		// rb_tui switches the same screen to the refund list. The send object is still the first
		// delivery screen opened.
		send.findViewById(R.id.rb_tui).performClick();
		ListView refunds = loaded(send, R.id.lv_refund);
		assertEquals("退货已成功", text(row(refunds, R.id.send_id, "订单编号：DL20231010005"), R.id.isfahuo));
		View refund = row(refunds, R.id.send_id, "订单编号：DL20231020004");
		assertEquals("等待审核", text(refund, R.id.isfahuo));
		// A request awaiting review offers 同意退货 on the same tf view that ships orders.
		assertEquals("同意退货", text(refund, R.id.tv_f));
		refund.findViewById(R.id.tv_f).performClick();
		waitUntil(() -> "确认退货成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已同意退货，等待后台审核", text(refund, R.id.isfahuo));
	}

	// ---- the rules these rest on ----

	/** Name, phone and one picked item are required; then the server must know the patient, and after its refusal the form can be sent again. */
	@Test
	public void submitChecksTheFormThenThePatient() throws Exception {
		AddPrescriptionActivity form = openForm(openList("13800000001", "123456"));
		View submit = form.findViewById(R.id.btn_create_prescription_end);
		submit.performClick();
		// The checks run before any request and in a fixed order: name, then phone, then at least
		// one item. So each toast can be read right after the click.
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.ap_patient_name_edit, "陈七");
		submit.performClick();
		assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.ap_patient_phone_edit, "13900000000");
		submit.performClick();
		assertEquals("至少选择一种药品或者治疗方法", ShadowToast.getTextOfLatestToast());

		Activity method = picker(form, R.id.ll_prescription_method, MethodMedicinalListActivity.class, R.id.lv_medicinal_method);
		tick(method, R.id.lv_medicinal_method, R.id.name_medicinal_method, "水光针", R.id.ck_medicinal_method);
		done(form, method, R.id.ll_medicinal_finish_method);
		submit.performClick();
		// With a name and phone the server doesn't know, the server refuses and the form stays
		// open.
		waitUntil(() -> "没有找到该患者".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		type(form, R.id.ap_patient_name_edit, patient("user"));
		type(form, R.id.ap_patient_phone_edit, patient("phone"));
		// An unreachable base makes the request itself fail. The failure toast must leave the form
		// usable.
		DomainName.domainName = UNREACHABLE;
		submit.performClick();
		waitToast("开处方失败");
		// With the real base restored, the same form, with the same picks, submits successfully.
		DomainName.domainName = server.base();
		submit.performClick();
		waitUntil(() -> form.isFinishing());
		assertEquals("开处方成功", ShadowToast.getTextOfLatestToast());
		workersEnded();
	}

	/** Out of reach of the catalogue, a picker's search box and 完成 leave it open. */
	@Test
	public void pickersWithoutTheirListStayOpen() {
		// Set before building, so the pickers' catalogue loads cannot reach the server.
		DomainName.domainName = UNREACHABLE;
		Activity scene = Robolectric.buildActivity(OnlineMedicinalListActivity.class).setup().get();
		type(scene, R.id.select_search_edit_online, "积雪");
		// With no catalogue loaded, 完成 doesn't finish the picker.
		scene.findViewById(R.id.ll_medicinal_finish).performClick();
		assertFalse(scene.isFinishing());
		Activity mail = Robolectric.buildActivity(MailMedicinalListActivity.class).setup().get();
		mail.findViewById(R.id.ll_medicinal_finish_mail).performClick();
		assertFalse(mail.isFinishing());
	}

	/**
	 * A row drawn again (scrolled back into view) is ticked as the picks hold it, whether picked now
	 * or before; a drug picked from a search is dropped by unticking it in the whole list.
	 */
	@Test
	public void pickerRowsDrawnAgainShowThePicks() throws Exception {
		AddPrescriptionActivity form = openForm(openList("13800000001", "123456"));
		Activity method = picker(form, R.id.ll_prescription_method, MethodMedicinalListActivity.class, R.id.lv_medicinal_method);
		// ticked redraws the row through the adapter, so it checks the pick is held in the data,
		// not only the checkbox.
		assertTrue(ticked(tick(method, R.id.lv_medicinal_method, R.id.name_medicinal_method, "光子嫩肤", R.id.ck_medicinal_method), R.id.ck_medicinal_method));
		done(form, method, R.id.ll_medicinal_finish_method);
		// The picker reopened from the form receives the earlier picks. Tapping the same box again
		// unticks it, and the redrawn row shows that.
		Activity again = picker(form, R.id.ll_prescription_method, MethodMedicinalListActivity.class, R.id.lv_medicinal_method);
		assertFalse(ticked(tick(again, R.id.lv_medicinal_method, R.id.name_medicinal_method, "光子嫩肤", R.id.ck_medicinal_method), R.id.ck_medicinal_method));

		Activity scene = picker(form, R.id.ll_prescription_scene, OnlineMedicinalListActivity.class, R.id.lv_medicinal);
		type(scene, R.id.select_search_edit_online, "积雪");
		ListView found = (ListView) scene.findViewById(R.id.lv_medicinal);
		waitUntil(() -> found.getChildCount() == 1);
		// A pick made in the filtered list must be held the same way as one made in the full list.
		assertTrue(ticked(tick(scene, R.id.lv_medicinal, R.id.name_medicinal, "积雪苷霜", R.id.ck_medicinal), R.id.ck_medicinal));
		done(form, scene, R.id.ll_medicinal_finish);
		Activity all = picker(form, R.id.ll_prescription_scene, OnlineMedicinalListActivity.class, R.id.lv_medicinal);
		// In the full, unfiltered list the earlier search pick shows as ticked, so one tap unticks
		// it.
		assertFalse(ticked(tick(all, R.id.lv_medicinal, R.id.name_medicinal, "积雪苷霜", R.id.ck_medicinal), R.id.ck_medicinal));
		done(form, all, R.id.ll_medicinal_finish);
		// After the untick, the form's on-site list is empty.
		assertEquals(0, ((ListView) form.findViewById(R.id.lv_online)).getAdapter().getCount());
	}

	/** A prescription that is no longer on the server opens an empty detail. */
	@Test
	public void gonePrescriptionOpensEmpty() {
		// rec_id 999 names no prescription on the server.
		PrescriptionItemActivity detail = Robolectric.buildActivity(PrescriptionItemActivity.class,
				new Intent().putExtra("rec_id", "999")).setup().get();
		workersEnded();
		// Runs anything the finished background work posted to the main thread, so the empty name
		// is read after the load has been handled.
		ShadowLooper.idleMainLooper();
		assertEquals("", text(detail, R.id.prescription_user_name_text));
	}

	/** Recreated (as on rotation), the delivery screen has one page of each kind, and its tabs switch them. */
	@Test
	public void deliveryScreenRecreatedKeepsOnePageEach() {
		// The delivery screen takes the patient id from the patientId extra.
		ActivityController<SendMecialActivity> send = Robolectric.buildActivity(SendMecialActivity.class,
				new Intent().putExtra("patientId", "1")).setup();
		// Recreating the activity, as on rotation, must not add a second set of pages.
		send.recreate();
		send.get().findViewById(R.id.rb_tui).performClick();
		ShadowLooper.idleMainLooper();
		ViewGroup frame = (ViewGroup) send.get().findViewById(R.id.frame_layout_send);
		// Two children means one orders page and one refund page. After the refund tab is clicked,
		// only the second is visible.
		assertEquals(2, frame.getChildCount());
		assertEquals(View.GONE, frame.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, frame.getChildAt(1).getVisibility());
	}

	/**
	 * A picker reopened from the form shows the earlier picks; unticking drops one. The on-site
	 * list goes out as prodlist_dl and an untyped dosage as the text "null".
	 */
	@Test
	public void picksComeBackToThePickerAndAreSentAsTyped() throws Exception {
		AddPrescriptionActivity form = openForm(openList("13800000001", "123456"));
		type(form, R.id.ap_patient_name_edit, patient("user"));
		type(form, R.id.ap_patient_phone_edit, patient("phone"));
		Activity scene = picker(form, R.id.ll_prescription_scene, OnlineMedicinalListActivity.class, R.id.lv_medicinal);
		tick(scene, R.id.lv_medicinal, R.id.name_medicinal, "维生素C片", R.id.ck_medicinal);
		// The second drug's count is 4. 维生素C片 keeps its default count.
		type(tick(scene, R.id.lv_medicinal, R.id.name_medicinal, "阿达帕林凝胶", R.id.ck_medicinal), R.id.et_number, "4");
		done(form, scene, R.id.ll_medicinal_finish);

		Activity again = picker(form, R.id.ll_prescription_scene, OnlineMedicinalListActivity.class, R.id.lv_medicinal);
		// The reopened picker shows the kept pick ticked and with the count typed before.
		View kept = row((ListView) again.findViewById(R.id.lv_medicinal), R.id.name_medicinal, "阿达帕林凝胶");
		assertTrue(((CheckBox) kept.findViewById(R.id.ck_medicinal)).isChecked());
		assertEquals("4", text(kept, R.id.et_number));
		View dropped = row((ListView) again.findViewById(R.id.lv_medicinal), R.id.name_medicinal, "维生素C片");
		// Clicking the box unticks 维生素C片, so only one on-site drug is returned to the form.
		dropped.findViewById(R.id.ck_medicinal).performClick();
		done(form, again, R.id.ll_medicinal_finish);
		assertEquals(1, ((ListView) form.findViewById(R.id.lv_online)).getAdapter().getCount());

		form.findViewById(R.id.btn_create_prescription_end).performClick();
		waitUntil(() -> form.isFinishing());
		JSONArray recipes = server.table("recipes");
		// The newest recipe is the last entry of the server's table, and its drug array holds what
		// the form sent.
		JSONArray drugs = recipes.getJSONObject(recipes.length() - 1).getJSONArray("drug");
		assertEquals(1, drugs.length());
		JSONObject sent = drugs.getJSONObject(0);
		// The five sent fields, joined with spaces, read product 2, isonline 0, count 4, price 58,
		// and "null" for the dosage that was never typed.
		assertEquals("2 0 4 58 null", sent.getString("prod_id") + " " + sent.getString("isonline") + " "
				+ sent.getString("num") + " " + sent.getString("price") + " " + sent.getString("yongliang"));
	}

	/** The other ways in: the home's 电子处方, the patient's page (the form comes filled), and an uncertified doctor's add. */
	@Test
	public void otherWaysIntoTheListAndTheForm() throws Exception {
		HomeActivity home = login("13800000001", "123456");
		// The home sets ECApplication.isshow in the background. "1" is what the form route below
		// waits for.
		waitUntil(() -> "1".equals(ECApplication.isshow));
		// 电子处方 on the home opens the same list that the 更多 tab opens.
		home.findViewById(R.id.home_medical_layout).performClick();
		next(home, PrescriptionListActivity.class);
		moreTab(home);
		home.findViewById(R.id.more_my_patient_layout).performClick();
		MyPatientActivity patients = next(home, MyPatientActivity.class);
		row((ListView) patients.findViewById(R.id.my_patient_listview), R.id.patient_name_text, patient("user")).performClick();
		PatientDetailsActivity details = next(patients, PatientDetailsActivity.class);
		details.findViewById(R.id.pd_open_prescription_layout).performClick();
		AddPrescriptionActivity form = next(details, AddPrescriptionActivity.class);
		// The form opened from a patient's page comes filled with that patient's name, phone and
		// address, and has the male radio button checked.
		assertEquals(patient("user"), text(form, R.id.ap_patient_name_edit));
		assertEquals(patient("phone"), text(form, R.id.ap_patient_phone_edit));
		assertEquals(patient("address"), text(form, R.id.ap_patient_address_edit));
		assertTrue(((RadioButton) form.findViewById(R.id.ap_nan_radioButton)).isChecked());

		// The second seeded doctor is not certified, so the list's add button leads to
		// certification instead of the form.
		PrescriptionListActivity list = openList("13800000002", "654321");
		list.findViewById(R.id.add_prescription).performClick();
		next(list, DoctorCertificationActivity.class);
	}

	/** An order shipped or a request settled meanwhile elsewhere is refused, and the row stays as it was. */
	@Test
	public void staleOrderAndRequestAreRefused() throws Exception {
		PrescriptionListActivity list = openList("13800000001", "123456");
		row((ListView) list.findViewById(R.id.lv_prescription), R.id.tv_prescription_name, patient("user"))
				.findViewById(R.id.tv_fahuo).performClick();
		SendMecialActivity send = next(list, SendMecialActivity.class);
		View order = row(loaded(send, R.id.lv_send), R.id.send_id, "订单编号：DL20231115001");
		// Marking the order as shipped on the server, after the screen has loaded it, makes the
		// ship request stale.
		server.find("delivery_orders", "op_id", "1").put("opstyle", "1");
		order.findViewById(R.id.tv_f).performClick();
		waitUntil(() -> "发货失败".equals(ShadowToast.getTextOfLatestToast()));
		// A refused shipment leaves the button visible, so the row is unchanged.
		assertEquals(View.VISIBLE, order.findViewById(R.id.tv_f).getVisibility());

		send.findViewById(R.id.rb_tui).performClick();
		View refund = row(loaded(send, R.id.lv_refund), R.id.send_id, "订单编号：DL20231020004");
		// Settling the refund on the server first makes the approval stale. The row keeps 等待审核.
		server.find("refunds", "id", "1").put("style", "3");
		refund.findViewById(R.id.tv_f).performClick();
		waitUntil(() -> "确认退货失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("等待审核", text(refund, R.id.isfahuo));
	}

	// ---- helpers ----

	private Intent request;

	/** Logs in and opens 处方管理 from the 更多 tab; waits for the list. */
	private PrescriptionListActivity openList(String phone, String password) {
		// Each call logs in again, so a test can switch doctors by opening another list.
		HomeActivity home = login(phone, password);
		moreTab(home);
		home.findViewById(R.id.more_prescription_management_layout).performClick();
		PrescriptionListActivity list = next(home, PrescriptionListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.lv_prescription);
		// Waits only for the adapter to be set, not for rows; callers that read rows use row(),
		// which waits for children.
		waitUntil(() -> rows.getAdapter() != null);
		return list;
	}

	/** The list's add button, once the home has told the app that the doctor is certified. */
	private AddPrescriptionActivity openForm(PrescriptionListActivity list) {
		// The add button checks certification through isshow, so clicking before the home has set
		// it could take the wrong route.
		waitUntil(() -> "1".equals(ECApplication.isshow));
		list.findViewById(R.id.add_prescription).performClick();
		return next(list, AddPrescriptionActivity.class);
	}

	private PrescriptionItemActivity openDetail(Activity list, ListView rows, View row) {
		// Clicks through the ListView with the row's own position, so the list's item click
		// handler opens the detail.
		rows.performItemClick(row, rows.getPositionForView(row), 0);
		PrescriptionItemActivity detail = next(list, PrescriptionItemActivity.class);
		// The detail loads in the background. A non-empty patient name marks the load as done.
		waitUntil(() -> !text(detail, R.id.prescription_user_name_text).isEmpty());
		return detail;
	}

	/** Opens a picker from the form's row and waits for its list. */
	private Activity picker(Activity form, int opener, Class<? extends Activity> type, int list) {
		form.findViewById(opener).performClick();
		// Checks that the form started the picker class expected for that row, with a result
		// requested.
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		// Kept so done() can return the result under the intent that started the picker.
		request = started.intent;
		// The picker is built from the started intent, so any extras the form put in it, such as
		// earlier picks, reach it.
		Activity picker = Robolectric.buildActivity(type, started.intent).setup().get();
		loaded(picker, list);
		return picker;
	}

	/** Taps the picker's 完成 and hands its result back to the form. */
	private void done(Activity form, Activity picker, int finish) {
		picker.findViewById(finish).performClick();
		// 完成 must finish the picker, or no result is handed back.
		assertTrue(picker.isFinishing());
		// Passes the picker's result code and intent to the form as if the picker had returned.
		shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private View tick(Activity picker, int list, int name, String text, int box) {
		View row = row((ListView) picker.findViewById(list), name, text);
		// Clicks the checkbox itself, not the row, and returns the row so callers can type into it
		// or check it.
		row.findViewById(box).performClick();
		return row;
	}

	/** The row as its list draws it again when it scrolls back into view. */
	private static View drawnAgain(View row) {
		ListView list = (ListView) row.getParent();
		// Passing null as the recycled view makes the adapter build a fresh row from its data.
		return list.getAdapter().getView(list.getPositionForView(row), null, list);
	}

	private static boolean ticked(View row, int box) {
		// The redrawn box shows the adapter's pick state for that row.
		return ((CheckBox) drawnAgain(row).findViewById(box)).isChecked();
	}

	private ListView loaded(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		// Requires a non-null adapter with at least one entry, so an empty list never satisfies
		// the wait.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** The row the list shows whose text view holds the text. */
	private static View row(ListView list, int id, String text) {
		// Waits until at least one row is drawn, since lists fill after their background load.
		waitUntil(() -> list.getChildCount() > 0);
		// Only the drawn children are searched, so a row scrolled out of view isn't found.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text.equals(text(list.getChildAt(i), id))) {
				return list.getChildAt(i);
			}
		}
		// fail throws, so the null return after it is never reached.
		fail("no row " + text);
		return null;
	}

	/** A field of the seeded patient 1 (the patients' table belongs to the patient actions). */
	private String patient(String key) throws Exception {
		// Reads the field from the server's seeded patient with id 1, so the tests follow the seed
		// data instead of literal values.
		return server.find("patients", "id", "1").getString(key);
	}
}
