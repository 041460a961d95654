// Stand-in for the app's backend server, which can't be had: see StubServer and the README.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The backend stand-in's actions for the app's referral screens: referrals between doctors and to
 * hospitals, partner doctors and hospitals, and patients' appointments. Tables: "referrals" (uid,
 * by_doc_id, to_doc_id or hos_id, status = the referral's r_style, "0" new), "doctor_friends"
 * (doc_id, be_doc_id), "hospital_friends" (doc_id, hos_id), "hospitals", "appointments" (doc_id,
 * uid, content, apptime, addtime, status = ap_style, "0" pending). Patients come from "patients".
 */
class ReferralActions {
	static void register(final StubServer s) {
		// ---- referrals ----
		s.on("my_recommend", r -> {
			JSONArray sent = s.filter("referrals", "by_doc_id", r.p("doc_id"));
			JSONArray toDoctors = new JSONArray(), toHospitals = new JSONArray();
			for (int i = 0; i < sent.length(); i++) {
				JSONObject ref = sent.getJSONObject(i);
				JSONObject row = patient(s, ref.optString("uid"));
				row.put("r_style", ref.getString("status")).put("r_addtime", ref.getString("addtime"));
				if (ref.has("hos_id")) {
					JSONObject hos = StubServer.orEmpty(s.find("hospitals", "id", ref.getString("hos_id")));
					toHospitals.put(row.put("hos_pic", hos.optString("picture")).put("hos_name", hos.optString("user")));
				} else {
					JSONObject doc = StubServer.orEmpty(s.find("doctors", "id", ref.getString("to_doc_id")));
					toDoctors.put(row.put("doc_pic", doc.optString("pic")).put("doc_name", doc.optString("user")));
				}
			}
			return StubServer.ok(new JSONArray().put(toDoctors).put(toHospitals));
		});
		s.on("my_to_recommend", r -> {
			JSONArray received = s.filter("referrals", "to_doc_id", r.p("doc_id"));
			JSONArray data = new JSONArray();
			for (int i = 0; i < received.length(); i++) {
				JSONObject ref = received.getJSONObject(i);
				JSONObject doc = StubServer.orEmpty(s.find("doctors", "id", ref.getString("by_doc_id")));
				data.put(patient(s, ref.optString("uid")).put("r_id", ref.getString("id"))
						.put("r_style", ref.getString("status")).put("r_addtime", ref.getString("addtime"))
						.put("doc_pic", doc.optString("pic")).put("doc_name", doc.optString("user")));
			}
			return StubServer.ok(data);
		});
		// The receiving doctor agrees ("3") or refuses ("4") once the patient has accepted ("1").
		s.on("push_pass_doc", r -> {
			JSONObject ref = s.find("referrals", "id", r.p("ps_id"));
			String style = r.p("style_id");
			if (ref == null || !ref.optString("to_doc_id").equals(r.p("doc_id"))) {
				return StubServer.fail("没有此转诊");
			}
			if (!"3".equals(style) && !"4".equals(style) || !"1".equals(ref.getString("status"))) {
				return StubServer.fail("该转诊不能处理");
			}
			synchronized (s) {
				ref.put("status", style);
			}
			return StubServer.ok("3".equals(style) ? "已接受转诊" : "已拒绝转诊", new JSONArray());
		});
		s.on("push_doc", r -> {
			if (s.find("patients", "id", r.p("uid")) == null) {
				return StubServer.fail("请选择患者");
			}
			if (s.find("doctors", "id", r.p("to_doc_id")) == null) {
				return StubServer.fail("请选择医生");
			}
			s.insert("referrals", referral(r.p("uid"), r.p("by_doc_id")).put("to_doc_id", r.p("to_doc_id")));
			return StubServer.ok("推荐成功", new JSONArray());
		});
		s.on("push_hos", r -> {
			if (s.find("patients", "id", r.p("uid")) == null) {
				return StubServer.fail("请选择患者");
			}
			if (s.find("hospitals", "id", r.p("hos_id")) == null) {
				return StubServer.fail("请选择医院");
			}
			s.insert("referrals", referral(r.p("uid"), r.p("doc_id")).put("hos_id", r.p("hos_id")));
			return StubServer.ok("转诊成功", new JSONArray());
		});

		// ---- partner doctors ----
		s.on("my_fri_doc", r -> {
			JSONArray links = s.filter("doctor_friends", "doc_id", r.p("doc_id"));
			JSONArray data = new JSONArray();
			for (int i = 0; i < links.length(); i++) {
				JSONObject doc = s.find("doctors", "id", links.getJSONObject(i).getString("be_doc_id"));
				if (doc != null) {
					data.put(new JSONObject().put("dfd_id", links.getJSONObject(i).getString("id"))
							.put("doc_id", doc.getString("id")).put("pic", doc.optString("pic"))
							.put("user", doc.optString("user")).put("description", doc.optString("description"))
							.put("hos_id", doc.optString("hos_id")).put("begoodat", doc.optString("begoodat"))
							.put("hospital", doc.optString("hospital")).put("position", doc.optString("position")));
				}
			}
			return StubServer.ok(data);
		});
		s.on("my_fri_doc_del", r -> s.remove("doctor_friends", "id", r.p("id")) > 0
				? StubServer.ok("删除成功", new JSONArray()) : StubServer.fail("没有此合作医生"));
		s.on("doctor_list", r -> {
			JSONArray doctors = s.table("doctors"), data = new JSONArray();
			for (int i = 0; i < doctors.length(); i++) {
				JSONObject doc = doctors.getJSONObject(i);
				if (doc.optString("user").contains(StubServer.text(r.p("name")))) {
					data.put(new JSONObject().put("id", doc.getString("id")).put("pic", doc.optString("pic"))
							.put("user", doc.optString("user")).put("hospital", doc.optString("hospital"))
							.put("phone", doc.optString("phone")));
				}
			}
			return StubServer.ok(data);
		});
		s.on("my_fri_doc_add", r -> {
			String doc = r.p("doc_id"), other = r.p("be_doc_id");
			if (s.find("doctors", "id", other) == null || other.equals(doc)) {
				return StubServer.fail("不能添加此医生");
			}
			if (linked(s, "doctor_friends", doc, "be_doc_id", other)) {
				return StubServer.fail("已经是合作医生");
			}
			return StubServer.ok("添加成功", new JSONArray().put(s.insert("doctor_friends",
					new JSONObject().put("doc_id", doc).put("be_doc_id", other))));
		});

		// ---- partner hospitals ----
		s.on("my_fri_hos", r -> {
			JSONArray links = s.filter("hospital_friends", "doc_id", r.p("doc_id"));
			JSONArray data = new JSONArray();
			for (int i = 0; i < links.length(); i++) {
				JSONObject hos = s.find("hospitals", "id", links.getJSONObject(i).getString("hos_id"));
				if (hos != null) {
					data.put(new JSONObject(hos.toString()).put("dfh_id", links.getJSONObject(i).getString("id")));
				}
			}
			return StubServer.ok(data);
		});
		s.on("my_fri_hos_del", r -> s.remove("hospital_friends", "id", r.p("id")) > 0
				? StubServer.ok("删除成功", new JSONArray()) : StubServer.fail("没有此合作医院"));
		s.on("hospital_list", r -> {
			JSONArray hospitals = s.table("hospitals"), data = new JSONArray();
			for (int i = 0; i < hospitals.length(); i++) {
				JSONObject hos = hospitals.getJSONObject(i);
				if (hos.optString("user").contains(StubServer.text(r.p("name")))) {
					data.put(new JSONObject().put("id", hos.getString("id")).put("picture", hos.optString("picture"))
							.put("user", hos.optString("user")).put("discription", hos.optString("discription"))
							.put("address", hos.optString("address")));
				}
			}
			return StubServer.ok(data);
		});
		s.on("my_fri_hos_add", r -> {
			String doc = r.p("doc_id"), hos = r.p("hos_id");
			if (s.find("hospitals", "id", hos) == null) {
				return StubServer.fail("没有此医院");
			}
			if (linked(s, "hospital_friends", doc, "hos_id", hos)) {
				return StubServer.fail("已经是合作医院");
			}
			s.insert("hospital_friends", new JSONObject().put("doc_id", doc).put("hos_id", hos));
			return StubServer.ok("添加成功", new JSONArray());
		});

		// ---- appointments ----
		s.on("my_appointment", r -> {
			JSONArray rows = s.filter("appointments", "doc_id", r.p("doc_id"));
			JSONArray data = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject ap = rows.getJSONObject(i);
				data.put(patient(s, ap.optString("uid")).put("ap_id", ap.getString("id"))
						.put("ap_content", ap.optString("content")).put("ap_apptime", ap.getString("apptime"))
						.put("ap_addtime", ap.getString("addtime")).put("ap_style", ap.getString("status")));
			}
			return StubServer.ok(data);
		});
		s.on("my_appointment_pass", r -> answer(s, r.p("ap_id"), "1", "已接受预约"));
		s.on("my_appointment_not_pass", r -> answer(s, r.p("ap_id"), "2", "已拒绝预约"));
	}

	/** A new referral of the patient by the doctor, waiting for the patient ("0"). */
	private static JSONObject referral(String uid, String byDoc) throws Exception {
		return new JSONObject().put("uid", uid).put("by_doc_id", byDoc).put("status", "0")
				.put("addtime", StubServer.now());
	}

	/** The patient's pic, user, sex and age as a new row ("" for a patient not stored). */
	private static JSONObject patient(StubServer s, String uid) throws Exception {
		JSONObject p = StubServer.orEmpty(s.find("patients", "id", uid));
		return new JSONObject().put("pic", p.optString("pic")).put("user", p.optString("user"))
				.put("sex", p.optString("sex")).put("age", p.optString("age"));
	}

	/** Whether the doctor already has a link row whose key holds this value. */
	private static boolean linked(StubServer s, String table, String doc, String key, String value)
			throws Exception {
		JSONArray links = s.filter(table, "doc_id", doc);
		for (int i = 0; i < links.length(); i++) {
			if (links.getJSONObject(i).optString(key).equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** Accepts or refuses a pending appointment. */
	private static JSONObject answer(StubServer s, String apId, String status, String message)
			throws Exception {
		JSONObject ap = s.find("appointments", "id", apId);
		if (ap == null || !"0".equals(ap.getString("status"))) {
			return StubServer.fail("该预约已处理");
		}
		synchronized (s) {
			ap.put("status", status);
		}
		return StubServer.ok(message, new JSONArray());
	}
}
