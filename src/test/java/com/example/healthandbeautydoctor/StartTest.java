/*
 * Drives the app's first screens through Robolectric against the stub server from ServerTestCase.
 * The splash test checks that two ads are loaded and that a one-second countdown finishes the
 * splash into login, then saves a 480x800 PNG of that login screen. Other tests cover tapping the
 * countdown before the ads arrive, a saved login sending the splash to home, a rejected login that
 * stays on its screen, and the two home tabs swapping their rows.
 */
package com.example.healthandbeautydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.healthandbeautydoctor.activity.HomeActivity;
import com.example.healthandbeautydoctor.activity.LoginActivity;

import stubserver.StubServer;

/** The app's start: splash, login, home tabs. */
public class StartTest extends ServerTestCase {

	/** Also the README's start: follows the splash to the login screen and saves what it shows. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void splashShowsAdsAndCountsDownToLogin() throws Exception {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) splash.findViewById(R.id.guide_vp);
		waitUntil(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		// The first page must hold a drawable before the countdown is timed, so the clock starts
		// once the picture has loaded.
		waitUntil(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
		TextView countdown = (TextView) splash.findViewById(R.id.countdown);
		// Each idle moves the main looper's clock on by one second: after one second the text
		// reads 2s, after two it reads 1s, and at the third second the splash is finishing.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("2s", countdown.getText().toString());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("1s", countdown.getText().toString());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());
		LoginActivity login = next(splash, LoginActivity.class);
		// The countdown stops with the splash.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("0s", countdown.getText().toString());

		// The decor view is measured with EXACTLY specs and laid out at 480x800 before draw, so
		// its children have sizes when painted onto a bitmap of the same size.
		View screen = login.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		screen.draw(new Canvas(bitmap));
		// The relative path is resolved against the test's working directory, so the missing
		// parent directory is created first.
		File out = new File("target/start.png");
		out.getParentFile().mkdirs();
		FileOutputStream png = new FileOutputStream(out);
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
	}

	@Test
	public void tapOnCountdownOpensLoginAtOnce() {
		// The latch holds the ads reply until after the tap, so the ads reach a splash that is
		// already finishing.
		CountDownLatch tapped = new CountDownLatch(1);
		server.on("ads", r -> {
			tapped.await();
			return StubServer.ok(new JSONArray());
		});
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		splash.findViewById(R.id.countdown).performClick();
		assertTrue(splash.isFinishing());
		next(splash, LoginActivity.class);
		// The ads that come after the tap start no countdown and no second login screen.
		tapped.countDown();
		// The test lets the background work end and then runs four seconds, more than the
		// three-second countdown, so a countdown started by the late ads would have fired by now.
		workersEnded();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		// next already took the intent for the login screen, so null here means no second screen
		// was started.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/** A saved login keeps no password, and the splash then opens home. */
	@Test
	public void savedLoginKeepsNoPasswordAndSplashOpensHome() {
		HomeActivity home = login("13800000001", "123456");
		// The stored value may be missing or anything other than the typed password.
		assertNotEquals("123456", home.getSharedPreferences("user", Context.MODE_PRIVATE).getString("pwd", null));
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tap skips the countdown. Because a login is saved, the splash opens home instead of
		// login.
		splash.findViewById(R.id.countdown).performClick();
		next(splash, HomeActivity.class);
	}

	@Test
	public void wrongPasswordStaysOnLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_account_edit, "13800000001");
		type(login, R.id.login_pwd_edit, "wrong");
		login.findViewById(R.id.login_btn).performClick();
		waitToast("手机号或者密码错误");
		assertFalse(login.isFinishing());

		// A reply without a status fails the same way.
		server.on("login", r -> new JSONObject().put("message", "登录成功"));
		// The first toast is cleared, so the second wait can only match a toast from the new
		// screen.
		ShadowToast.reset();
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The fields are left empty here. The check is that a reply without a status is handled
		// like a wrong password.
		again.findViewById(R.id.login_btn).performClick();
		waitToast("手机号或者密码错误");
		assertFalse(again.isFinishing());
	}

	/** Each tab shows its rows, also when it is tapped while already shown. */
	@Test
	public void tabsSwitchBetweenHomeAndMore() {
		HomeActivity home = login("13800000001", "123456");
		// The second pass taps a tab that is already shown, and the other tab's rows must still be
		// absent rather than just hidden.
		for (int tap = 0; tap < 2; tap++) {
			homeTab(home);
			assertNotNull(home.findViewById(R.id.home_message_remind_layout));
			assertNull(home.findViewById(R.id.more_my_patient_layout));
		}
		for (int tap = 0; tap < 2; tap++) {
			moreTab(home);
			assertNotNull(home.findViewById(R.id.more_my_patient_layout));
			assertNull(home.findViewById(R.id.home_message_remind_layout));
		}
	}
}
