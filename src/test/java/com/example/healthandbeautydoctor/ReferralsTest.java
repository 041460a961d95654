package com.example.healthandbeautydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.healthandbeautydoctor.activity.HomeActivity;
import com.example.healthandbeautydoctor.activity.ReferralActivity;
import com.example.healthandbeautydoctor.activity.ReservationActivity;

/** Referrals, partner doctors and hospitals, reservations. */
public class ReferralsTest extends ServerTestCase {

	/** Taps the view until its screen reacts (it waits for the doctor's data), then builds what started. */
	static <T extends Activity> T open(Activity host, int id, Class<T> type) {
		waitUntil(() -> {
			host.findViewById(id).performClick();
			return shadowOf(host).peekNextStartedActivity() != null;
		});
		return next(host, type);
	}

	/** Row i of the list, once the list shows it. */
	static View row(ListView list, int i) {
		waitUntil(() -> list.getCount() > i);
		list.setSelection(i);
		waitUntil(() -> list.getChildAt(i - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The list on page i of the referral screen's pager. */
	static ListView page(Activity referral, int i) {
		ViewPager pager = (ViewPager) referral.findViewById(R.id.referral_viewpager);
		waitUntil(() -> pager.getChildCount() > i);
		return (ListView) ((ViewGroup) pager.getChildAt(i)).findViewById(R.id.referral_listview);
	}

	static void waitToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void referralsShowSentAndReceivedAndAnswersStay() {
		HomeActivity home = login("13800000001", "123456");
		ReferralActivity referral = open(home, R.id.home_referral_layout, ReferralActivity.class);
		ListView sent = page(referral, 0);
		View toDoctor = row(sent, 0), toHospital = row(sent, 1);
		assertEquals("张医生", text(toDoctor, R.id.referral_to_name_text));
		assertEquals("医生接受", text(toDoctor, R.id.tv_style));
		assertEquals("广州仁爱医院", text(toHospital, R.id.referral_to_name_text));
		assertEquals("待病人处理", text(toHospital, R.id.tv_style));

		referral.findViewById(R.id.referral_to_me_layout).performClick();
		ListView received = page(referral, 1);
		View accepted = row(received, 0);
		assertEquals("张医生", text(accepted, R.id.tv_doc_name));
		assertEquals("用户接受", text(accepted, R.id.tv_style));
		assertEquals(View.VISIBLE, accepted.findViewById(R.id.ll_ll).getVisibility());
		assertEquals("待用户处理", text(row(received, 1), R.id.tv_style));
		accepted.findViewById(R.id.referral_agree_text).performClick();
		waitToast("已接受转诊");
		row(received, 2).findViewById(R.id.referral_refuse_text).performClick();
		waitToast("已拒绝转诊");

		ReferralActivity again = open(home, R.id.home_referral_layout, ReferralActivity.class);
		ListView reloaded = page(again, 1);
		assertEquals("我已接受", text(row(reloaded, 0), R.id.tv_style));
		assertEquals("我已拒绝", text(row(reloaded, 2), R.id.tv_style));
		assertEquals(View.INVISIBLE, row(reloaded, 0).findViewById(R.id.ll_ll).getVisibility());
	}

	@Test
	public void reservationsAreAnsweredAndStaySo() {
		HomeActivity home = login("13800000001", "123456");
		ReservationActivity reservation = open(home, R.id.home_reservation_layout, ReservationActivity.class);
		ListView list = (ListView) reservation.findViewById(R.id.reservation_listview);
		View first = row(list, 0);
		assertEquals("面部痤疮复诊", text(first, R.id.reservation_disease_history_text));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:00").format(new Date(1700211600000L)),
				text(first, R.id.reservation_time_text));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(1700000000000L)),
				text(first, R.id.reservation_addtime_text));
		assertEquals("已接受", text(row(list, 1), R.id.tv_style));
		first.findViewById(R.id.tv_agree).performClick();
		waitToast("已接受预约");
		row(list, 2).findViewById(R.id.tv_refuse).performClick();
		waitToast("已拒绝预约");

		ListView again = (ListView) open(home, R.id.home_reservation_layout, ReservationActivity.class)
				.findViewById(R.id.reservation_listview);
		assertEquals("已接受", text(row(again, 0), R.id.tv_style));
		assertEquals(View.GONE, row(again, 0).findViewById(R.id.ll_ll).getVisibility());
		assertEquals("已拒绝", text(row(again, 2), R.id.tv_style));
	}
}
