// Stand-in for the app's backend server, which can't be had: see StubServer and the README.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The backend stand-in's actions for the app's patient screens: patients ("patients", the users'
 * accounts) and the doctors' lists of them ("my_patients": doc_id, uid), medical records
 * ("cases": doc_id, uid, what the form sent), treatment records ("treatments": uid, content,
 * hospital, addtime, pic1), and patients' questions ("questions": uid, doc_id, "" for the open
 * pool, content, addtime, hits, status "0" unanswered) with their replies ("question_replies").
 */
class PatientActions {
	/** The keys of a patient row, in the order the patient list reads them. */
	private static final String[] PATIENT_KEYS = { "id", "user", "pass", "email", "gid", "money", "pic",
			"regtime", "token", "tokentime", "status", "name", "age", "sex", "phone", "address", "nickname",
			"region", "personalizedsignature", "isonline", "position_x", "position_y", "u_mark", "openid",
			"hx_login" };

	static void register(final StubServer s) {
		// ---- patients ----
		s.on("my_patient", r -> {
			JSONArray links = s.filter("my_patients", "doc_id", r.p("doc_id")), data = new JSONArray();
			for (int i = 0; i < links.length(); i++) {
				JSONObject patient = s.find("patients", "id", links.getJSONObject(i).getString("uid"));
				if (patient != null) {
					data.put(new JSONObject(patient.toString()).put("dp_id", links.getJSONObject(i).getString("id")));
				}
			}
			return StubServer.ok(data);
		});
		s.on("my_patient_del", r -> {
			JSONObject link = link(s, r.p("doc_id"), r.p("uid"));
			if (link == null) {
				return StubServer.fail("没有此患者");
			}
			s.remove("my_patients", "id", link.getString("id"));
			return StubServer.ok("删除成功", new JSONArray());
		});
		s.on("my_patient_add", r -> {
			if (s.find("patients", "id", r.p("uid")) == null) {
				return StubServer.fail("没有此患者");
			}
			if (link(s, r.p("doc_id"), r.p("uid")) != null) {
				return StubServer.fail("该患者已是您的患者");
			}
			s.insert("my_patients", new JSONObject().put("doc_id", r.p("doc_id")).put("uid", r.p("uid")));
			return StubServer.ok("添加成功", new JSONArray());
		});
		// A new patient account made from what the doctor typed, added to his patients.
		s.on("my_patient_add_by_info", r -> {
			if (blank(r.p("username"))) {
				return StubServer.fail("请填写患者姓名");
			}
			JSONObject patient = newPatient(s, r.p("username"), r.p("sex"), r.p("age"), r.p("phone"),
					r.p("u_mark"));
			patient.put("address", StubServer.text(r.p("address")));
			s.insert("my_patients", new JSONObject().put("doc_id", r.p("doc_id")).put("uid", patient.getString("id")));
			return StubServer.ok("添加成功", new JSONArray().put(patient));
		});
		s.on("patient", r -> {
			JSONObject patient = s.find("patients", "id", r.p("uid"));
			return patient == null ? StubServer.fail("没有此患者") : StubServer.ok(patient);
		});
		// Patients whose name or phone holds the search text (all of them for none).
		s.on("user_list_by_str", r -> {
			String str = StubServer.text(r.p("str"));
			JSONArray patients = s.table("patients"), data = new JSONArray();
			for (int i = 0; i < patients.length(); i++) {
				JSONObject patient = patients.getJSONObject(i);
				if (patient.optString("user").contains(str) || patient.optString("phone").contains(str)) {
					data.put(patient);
				}
			}
			return StubServer.ok(data);
		});
		s.on("treatment_record", r -> StubServer.ok(s.filter("treatments", "uid", r.p("uid"))));

		// ---- medical records ----
		// Saves a record as the form sent it, for the patient with this name and phone (the first
		// one stored, if several have them), or else a new patient.
		s.on("user_case_add_on_user", r -> {
			if (blank(r.p("username"))) {
				return StubServer.fail("姓名必填");
			}
			JSONObject patient = byNameAndPhone(s, r.p("username"), r.p("phone")).optJSONObject(0);
			if (patient == null) {
				patient = newPatient(s, r.p("username"), r.p("sex"), r.p("age"), r.p("phone"), r.p("u_mark"));
			}
			JSONObject record = new JSONObject().put("uid", patient.getString("id"))
					.put("addtime", StubServer.now());
			for (String key : new String[] { "doc_id", "username", "sex", "age", "address", "phone", "u_mark",
					"pic", "content", "dc", "effect", "ydate", "sdate", "treatment_his", "diagnosis", "profession",
					"nation", "has_marry", "had_childen" }) {
				record.put(key, StubServer.text(r.p(key)));
			}
			s.insert("cases", record);
			return StubServer.ok("病历保存成功", new JSONArray().put(record));
		});
		// The doctor's records, newest first, each with the patient as typed in it.
		s.on("my_user_case", r -> {
			JSONArray cases = s.filter("cases", "doc_id", r.p("doc_id")), data = new JSONArray();
			for (int i = cases.length() - 1; i >= 0; i--) {
				JSONObject record = cases.getJSONObject(i);
				JSONObject patient = StubServer.orEmpty(s.find("patients", "id", record.getString("uid")));
				JSONObject member = new JSONObject().put("user", record.getString("username"))
						.put("sex", record.getString("sex")).put("phone", record.getString("phone"))
						.put("pic", patient.optString("pic"));
				data.put(new JSONObject().put("id", record.getString("id")).put("addtime", record.getString("addtime"))
						.put("member", new JSONArray().put(member)));
			}
			return StubServer.ok(data);
		});
		// One patient's records, newest first, each with the doctor who wrote it and his hospital.
		s.on("user_case", r -> {
			JSONArray cases = s.filter("cases", "uid", r.p("uid")), data = new JSONArray();
			for (int i = cases.length() - 1; i >= 0; i--) {
				JSONObject record = cases.getJSONObject(i);
				JSONObject doctor = StubServer.orEmpty(s.find("doctors", "id", record.getString("doc_id")));
				data.put(new JSONObject().put("id", record.getString("id")).put("addtime", record.getString("addtime"))
						.put("hos_name", doctor.optString("hospital"))
						.put("doctor", new JSONArray().put(new JSONObject().put("user", doctor.optString("user"))
								.put("position", doctor.optString("position")))));
			}
			return StubServer.ok(data);
		});
		s.on("user_case_info", r -> {
			JSONObject record = s.find("cases", "id", r.p("ucid"));
			if (record == null) {
				return StubServer.fail("没有此病历");
			}
			JSONObject userinfo = new JSONObject().put("user", record.getString("username"))
					.put("sex", record.getString("sex")).put("age", record.getString("age"))
					.put("phone", record.getString("phone")).put("u_mark", record.getString("u_mark"));
			return StubServer.ok(new JSONObject(record.toString()).put("userinfo", userinfo));
		});

		// ---- patients' questions ----
		s.on("my_u_d_msg", r -> {
			JSONArray questions = s.filter("questions", "doc_id", r.p("doc_id")), data = new JSONArray();
			for (int i = questions.length() - 1; i >= 0; i--) {
				JSONObject question = questions.getJSONObject(i);
				JSONArray ref = new JSONArray(), replies = replies(s, question.getString("id"));
				for (int j = 0; j < replies.length(); j++) {
					ref.put(new JSONObject().put("content", replies.getJSONObject(j).getString("content")));
				}
				data.put(row(s, question).put("uid", question.getString("uid")).put("ref", ref));
			}
			return StubServer.ok(data);
		});
		// The open pool: questions put to no doctor in particular, newest first.
		s.on("problem_pool", r -> {
			JSONArray questions = s.filter("questions", "doc_id", ""), data = new JSONArray();
			for (int i = questions.length() - 1; i >= 0; i--) {
				data.put(row(s, questions.getJSONObject(i)).put("hits", questions.getJSONObject(i).getString("hits")));
			}
			return StubServer.ok(data);
		});
		// One question with who asked it and its replies; each look counts as a view.
		s.on("u_d_msg", r -> {
			JSONObject question = s.find("questions", "id", r.p("msg_id"));
			if (question == null) {
				return StubServer.fail("没有此问题");
			}
			synchronized (s) {
				question.put("hits", String.valueOf(question.optInt("hits") + 1));
			}
			JSONObject patient = StubServer.orEmpty(s.find("patients", "id", question.getString("uid")));
			JSONObject user = new JSONObject().put("id", question.getString("uid"))
					.put("user", patient.optString("user")).put("pic", patient.optString("pic"));
			return StubServer.ok(new JSONObject().put("id", question.getString("id"))
					.put("content", question.getString("content")).put("addtime", question.getString("addtime"))
					.put("user", user).put("msg", replies(s, question.getString("id"))));
		});
		// A doctor's reply; the question then no longer waits for him (status "1").
		s.on("u_d_msg_ref", r -> {
			JSONObject question = s.find("questions", "id", r.p("msg_id"));
			if (question == null || blank(r.p("content"))) {
				return StubServer.fail("回复失败");
			}
			s.insert("question_replies", new JSONObject().put("msg_id", r.p("msg_id"))
					.put("uid", StubServer.text(r.p("uid"))).put("doc_id", r.p("doc_id"))
					.put("up_id", StubServer.text(r.p("up_id"))).put("content", r.p("content"))
					.put("addtime", StubServer.now()));
			synchronized (s) {
				question.put("status", "1");
			}
			return StubServer.ok("回复成功", new JSONArray());
		});
	}

	private static JSONObject link(StubServer s, String doc, String uid) throws Exception {
		JSONArray links = s.filter("my_patients", "doc_id", doc);
		for (int i = 0; i < links.length(); i++) {
			if (links.getJSONObject(i).getString("uid").equals(uid)) {
				return links.getJSONObject(i);
			}
		}
		return null;
	}

	/** The patients with this name ("user") and phone, in the order they were stored. */
	static JSONArray byNameAndPhone(StubServer s, String user, String phone) throws Exception {
		JSONArray same = s.filter("patients", "phone", phone), out = new JSONArray();
		for (int i = 0; i < same.length(); i++) {
			if (same.getJSONObject(i).optString("user").equals(user)) {
				out.put(same.getJSONObject(i));
			}
		}
		return out;
	}

	/** A new patient account with every key of a patient row; the ones not given are empty. */
	private static JSONObject newPatient(StubServer s, String user, String sex, String age, String phone,
			String mark) throws Exception {
		JSONObject patient = new JSONObject();
		for (String key : PATIENT_KEYS) {
			patient.put(key, "");
		}
		patient.put("user", user).put("name", user).put("sex", StubServer.text(sex))
				.put("age", StubServer.text(age)).put("phone", StubServer.text(phone))
				.put("u_mark", StubServer.text(mark)).put("status", "1").put("hx_login", "null")
				.put("regtime", StubServer.now());
		return s.insert("patients", patient);
	}

	/** A question as the lists show it: id, content, addtime and the asker as a one-row array. */
	private static JSONObject row(StubServer s, JSONObject question) throws Exception {
		JSONObject patient = StubServer.orEmpty(s.find("patients", "id", question.getString("uid")));
		return new JSONObject().put("id", question.getString("id")).put("content", question.getString("content"))
				.put("addtime", question.getString("addtime")).put("user", new JSONArray().put(
						new JSONObject().put("user", patient.optString("user")).put("pic", patient.optString("pic"))));
	}

	/** The replies to a question, oldest first, each with the replying doctor's name as "user". */
	private static JSONArray replies(StubServer s, String msgId) throws Exception {
		JSONArray replies = s.filter("question_replies", "msg_id", msgId), data = new JSONArray();
		for (int i = 0; i < replies.length(); i++) {
			JSONObject doctor = StubServer.orEmpty(s.find("doctors", "id", replies.getJSONObject(i).getString("doc_id")));
			data.put(new JSONObject(replies.getJSONObject(i).toString()).put("user", doctor.optString("user")));
		}
		return data;
	}

	private static boolean blank(String value) {
		return value == null || value.trim().isEmpty();
	}
}
