package com.example.healthandbeautydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.healthandbeautydoctor.activity.AddBankCardActivity;
import com.example.healthandbeautydoctor.activity.BankCardActivity;
import com.example.healthandbeautydoctor.activity.BigImgActivity;
import com.example.healthandbeautydoctor.activity.ChatActivity;
import com.example.healthandbeautydoctor.activity.CircleActivity;
import com.example.healthandbeautydoctor.activity.HomeActivity;
import com.example.healthandbeautydoctor.activity.MyConnListActivity;
import com.example.healthandbeautydoctor.activity.MyWalletActivity;
import com.example.healthandbeautydoctor.activity.RedEnvelopesActivity;
import com.example.healthandbeautydoctor.activity.TransactionRecordActivity;
import com.hyphenate.chat.EMClient;

/** Wallet, bank cards, transaction records, red packets, circle and chat. */
public class WalletChatTest extends ServerTestCase {

	/** Logs doctor 1 in and waits until the home shows his withdrawable balance. */
	static HomeActivity home() {
		HomeActivity home = login("13800000001", "123456");
		waitUntil(() -> text(home, R.id.doctor_can_be_found_now_text).length() > 0);
		return home;
	}

	/** Opens the card list from the wallet, taps the first card and hands the result back. */
	static void pickFirstCard(MyWalletActivity wallet) {
		wallet.findViewById(R.id.ll_bank).performClick();
		// The card list is opened from the wallet, so its result belongs to the wallet's pending
		// request.
		BankCardActivity bank = next(wallet, BankCardActivity.class);
		ListView cards = (ListView) bank.findViewById(R.id.bank_card_listView);
		cards.performItemClick(row(cards, 0), 0, 0);
		// Robolectric does not carry a result from one activity to another, so the card screen's
		// result code and intent are passed to the wallet. bank.getIntent() is the intent the
		// wallet started, and it identifies the request.
		shadowOf(wallet).receiveResult(bank.getIntent(), shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
	}

	static void withdraw(MyWalletActivity wallet, String amount) {
		((TextView) wallet.findViewById(R.id.wallet_withdraw_money_edit)).setText(amount);
		// The amount is placed straight into the field, and one tap submits it.
		wallet.findViewById(R.id.wallet_withdraw_btn).performClick();
	}

	@Test
	public void walletWithdrawsToThePickedCardAndRecordsIt() {
		HomeActivity home = home();
		MyWalletActivity wallet = open(moreTab(home), R.id.more_my_wallet_layout, MyWalletActivity.class);
		// The stub server's doctor 1 starts with 800 to withdraw.
		assertEquals("800.0元", text(wallet, R.id.wallet_balance_text));
		pickFirstCard(wallet);
		assertEquals("中国工商银行", text(wallet, R.id.wallet_bank_name_text));
		assertEquals("6222020200112233445", text(wallet, R.id.wallet_bank_card_code_text));
		withdraw(wallet, "100");
		wallet.findViewById(R.id.wallet_withdraw_btn).performClick();
		// A successful withdrawal closes the wallet and opens the records screen.
		waitUntil(() -> wallet.isFinishing());
		assertEquals("操作成功，预计48小时内到账！", ShadowToast.getTextOfLatestToast());
		TransactionRecordActivity records = next(wallet, TransactionRecordActivity.class);
		View first = row((ListView) records.findViewById(R.id.transaction_record_listview), 0);
		assertEquals("提现到中国工商银行", text(first, R.id.transaction_record_name_text));
		assertEquals("100", text(first, R.id.transaction_record_amount_consumption_text));
		// A withdrawal shows the minus sign and hides the plus sign.
		assertEquals(View.VISIBLE, first.findViewById(R.id.transaction_record_minus_text).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.transaction_record_add_text).getVisibility());

		// A new home reloads from the server, so the balance shown there proves the withdrawal was
		// stored: 800 minus 100 gives 700.0.
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitUntil(() -> "700.0".equals(text(again, R.id.doctor_can_be_found_now_text)));
		assertEquals("700.0元", text(open(moreTab(again), R.id.more_my_wallet_layout, MyWalletActivity.class),
				R.id.wallet_balance_text));
		workersEnded();
	}

	@Test
	public void withdrawalTheServerRefusesStaysOnTheWallet() throws Exception {
		MyWalletActivity wallet = open(moreTab(home()), R.id.more_my_wallet_layout, MyWalletActivity.class);
		pickFirstCard(wallet);
		// 900 is more than the 800 balance, so the server refuses it.
		withdraw(wallet, "900");
		waitToast("可提现余额不足");
		assertFalse(wallet.isFinishing());
		// The server's record still holds 800, so the refused withdrawal changed nothing.
		assertEquals("800", server.find("doctors", "id", "1").optString("money"));
	}

	@Test
	public void bankCardsAreAddedAndDeletedForGood() {
		MyWalletActivity wallet = open(moreTab(home()), R.id.more_my_wallet_layout, MyWalletActivity.class);
		wallet.findViewById(R.id.wallet_bank_card_layout).performClick();
		Intent started = shadowOf(wallet).getNextStartedActivity();
		// The card list is built through a controller so that the test can stop it and restart it
		// the way a screen opened on top would.
		ActivityController<BankCardActivity> controller = Robolectric.buildActivity(BankCardActivity.class, started).setup();
		BankCardActivity bank = controller.get();
		ListView cards = (ListView) bank.findViewById(R.id.bank_card_listView);
		// Fetching the first row makes sure the existing card has loaded before a new one is
		// added.
		row(cards, 0);

		bank.findViewById(R.id.add_bank_card_layout).performClick();
		AddBankCardActivity add = next(bank, AddBankCardActivity.class);
		// The card list is stopped while the add screen is in front. Restarting it later makes it
		// reload.
		controller.pause().stop();
		((TextView) add.findViewById(R.id.abc_cardholder_edit)).setText("王医生");
		((TextView) add.findViewById(R.id.abc_bank_card__num_edit)).setText("6217000011112222");
		((TextView) add.findViewById(R.id.abc_phone_edit)).setText("13800000001");
		((TextView) add.findViewById(R.id.abc_open_bank_name_edit)).setText("中国建设银行");
		add.findViewById(R.id.abc_bank_card_finish_btn).performClick();
		waitUntil(() -> add.isFinishing());
		// After the restart the list holds the old card first and the new card second, at index 1.
		controller.restart().resume();
		// The list is laid out again so that the rows it reloaded exist as children.
		cards.layout(0, 0, 480, 800);
		assertEquals("中国建设银行", text(row(cards, 1), R.id.bank_card_name_text));
		assertEquals("6217000011112222", text(cards.getChildAt(1), R.id.bank_card_num_text));

		// The listener is called directly on the first, older card. The dialog's confirm view is
		// then tapped to delete it.
		cards.getOnItemLongClickListener().onItemLongClick(cards, cards.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_insure_text).performClick();
		waitToast("删除成功");
		assertEquals(1, cards.getAdapter().getCount());
		// From here the delete endpoint answers without a status, so the second delete must keep
		// the card.
		server.on("delbank", r -> new JSONObject().put("message", "删除失败"));
		cards.getOnItemLongClickListener().onItemLongClick(cards, cards.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_insure_text).performClick();
		waitToast("");
		// Several pause and resume cycles reload the list, and none of them may bring the deleted
		// card back or drop the kept one.
		controller.pause().resume().pause().resume();
		workersEnded();
		waitUntil(() -> cards.getChildCount() == 1 && cards.getAdapter().getCount() == 1);
		ShadowLooper.idleMainLooper();
		// Only the card added in this test is left.
		assertEquals("中国建设银行", text(cards.getChildAt(0), R.id.bank_card_name_text));
	}

	@Test
	public void transactionRecordsShowTimeSignAndAmount() {
		TransactionRecordActivity records = open(moreTab(home()), R.id.more_transaction_record_layout,
				TransactionRecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.transaction_record_listview);
		View income = row(list, 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("问诊收入", text(income, R.id.transaction_record_name_text));
		// The expected text uses the same pattern with the default time zone, so it matches the
		// app wherever the test runs.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(1700100000000L)),
				text(income, R.id.transaction_record_time_text));
		// An income shows the plus sign and hides the minus sign, the opposite of a withdrawal.
		assertEquals(View.VISIBLE, income.findViewById(R.id.transaction_record_add_text).getVisibility());
		assertEquals(View.GONE, income.findViewById(R.id.transaction_record_minus_text).getVisibility());
		assertEquals("200", text(income, R.id.transaction_record_amount_consumption_text));
	}

	@Test
	public void redEnvelopesRowListsThePacketsWithCountAndTotal() {
		RedEnvelopesActivity red = open(moreTab(home()), R.id.more_red_envelopes_layout, RedEnvelopesActivity.class);
		// The count is filled in after loading, so the test waits for it before reading the total
		// and the rows.
		waitUntil(() -> "2个".equals(text(red, R.id.tv_red_sum)));
		assertEquals("总金额：28.88元", text(red, R.id.tv_red_money));
		View first = row((ListView) red.findViewById(R.id.red_envelopes_listview), 0);
		assertEquals("张女士", text(first, R.id.red_envelopes_send_name_text));
		assertEquals("8.88元", text(first, R.id.red_envelopes_send_money_text));
	}

	@Test
	public void circleShowsPostsAndKeepsLikesAndReplies() {
		HomeActivity home = home();
		CircleActivity circle = open(moreTab(home), R.id.more_circle_layout, CircleActivity.class);
		ListView posts = (ListView) circle.findViewById(R.id.lv_circle);
		View post = row(posts, 0);
		assertEquals(2, posts.getAdapter().getCount());
		assertEquals("王医生", text(post, R.id.circle_name));
		assertEquals("术后一周注意防晒。", text(post, R.id.circle_content));
		// Each post row holds its own reply list under the same id, so the search starts at the
		// post and finds the inner list.
		ListView replies = (ListView) post.findViewById(R.id.lv_circle);
		assertEquals("谢谢医生提醒", text(row(replies, 0), R.id.content_i));

		post.findViewById(R.id.circle_dian).performClick();
		// The like count changes at once on the row, before the server's confirmation toast is
		// checked.
		assertEquals("点赞4次", text(post, R.id.circle_point));
		waitToast("点赞成功");

		// The reply box opens first. Then the text is entered and sent.
		post.findViewById(R.id.ping).performClick();
		((TextView) post.findViewById(R.id.circle_et)).setText("好的");
		post.findViewById(R.id.circle_tv).performClick();
		waitToast("回复成功");
		ShadowLooper.idleMainLooper();
		// The reply that was already there plus the new one make two rows.
		assertEquals(2, replies.getChildCount());
		assertEquals("好的", text(replies.getChildAt(1), R.id.content_i));
		// A throwing handler makes the reply request fail, and the app shows a failure toast.
		server.on("ulc_appraise", r -> {
			throw new IllegalStateException("服务器出错");
		});
		post.findViewById(R.id.circle_tv).performClick();
		waitToast("回复失败");

		post.findViewById(R.id.iv2).performClick();
		// The second picture slot opens the large-image screen with that picture's path as the
		// imgpath extra.
		assertEquals("./circle/p2.png", next(circle, BigImgActivity.class).getIntent().getStringExtra("imgpath"));

		// The circle is opened again from the same home, so the like and the reply seen here come
		// from the server, not from the old screen.
		CircleActivity again = open(moreTab(home), R.id.more_circle_layout, CircleActivity.class);
		View kept = row((ListView) again.findViewById(R.id.lv_circle), 0);
		assertEquals("点赞4次", text(kept, R.id.circle_point));
		ListView keptReplies = (ListView) kept.findViewById(R.id.lv_circle);
		assertEquals("王医生：", text(row(keptReplies, 1), R.id.name_i));
		assertEquals("好的", text(keptReplies.getChildAt(1), R.id.content_i));
		workersEnded();
	}

	@Test
	public void emptyReplyAndEmptyPhotoSlotDoNothing() {
		CircleActivity circle = open(moreTab(home()), R.id.more_circle_layout, CircleActivity.class);
		View post = row((ListView) circle.findViewById(R.id.lv_circle), 0);
		post.findViewById(R.id.ping).performClick();
		post.findViewById(R.id.circle_tv).performClick();
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
		// The server's reply table still holds only its single existing row, so the empty reply
		// sent nothing.
		assertEquals(1, server.table("circle_replies").length());
		post.findViewById(R.id.iv3).performClick();
		// The third picture slot has no picture, so tapping it starts nothing.
		assertNull(shadowOf(circle).getNextStartedActivity());
	}

	@Test
	public void chatListOpensChatWhichSendsAndReceives() {
		HomeActivity home = home();
		EMClient.getInstance().chatManager().simulateIncomingText("patient1", "医生您好");
		ShadowLooper.idleMainLooper();
		// Going to the "more" tab and back shows the home tab again, and its reminder now reflects
		// the new message.
		homeTab(moreTab(home));
		assertEquals("你有新消息，请注意查查收！", text(home, R.id.home_message_remind_text));

		waitUntil(() -> {
			// The click is repeated inside the poll until one starts an activity. peek leaves that
			// intent in place for next to take.
			home.findViewById(R.id.home_message_remind_layout).performClick();
			return shadowOf(home).peekNextStartedActivity() != null;
		});
		MyConnListActivity connList = next(home, MyConnListActivity.class);
		ListView conversations = (ListView) connList.findViewById(R.id.myconnlist);
		View conversation = row(conversations, 0);
		assertEquals("patient1", text(conversation, R.id.name));
		assertEquals("医生您好", text(conversation, R.id.message));
		conversations.performItemClick(conversation, 0, 0);
		ChatActivity chat = next(connList, ChatActivity.class);
		assertEquals("patient1", text(chat, R.id.chat_name_text));
		ListView messages = (ListView) chat.findViewById(R.id.chat_message);
		assertEquals("医生您好", text(row(messages, 0), R.id.tv_receive));

		((TextView) chat.findViewById(R.id.chat_edit)).setText("请描述症状");
		chat.findViewById(R.id.chat_send_btn).performClick();
		// The message from patient2 goes to another conversation and must not appear in this chat.
		// The reply from patient1 follows the doctor's sent message.
		EMClient.getInstance().chatManager().simulateIncomingText("patient2", "我也想咨询");
		EMClient.getInstance().chatManager().simulateIncomingText("patient1", "脸上起疹子");
		assertEquals("请描述症状", text(row(messages, 1), R.id.tv_send));
		assertEquals("脸上起疹子", text(row(messages, 2), R.id.tv_receive));
	}
}
