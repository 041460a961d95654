// Stand-in for the app's backend server, which can't be had: see StubServer and the README.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** The backend stand-in's actions for the app's account screens: splash ads, login, profile. */
class AccountActions {
	static void register(final StubServer s) {
		s.on("ads", r -> StubServer.ok(s.filter("ads", "taid", r.p("taid"))));
		s.on("login", r -> {
			JSONObject doctor = s.find("doctors", "phone", r.p("phone"));
			if (doctor == null || !doctor.getString("pass").equals(r.p("pass"))) {
				return StubServer.fail("手机号或者密码错误");
			}
			JSONObject reply = new JSONObject(doctor.toString());
			reply.remove("pass");
			return StubServer.ok("登录成功", new JSONArray().put(reply));
		});
		s.on("myinfo", r -> {
			JSONObject doctor = s.find("doctors", "id", r.p("doc_id"));
			if (doctor == null) {
				return StubServer.fail("没有此医生");
			}
			JSONObject reply = new JSONObject(doctor.toString());
			reply.remove("pass");
			return StubServer.ok(reply);
		});
		// The app reads data[0].appointmentcount, data[2].push_doccount and data[4].u_d_msgcount.
		s.on("info_count", r -> {
			String doc = r.p("doc_id");
			JSONArray data = new JSONArray()
					.put(new JSONObject().put("appointmentcount", count(s, "appointments", "doc_id", doc)))
					.put(new JSONObject())
					.put(new JSONObject().put("push_doccount", count(s, "referrals", "to_doc_id", doc)))
					.put(new JSONObject())
					.put(new JSONObject().put("u_d_msgcount", count(s, "questions", "doc_id", doc)));
			return StubServer.ok(data);
		});
		// The app compares the code that the user types with data[0].code itself.
		s.on("sendmsg", r -> {
			String phone = r.p("phone");
			if (phone == null || phone.isEmpty()) {
				return StubServer.fail("请输入手机号");
			}
			String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
			s.remove("sms_codes", "phone", phone);
			s.insert("sms_codes", new JSONObject().put("phone", phone).put("code", code));
			return StubServer.ok("发送成功", new JSONArray().put(new JSONObject().put("code", code)));
		});
		s.on("register", r -> {
			String phone = r.p("phone"), pass = r.p("pass");
			if (phone == null || phone.isEmpty() || pass == null || pass.isEmpty()) {
				return StubServer.fail("请输入手机号和密码");
			}
			if (s.find("doctors", "phone", phone) != null) {
				return StubServer.fail("该手机号已注册");
			}
			JSONObject doctor = new JSONObject().put("phone", phone).put("pass", pass)
					.put("user", StubServer.text(r.p("user"))).put("sex", StubServer.text(r.p("sex")))
					.put("age", StubServer.text(r.p("age")))
					.put("pic", "").put("position", "").put("todaymoney", "0").put("allmoney", "0")
					.put("money", "0").put("isshow", "0").put("service_time", "").put("qrcode", "")
					.put("workcardpic", "").put("zhiyezigepic", "").put("IDcardpic", "").put("yishizigepic", "")
					.put("address", "").put("hospital", "").put("begoodat", "");
			s.insert("doctors", doctor);
			doctor.put("hx_login", "doctor" + doctor.getString("id"));
			return StubServer.ok("注册成功", new JSONArray());
		});
		s.on("set_pass", r -> {
			JSONObject doctor = s.find("doctors", "phone", r.p("phone"));
			if (doctor == null || r.p("pass") == null || r.p("pass").isEmpty()) {
				return StubServer.fail("更改失败");
			}
			doctor.put("pass", r.p("pass"));
			return StubServer.ok("更改成功", new JSONArray());
		});
		// The doctor's QR image: the file that his row names (stubs/server/files/qrcode/...).
		s.on("my_qrcode", r -> {
			JSONObject doctor = s.find("doctors", "id", r.p("doc_id"));
			if (doctor == null || doctor.optString("qrcode").isEmpty()) {
				return StubServer.fail("暂无二维码");
			}
			return StubServer.ok(new JSONObject().put("path", doctor.getString("qrcode")));
		});
		s.on("photo_sub", r -> {
			java.io.File file = r.files.get("upfile");
			if (file == null || file.length() == 0) {
				return StubServer.fail("上传失败");
			}
			return StubServer.ok("上传成功", new JSONArray().put(new JSONObject().put("path", s.uploadPath(file))));
		});
		s.on("set_photo", r -> {
			JSONObject doctor = s.find("doctors", "id", r.p("doc_id"));
			if (doctor == null || r.p("pic") == null) {
				return StubServer.fail("头像设置失败");
			}
			doctor.put("pic", r.p("pic"));
			return StubServer.ok("头像设置成功", new JSONArray());
		});
		s.on("set_info", r -> {
			JSONObject doctor = s.find("doctors", "id", r.p("doc_id"));
			if (doctor == null) {
				return StubServer.fail("更新失败");
			}
			for (String key : new String[] { "age", "sex", "begoodat" }) {
				if (r.p(key) != null) {
					doctor.put(key, r.p(key));
				}
			}
			return StubServer.ok("更新成功", new JSONArray());
		});
		// Keeps the certificate paths sent so far; myinfo then returns them. isshow stays as it is
		// until someone reviews them.
		s.on("zigerenzheng", r -> {
			JSONObject doctor = s.find("doctors", "id", r.p("doc_id"));
			if (doctor == null) {
				return StubServer.fail("提交失败");
			}
			for (String key : new String[] { "workcardpic", "zhiyezigepic", "IDcardpic", "yishizigepic" }) {
				if (r.p(key) != null && !r.p(key).isEmpty()) {
					doctor.put(key, r.p(key));
				}
			}
			return StubServer.ok("提交成功，请等待审核", new JSONArray());
		});
		// WorkbenchSettingActivity: the registration fee, read back through myinfo's "registered".
		s.on("set_registered", r -> {
			JSONObject doctor = s.find("doctors", "id", r.p("doc_id"));
			if (doctor == null || StubServer.text(r.p("registered")).isEmpty()) {
				return StubServer.fail("设置失败");
			}
			doctor.put("registered", r.p("registered"));
			return StubServer.ok("设置成功", new JSONArray());
		});
	}

	/** How many rows of the table are this doctor's and still wait for him ("status" "0"). */
	static String count(StubServer s, String table, String key, String doc) throws Exception {
		JSONArray rows = s.filter(table, key, doc);
		int waiting = 0;
		for (int i = 0; i < rows.length(); i++) {
			if ("0".equals(rows.getJSONObject(i).optString("status", "0"))) {
				waiting++;
			}
		}
		return String.valueOf(waiting);
	}
}
