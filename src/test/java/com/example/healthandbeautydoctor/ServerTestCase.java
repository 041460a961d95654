package com.example.healthandbeautydoctor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.healthandbeautydoctor.activity.HomeActivity;
import com.example.healthandbeautydoctor.activity.LoginActivity;
import com.example.healthandbeautydoctor.common.DomainName;

import stubserver.StubServer;

/** Starts the backend stand-in on a free port for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
	/** An address where nothing listens: requests to it fail at once. */
	public static final String UNREACHABLE = "http://127.0.0.1:1/app/";

	protected StubServer server;
	private Set<Thread> threadsBefore;

	@Before
	public void startServer() throws Exception {
		// Threads already alive here, including the runner's, are never counted as the app's by
		// workersEnded().
		threadsBefore = Thread.getAllStackTraces().keySet();
		// Port 0 lets the system pick a free port.
		server = StubServer.start(0);
		// Must be set before any screen starts, since the app's requests go to this address.
		DomainName.domainName = server.base();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the app's requests answer on worker threads). */
	public static void waitUntil(BooleanSupplier condition) {
		// Each wait may last 15 seconds. The condition is checked first, so one that already holds
		// returns without running the looper.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Replies come back on worker threads and post to the main looper, which runs only
			// here.
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the toasts' time pass until the app's threads started in this test have ended. */
	public void workersEnded() {
		waitUntil(() -> {
			// Moving the clock a second per round lets toasts expire and delayed posts run.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			// A thread counts as the app's only if it started after the test began, is not this
			// thread, and has an app frame on its stack. An idle pool thread with no such frame
			// does not count.
			return Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> !threadsBefore.contains(e.getKey())
					&& e.getKey() != Thread.currentThread() && Arrays.stream(e.getValue())
							.anyMatch(f -> f.getClassName().startsWith("com.example.healthandbeautydoctor.")));
		});
	}

	/** The activity that the given one started, created and resumed as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The text of a TextView in an activity or a view. */
	public static String text(Object parent, int id) {
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/** Types into an EditText of an activity or a view. */
	public static void type(Object parent, int id, String text) {
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		((EditText) view).setText(text);
	}

	/** Waits until the latest dialog (the upload's progress) is closed. */
	public static void dialogClosed() {
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	public static void waitToast(String text) {
		// Only the latest toast is compared, so a same-text toast left from an earlier step passes
		// at once.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Row i of the list, once the list shows it (scrolled into view). */
	public static View row(ListView list, int i) {
		waitUntil(() -> list.getCount() > i);
		// Scrolls the row into view; until the list lays it out, the row has no child view.
		list.setSelection(i);
		// Children are indexed from the first visible row, not from the top of the list.
		waitUntil(() -> list.getChildAt(i - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** Taps the view until it starts the given screen (rows wait for the doctor's data). */
	public static Intent started(Activity host, int id, Class<?> type) {
		Intent[] started = new Intent[1];
		waitUntil(() -> {
			// Each round takes any started intent off the queue, so a screen of the wrong type is
			// dropped and the tap repeats.
			host.findViewById(id).performClick();
			started[0] = shadowOf(host).getNextStartedActivity();
			return started[0] != null && type.getName().equals(started[0].getComponent().getClassName());
		});
		return started[0];
	}

	/** The screen the tap starts, with its lifecycle at hand. */
	public static <T extends Activity> ActivityController<T> live(Activity host, int id, Class<T> type) {
		return Robolectric.buildActivity(type, started(host, id, type)).setup();
	}

	public static <T extends Activity> T open(Activity host, int id, Class<T> type) {
		return live(host, id, type).get();
	}

	public static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** Picks "拍照" in dialog_headview; the camera writes the image to the file it was given. */
	public static void takePhoto(Activity a, String image) throws Exception {
		camera(a, Files.readAllBytes(new File("stubs/server/files/" + image).toPath()));
	}

	/** Picks "拍照" in dialog_headview; the camera ends with OK and writes the given bytes, or no file. */
	public static void camera(Activity a, byte[] image) throws Exception {
		// With storage mounted, the app takes the camera path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_iv).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		if (image != null) {
			// The camera writes to the file the app asked for; with no bytes, no file is made.
			Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.write(new File(out.getPath()).toPath(), image);
		}
		// The result carries no data, so the app has to read the file.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
	}

	public static HomeActivity homeTab(HomeActivity home) {
		home.findViewById(R.id.tab_home).performClick();
		ShadowLooper.idleMainLooper();
		return home;
	}

	public static HomeActivity moreTab(HomeActivity home) {
		home.findViewById(R.id.tab_more).performClick();
		ShadowLooper.idleMainLooper();
		return home;
	}

	/** Logs in through the login screen and returns the home screen it opens. */
	public static HomeActivity login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_account_edit, phone);
		type(login, R.id.login_pwd_edit, password);
		login.findViewById(R.id.login_btn).performClick();
		// The login reply arrives on a worker thread, and the home screen starts only after it.
		waitUntil(() -> login.isFinishing());
		return next(login, HomeActivity.class);
	}
}
