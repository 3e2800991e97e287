package com.android.tongyi.zhangguibaoshouyin.report;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.adapter.WheelAdapter;
import com.obbedor.app.core.views.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The host that starts the app the way a phone would: the launcher activity of the manifest, the main
 * looper in real time, every activity the app starts (for results too), every finish and back.
 * Steps come from the file named by -Dsteps (type, click, click-text, swipe, wheel, key, back, wait, shot);
 * after each step it prints the screen and any intent started for another app, and saves a PNG under
 * target/screens/. It does not start the server.
 * Tests drive the app through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	/** One started activity, with the request code it was started for (-1 when none). */
	static class Screen {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int requestCode;
	}

	final LinkedList<Screen> stack = new LinkedList<Screen>();
	/** The intents the app started for other apps (dialer, mail, browser), oldest first. */
	public final List<Intent> outside = new ArrayList<Intent>();
	private int shots;
	/** How many of the outside intents the report has printed. */
	private int printedOutside;

	@Test
	public void host() throws Exception {
		String steps = System.getProperty("steps");
		// Without -Dsteps the test does nothing, so ordinary test runs pass by it.
		if (steps == null) {
			return;
		}
		launch();
		report("start");
		for (String line : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			// Blank lines and lines starting with # are skipped.
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			step(line);
			report(line);
		}
	}

	/** Starts the launcher activity that the manifest names, lets it run half a second, and gives it. */
	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity launcher = open(main, -1);
		run(500);
		return launcher;
	}

	/** Opens an activity as the app would open it by this intent, on top of the current one. */
	public Activity open(Intent intent, int requestCode) {
		String name;
		if (intent.getComponent() != null) {
			name = intent.getComponent().getClassName();
		} else {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				throw new IllegalStateException("no activity for " + intent);
			}
			name = info.activityInfo.name;
		}
		// The screen under loses focus and pauses as on a phone; one already finishing is left to
		// close.
		if (!stack.isEmpty() && !current().isFinishing()) {
			stack.getLast().controller.windowFocusChanged(false).pause();
		}
		Screen screen = new Screen();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
			screen.controller = Robolectric.buildActivity(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		screen.intent = intent;
		screen.requestCode = requestCode;
		stack.add(screen);
		// a phone that the user taps is in touch mode, where buttons take no focus; the window of the
		// screen on top has the focus
		try {
			android.app.Instrumentation instrumentation = ReflectionHelpers.callStaticMethod(
					Class.forName("androidx.test.platform.app.InstrumentationRegistry"), "getInstrumentation");
			instrumentation.setInTouchMode(true);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// setup creates, starts and resumes the activity; the window focus comes after.
		screen.controller.setup().windowFocusChanged(true);
		return screen.controller.get();
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.getLast().controller.get();
	}

	/** Runs the main looper in real time for the given milliseconds, following the app's moves. */
	public void run(long millis) {
		long last = System.currentTimeMillis(), end = last + millis;
		do {
			try {
				// Steps of 20 ms, about a frame each.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// the looper's clock follows the real time that passed, however slow the step was
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
			last = now;
			follow();
		} while (System.currentTimeMillis() < end);
	}

	/** Opens the activities the app started and closes the ones that finished. */
	void follow() {
		org.robolectric.shadows.ShadowActivity.IntentForResult started;
		// The same start is taken off the application's list too, so it is not seen twice.
		while (!stack.isEmpty() && (started = shadowOf(current()).getNextStartedActivityForResult()) != null) {
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// The app's own activities are opened here; starts for other apps are only recorded.
			if (isActivityOfThisApp(started.intent)) {
				open(started.intent, started.requestCode);
			} else {
				outside.add(started.intent);
			}
		}
		boolean changed = true;
		while (changed) {
			changed = false;
			// The scan starts again from the top after each close, since indexes shift and closing
			// may finish others.
			for (int i = stack.size() - 1; i >= 0; i--) {
				Screen screen = stack.get(i);
				Activity activity = screen.controller.get();
				if (activity.isFinishing() || activity.isDestroyed()) {
					close(i);
					changed = true;
					break;
				}
			}
		}
	}

	private boolean isActivityOfThisApp(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
		}
		return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0) != null;
	}

	private void close(int index) {
		Screen screen = stack.remove(index);
		Activity activity = screen.controller.get();
		// After the removal the top screen's index equals the new size.
		boolean wasTop = index == stack.size();
		if (!activity.isDestroyed()) {
			screen.controller.pause().stop().destroy();
		}
		if (wasTop && !stack.isEmpty()) {
			Screen under = stack.getLast();
			// The result reaches the screen under only if started for one (code 0 or more), and
			// before that screen resumes, as on a phone.
			if (screen.requestCode >= 0) {
				shadowOf(under.controller.get()).callOnActivityResult(screen.requestCode,
						shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
			}
			under.controller.restart().resume().windowFocusChanged(true);
		}
	}

	/** Runs one step of the host's language. */
	public void step(String line) {
		// At most three parts: verb, id and the rest, so typed text keeps its spaces.
		String[] parts = line.split("\\s+", 3);
		String verb = parts[0];
		if (verb.equals("type")) {
			// a composite field (the app's CustomEditText, FormEditText) takes the text in the edit box it holds
			find(shown(parts[1]), EditText.class).setText(parts.length > 2 ? parts[2] : "");
		} else if (verb.equals("click")) {
			tap(shown(parts[1]));
		} else if (verb.equals("swipe")) {
			swipe(shown(parts[1]), parts[2]);
		} else if (verb.equals("wheel")) {
			WheelView wheel = (WheelView) shown(parts[1]);
			WheelAdapter items = ReflectionHelpers.getField(wheel, "adapter");
			int index = 0;
			// The wheel is turned to the item whose text matches, counting from 0.
			while (!parts[2].equals(items.getItem(index))) {
				if (++index >= items.getItemsCount()) {
					throw new IllegalStateException("no item " + parts[2] + " on wheel " + parts[1]);
				}
			}
			// setCurrentItem tells the wheel's listeners, as a turn by hand would.
			wheel.setCurrentItem(index);
		} else if (verb.equals("key")) {
			EditText box = find(shown(parts[1]), EditText.class);
			// "search" sends the search action; any other word sends Enter down and up.
			if (parts[2].equals("search")) {
				box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			} else {
				box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
				box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
			}
		} else if (verb.equals("click-text")) {
			// The whole rest of the line is the text, spaces included.
			clickText(line.substring(verb.length()).trim());
		} else if (verb.equals("back")) {
			// the Back key as a phone sends it: to the top window that takes focus, down then up
			List<View> roots = roots();
			// The activity's window when no other one takes focus.
			View top = roots.get(0);
			for (View root : roots) {
				// Roots go newest last, so the last focusable one wins.
				if (root.getLayoutParams() instanceof WindowManager.LayoutParams
						&& (((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
					top = root;
				}
			}
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (verb.equals("wait")) {
			// Seconds, fractions allowed: "wait 1.5" runs 1500 ms.
			run((long) (Double.parseDouble(parts[1]) * 1000));
			return;
		} else if (verb.equals("shot")) {
			shot(parts[1]);
			return;
		} else {
			throw new IllegalArgumentException("unknown step: " + line);
		}
		// Every other step gets 300 ms for the app to react.
		run(300);
	}

	/**
	 * The view with this id name in the top window (dialog, pop-up, then the activity); of several in a window,
	 * the one that lies on screen (not the one on a pager's page beside the shown one).
	 */
	public View view(String idName) {
		Activity activity = current();
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		// getIdentifier gives 0 for a name the app does not have.
		if (id == 0) {
			throw new IllegalArgumentException("no id " + idName);
		}
		List<View> roots = roots();
		// Newest window first, so a dialog's view comes before the activity's view of the same id.
		for (int i = roots.size() - 1; i >= 0; i--) {
			View found = match(roots.get(i), v -> v.getId() == id);
			if (found != null) {
				return found;
			}
		}
		throw new IllegalStateException("no view " + idName + " on " + activity.getClass().getSimpleName());
	}

	/** The view with this id name, which must be on screen: a user cannot tap or type on a hidden view. */
	public View shown(String idName) {
		View found = view(idName);
		if (!found.isShown()) {
			throw new IllegalStateException(idName + " is not shown on " + current().getClass().getSimpleName());
		}
		return found;
	}

	/** The view itself or the first view of the type inside it. */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * A finger's swipe across the view, to the left, right, up or down: a pager goes a page on or back; a list
	 * swiped up goes on to its last row (where it asks for its next page), swiped down it is pulled from its top.
	 */
	public void swipe(View view, String way) {
		AbsListView list = find(view, AbsListView.class);
		// the last row as the swipe begins: the page it asks for on the way does not move the end on
		int end = list == null ? 0 : list.getCount() - 1;
		float w = view.getWidth(), h = view.getHeight();
		// From 90% to 10% of the view across its middle, or back for the other way.
		float[] line = way.equals("left") ? new float[] {w * 0.9f, h / 2, w * 0.1f, h / 2}
				: way.equals("right") ? new float[] {w * 0.1f, h / 2, w * 0.9f, h / 2}
				: way.equals("up") ? new float[] {w / 2, h * 0.9f, w / 2, h * 0.1f} : new float[] {w / 2, h * 0.1f, w / 2, h * 0.9f};
		// Up to 50 swipes until the row that was last at the start shows; other ways return after
		// one.
		for (int tries = 0; tries < 50; tries++) {
			long t = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, line[0], line[1], 0));
			for (int k = 1; k <= 10; k++) {
				// Ten moves 20 ms apart carry the finger along the line.
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE,
						line[0] + (line[2] - line[0]) * k / 10, line[1] + (line[3] - line[1]) * k / 10, 0));
			}
			// the finger rests before it lifts, so nothing flings on past where it was taken
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, line[2], line[3], 0));
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 520, MotionEvent.ACTION_UP, line[2], line[3], 0));
			for (int frame = 0; frame < 15; frame++) {
				run(20);
				// windows are not drawn here: the view's own scroll animation (a pager settling on its page) steps
				// as a drawn frame would step it
				view.computeScroll();
			}
			if (!way.equals("up") || list == null || list.getLastVisiblePosition() >= end) {
				return;
			}
		}
	}

	public void clickText(String text) {
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View found = match(roots.get(i), v -> v instanceof TextView && v.isShown()
					&& text.equals(((TextView) v).getText().toString().trim()));
			if (found != null) {
				tap(found);
				run(300);
				return;
			}
		}
		throw new IllegalStateException("no text " + text + " on " + current().getClass().getSimpleName());
	}

	/** A finger's tap on the view: the nearest view from it up that takes clicks takes it. */
	private static void tap(View found) {
		// Climbs to the nearest clickable view, stopping at a row of a list or grid.
		while (!found.isClickable() && found.getParent() instanceof View && !(found.getParent() instanceof AdapterView)) {
			found = (View) found.getParent();
		}
		if (!found.isClickable() && found.getParent() instanceof AdapterView) {
			// a row of a list or grid: the tap goes to the list's item listener
			AdapterView<?> list = (AdapterView<?>) found.getParent();
			int position = list.getPositionForView(found);
			list.performItemClick(found, position, list.getItemIdAtPosition(position));
		} else {
			found.performClick();
		}
	}

	/** The first view under this one that matches, one whose rectangle lies within the window before one that does not. */
	private static View match(View root, Predicate<View> test) {
		List<View> found = new ArrayList<View>();
		collect(root, test, found);
		for (View view : found) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			View window = view.getRootView();
			// Lies wholly inside the window's bounds.
			if (at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight()) {
				return view;
			}
		}
		// With none on screen, the first in tree order, or null when nothing matches.
		return found.isEmpty() ? null : found.get(0);
	}

	private static void collect(View view, Predicate<View> test, List<View> out) {
		if (test.test(view)) {
			out.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), test, out);
		}
	}

	/**
	 * The root views of the windows on screen: the current activity's, its dialogs' and pop-ups' (not those
	 * of activities under it or finished), the activity's first, the newest last.
	 */
	public List<View> roots() {
		List<View> roots = new ArrayList<View>();
		View decor = current().getWindow().getDecorView();
		roots.add(decor);
		// the current activity's windows only: its dialogs (its token) and pop-ups (over one of its windows)
		List<Object> tokens = new ArrayList<Object>();
		tokens.add(current().getWindow().getAttributes().token);
		tokens.add(decor.getWindowToken());
		try {
			Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
			List<View> views = ReflectionHelpers.getField(global, "mViews");
			for (View v : views) {
				Object token = v.getLayoutParams() instanceof WindowManager.LayoutParams
						? ((WindowManager.LayoutParams) v.getLayoutParams()).token : null;
				// A window joins when its token is one collected; its own window token then lets
				// windows over it join too.
				if (v != decor && v.isShown() && token != null && tokens.contains(token)) {
					roots.add(v);
					tokens.add(v.getWindowToken());
				}
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return roots;
	}



	/** The texts on screen, top window last, as a user reads them. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		for (View root : roots()) {
			collect(root, out);
		}
		return out;
	}

	/** The texts shown in this view and its children, as a user reads them. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// INVISIBLE and GONE views are skipped with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (!text.isEmpty()) {
				out.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	public Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog gives null.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	void report(String step) {
		System.out.println("== " + step);
		Activity activity = current();
		System.out.println("activity: " + (activity == null ? "(none: the app has closed)" : activity.getClass().getSimpleName()));
		if (activity == null) {
			return;
		}
		System.out.println("texts: " + texts());
		Dialog dialog = dialog();
		if (dialog != null) {
			List<String> texts = new ArrayList<String>();
			collect(dialog.getWindow().getDecorView(), texts);
			System.out.println("dialog: " + texts);
		}
		System.out.println("toast: " + toast());
		// Only the outside intents new since the last report are printed.
		for (; printedOutside < outside.size(); printedOutside++) {
			Intent intent = outside.get(printedOutside);
			System.out.println("outside: " + intent.getAction() + " " + (intent.getData() == null ? "" : intent.getData()));
		}
		// Shots are numbered 01, 02 and so on, so the files sort in step order.
		shot(String.format("%02d", ++shots));
	}

	/** Saves a PNG of the screen, windows drawn over each other, at a phone's size. */
	public void shot(String name) {
		// 480 by 800 pixels, a phone's size.
		int width = 480, height = 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		for (View root : roots()) {
			root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
			int save = canvas.save();
			// The activity is drawn at the top and other windows centred: e.g. a dialog 300 tall
			// goes 250 down.
			canvas.translate(0, root == current().getWindow().getDecorView() ? 0 : Math.max(0, (height - root.getMeasuredHeight()) / 2));
			root.draw(canvas);
			canvas.restoreToCount(save);
		}
		File dir = new File("target/screens");
		// Creates target/screens on the first shot.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
