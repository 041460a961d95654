// Stand-in for the app's backend server, which can't be had: see StubServer and the README.
package stubserver;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The backend stand-in's actions for the wallet, bank card, transaction, red packet and circle
 * screens. Tables: bank_cards, transactions, red_packets, circle_posts, circle_replies; the
 * withdrawable balance is the doctor row's "money".
 */
class WalletCircleActions {
	static void register(final StubServer s) {
		s.on("banklist", r -> StubServer.ok(s.filter("bank_cards", "uid", r.p("doc_id"))));
		s.on("addbank", r -> {
			String[] keys = { "username", "bankid", "tel", "bankname" };
			JSONObject card = new JSONObject().put("uid", r.p("doc_id")).put("addtime", StubServer.now());
			for (String key : keys) {
				if (r.p(key) == null || r.p(key).trim().isEmpty()) {
					return StubServer.fail("请填写完整的银行卡信息");
				}
				card.put(key, r.p(key).trim());
			}
			if (s.find("doctors", "id", r.p("doc_id")) == null) {
				return StubServer.fail("没有此医生");
			}
			return StubServer.ok("添加成功", new JSONArray().put(s.insert("bank_cards", card)));
		});
		s.on("delbank", r -> {
			JSONObject card = s.find("bank_cards", "id", r.p("bid"));
			if (card == null || !card.getString("uid").equals(r.p("doc_id"))) {
				return StubServer.fail("没有这张银行卡");
			}
			s.remove("bank_cards", "id", r.p("bid"));
			return StubServer.ok("删除成功", new JSONArray());
		});
		// bankid is the card number; the amount is taken off the balance and kept as a record.
		s.on("takemoney", r -> {
			JSONObject doctor = s.find("doctors", "id", r.p("doc_id"));
			if (doctor == null) {
				return StubServer.fail("没有此医生");
			}
			JSONObject card = null;
			JSONArray cards = s.filter("bank_cards", "uid", r.p("doc_id"));
			for (int i = 0; i < cards.length(); i++) {
				if (cards.getJSONObject(i).getString("bankid").equals(r.p("bankid"))) {
					card = cards.getJSONObject(i);
				}
			}
			if (card == null) {
				return StubServer.fail("请选择银行卡");
			}
			BigDecimal amount;
			try {
				amount = new BigDecimal(r.p("money").trim());
			} catch (RuntimeException e) {
				return StubServer.fail("请输入正确的提现金额");
			}
			BigDecimal balance = new BigDecimal(doctor.getString("money"));
			if (amount.signum() <= 0) {
				return StubServer.fail("请输入正确的提现金额");
			}
			if (amount.compareTo(balance) > 0) {
				return StubServer.fail("可提现余额不足");
			}
			doctor.put("money", balance.subtract(amount).stripTrailingZeros().toPlainString());
			s.insert("transactions", new JSONObject().put("doc_id", r.p("doc_id")).put("addtime", StubServer.now())
					.put("money", amount.toPlainString()).put("msg", "提现到" + card.getString("bankname"))
					.put("style", "1"));
			return StubServer.ok("提现申请已提交", new JSONArray());
		});
		// Newest first.
		s.on("transaction_record", r -> {
			JSONArray rows = s.filter("transactions", "doc_id", r.p("doc_id")), out = new JSONArray();
			for (int i = rows.length() - 1; i >= 0; i--) {
				out.put(rows.get(i));
			}
			return StubServer.ok(out);
		});
		s.on("my_red_packets", r -> StubServer.ok(s.filter("red_packets", "doc_id", r.p("doc_id"))));
		// The doctor's own posts, with his name and head picture and the replies under each.
		s.on("my_ulc_list", r -> {
			JSONObject doctor = s.find("doctors", "id", r.p("doc_id"));
			JSONArray posts = s.filter("circle_posts", "uid", r.p("doc_id")), out = new JSONArray();
			for (int i = 0; i < posts.length(); i++) {
				JSONObject post = new JSONObject(posts.getJSONObject(i).toString());
				post.put("user", doctor.getString("user")).put("pic", doctor.getString("pic"));
				post.put("appraise", s.filter("circle_replies", "ulc_id", post.getString("ulc_id")));
				out.put(post);
			}
			return StubServer.ok(out);
		});
		s.on("ulc_hits", r -> {
			JSONObject post = s.find("circle_posts", "ulc_id", r.p("ulc_id"));
			if (post == null) {
				return StubServer.fail("没有这条动态");
			}
			post.put("hits", String.valueOf(Integer.parseInt(post.getString("hits")) + 1));
			return StubServer.ok(new JSONArray());
		});
		s.on("ulc_appraise", r -> {
			JSONObject doctor = s.find("doctors", "id", r.p("doc_id"));
			if (s.find("circle_posts", "ulc_id", r.p("ulc_id")) == null || doctor == null) {
				return StubServer.fail("没有这条动态");
			}
			if (r.p("content") == null || r.p("content").trim().isEmpty()) {
				return StubServer.fail("回复内容不能为空");
			}
			return StubServer.ok(s.insert("circle_replies", new JSONObject().put("ulc_id", r.p("ulc_id"))
					.put("content2", r.p("content")).put("time", StubServer.now()).put("is_del", "0")
					.put("uid", r.p("doc_id")).put("umodel", "1").put("uname", doctor.getString("user"))
					.put("upic", doctor.getString("pic"))));
		});
	}
}
