// Stand-in for the app's backend server, which can't be had: see StubServer and the README.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The backend stand-in's actions for the app's prescription screens: the doctor's prescriptions
 * ("recipes"), the medicine catalogue ("medicines") and treatment methods ("methods") they are
 * written from, and the patients' delivery orders ("delivery_orders") and refund requests
 * ("refunds"). Patients ("patients") belong to the patient actions.
 */
class PrescriptionActions {
	static void register(final StubServer s) {
		// Saves a prescription for the patient with this name and phone (the last one stored, if
		// several have them). Drug lists come as "id,number,price,dosage;..." (prodlist_ol:
		// isonline "1", prodlist_dl: isonline "0"; an untyped dosage comes as "null" and is kept
		// so), methods as "id,number,price;...".
		s.on("get_recipe_by_info", r -> {
			JSONArray same = PatientActions.byNameAndPhone(s, r.p("username"), r.p("phone"));
			JSONObject patient = same.optJSONObject(same.length() - 1);
			if (patient == null) {
				return StubServer.fail("没有找到该患者");
			}
			JSONArray drug = new JSONArray(), proj = new JSONArray();
			String[][] lists = { { "prodlist_ol", "1" }, { "prodlist_dl", "0" } };
			for (String[] list : lists) {
				for (String item : items(r.p(list[0]))) {
					String[] f = item.split(",", 4);
					JSONObject product = s.find("medicines", "id", f[0]);
					if (product == null || f.length != 4) {
						return StubServer.fail("药品有误");
					}
					drug.put(new JSONObject().put("prod_id", f[0]).put("prodname", product.getString("title"))
							.put("num", f[1]).put("price", f[2]).put("yongliang", f[3]).put("isonline", list[1]));
				}
			}
			for (String item : items(r.p("projlist"))) {
				String[] f = item.split(",", -1);
				JSONObject method = s.find("methods", "id", f[0]);
				if (method == null || f.length != 3) {
					return StubServer.fail("治疗方法有误");
				}
				proj.put(new JSONObject(method.toString()).put("num", f[1]).put("currentprice", f[2]));
			}
			if (drug.length() == 0 && proj.length() == 0) {
				return StubServer.fail("至少选择一种药品或者治疗方法");
			}
			JSONObject recipe = new JSONObject().put("doc_id", r.p("doc_id")).put("uid", patient.getString("id"))
					.put("username", r.p("username")).put("userphone", r.p("phone"))
					.put("sex", r.p("sex")).put("age", r.p("age")).put("address", r.p("address"))
					.put("u_mark", r.p("u_mark")).put("doctor_advice", r.p("doctor_advice"))
					.put("de_effect", r.p("de_effect")).put("drug", drug).put("proj", proj)
					.put("addtime", StubServer.now());
			s.insert("recipes", recipe);
			return StubServer.ok("开处方成功", new JSONArray());
		});
		// The doctor's prescriptions, newest first; has_order_dl tells whether the patient has
		// delivery orders with this doctor.
		s.on("my_recipe_list", r -> {
			JSONArray recipes = s.filter("recipes", "doc_id", r.p("doc_id")), data = new JSONArray();
			for (int i = recipes.length() - 1; i >= 0; i--) {
				JSONObject recipe = recipes.getJSONObject(i);
				JSONObject patient = StubServer.orEmpty(s.find("patients", "id", recipe.getString("uid")));
				boolean hasOrders = ofDoctor(s.filter("delivery_orders", "uid", recipe.getString("uid")), r.p("doc_id")).length() > 0;
				data.put(new JSONObject().put("id", recipe.getString("id")).put("uid", recipe.getString("uid"))
						.put("username", recipe.getString("username"))
						.put("userpic", patient.optString("pic"))
						.put("addtime", recipe.getString("addtime")).put("has_order_dl", hasOrders ? "1" : "0"));
			}
			return StubServer.ok(data);
		});
		s.on("my_recipe_content", r -> {
			JSONObject recipe = s.find("recipes", "id", r.p("rec_id"));
			return recipe == null ? StubServer.fail("没有此处方") : StubServer.ok(recipe);
		});
		// The catalogue, 10 a page, whose names hold pname.
		s.on("product_list", r -> {
			JSONArray all = s.table("medicines"), data = new JSONArray();
			String name = StubServer.text(r.p("pname"));
			int first = (Integer.parseInt(r.p("pages") == null ? "1" : r.p("pages")) - 1) * 10, found = 0;
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("title").contains(name) && found++ >= first && data.length() < 10) {
					data.put(all.getJSONObject(i));
				}
			}
			return StubServer.ok(data);
		});
		s.on("method_list", r -> StubServer.ok(s.table("methods")));
		s.on("doc_rec_order_delivery_list", r ->
				StubServer.ok(ofDoctor(s.filter("delivery_orders", "uid", r.p("uid")), r.p("doc_id"))));
		// Ships an order that waits for it (style "1", opstyle "0").
		s.on("doc_rec_order_delivery_true", r -> {
			JSONObject order = s.find("delivery_orders", "op_id", r.p("op_id"));
			if (order == null || !order.getString("doc_id").equals(r.p("doc_id"))
					|| !"1".equals(order.getString("style")) || !"0".equals(order.getString("opstyle"))) {
				return StubServer.fail("发货失败");
			}
			order.put("opstyle", "1");
			return StubServer.ok("发货成功", new JSONArray());
		});
		// The patient's refund requests to this doctor, with the patient's name.
		s.on("user_refund_list", r -> {
			JSONArray data = ofDoctor(s.filter("refunds", "uid", r.p("uid")), r.p("doc_id"));
			JSONObject patient = StubServer.orEmpty(s.find("patients", "id", r.p("uid")));
			for (int i = 0; i < data.length(); i++) {
				data.put(i, new JSONObject(data.getJSONObject(i).toString()).put("username", patient.optString("user")));
			}
			return StubServer.ok(data);
		});
		// Approves a request that waits for the doctor (style "0"); it then waits for the back office.
		s.on("user_refund_pass", r -> {
			JSONObject refund = s.find("refunds", "id", r.p("ra_id"));
			if (refund == null || !refund.getString("doc_id").equals(r.p("doc_id")) || !"0".equals(refund.getString("style"))) {
				return StubServer.fail("确认退货失败");
			}
			refund.put("style", "1");
			return StubServer.ok("确认退货成功", new JSONArray());
		});
	}

	/** The non-empty entries of a "a;b;" list. */
	static List<String> items(String list) {
		List<String> out = new ArrayList<String>();
		for (String item : StubServer.text(list).split(";")) {
			if (!item.isEmpty()) {
				out.add(item);
			}
		}
		return out;
	}

	/** The rows whose doc_id is this doctor's. */
	static JSONArray ofDoctor(JSONArray rows, String doc) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("doc_id").equals(doc)) {
				out.put(rows.getJSONObject(i));
			}
		}
		return out;
	}
}
