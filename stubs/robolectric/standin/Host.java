/*
 * Stand-in for the Android device that hosts the app, under Robolectric. It starts each activity
 * the app asks for and pauses, stops, resumes and destroys them as the device would, lets the
 * clock run, and passes on a user's taps, menu choices, typing and Back. The start command and the
 * tests drive the app through it.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Host {

	private static final long STEP = 50;

	private final Application app = RuntimeEnvironment.getApplication();
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private Toast shownToast;

	public Host() {
		// Frames come with the clock, as a display's vsync does, so animations end.
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * Starts and returns the activity the intent resolves to, as the launcher or a USB attach does,
	 * even if it has already finished.
	 */
	public Activity launch(Intent intent) {
		if (intent.getComponent() == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		}
		app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		Activity launched = follow();
		settle();
		return launched;
	}

	/** Starts the app as its launcher icon does. */
	public Activity launchApp() {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName()));
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	/** Lets the given time pass, on the clock and for the probe's own thread alike. */
	public void run(long millis) {
		for (long passed = 0; passed < millis; passed += STEP) {
			try {
				Thread.sleep(STEP);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
			follow();
		}
	}

	/** Taps the shown view, list row or dialog button whose text or id name is given. */
	public void tap(String target) {
		View view = find(dialogView(), target);
		if (view == null) {
			view = find(current().getWindow().getDecorView(), target);
		}
		if (view == null) {
			throw new IllegalArgumentException("Nothing to tap: " + target);
		}
		View row = view;
		for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
			if (parent instanceof AbsListView) {
				AbsListView list = (AbsListView) parent;
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				settle();
				return;
			}
			row = (View) parent;
		}
		view.performClick();
		settle();
	}

	/** Chooses the options-menu item with the given title on the current screen. */
	public void menu(String title) {
		Activity activity = current();
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(String.valueOf(item.getTitle()))) {
				activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				settle();
				return;
			}
		}
		throw new IllegalArgumentException("No menu item: " + title);
	}

	/** Types into the first text field on the current screen, replacing what it holds. */
	public void type(String text) {
		EditText field = (EditText) first(current().getWindow().getDecorView(), EditText.class::isInstance);
		if (field == null) {
			throw new IllegalArgumentException("No text field to type in");
		}
		field.setText(text);
		settle();
	}

	public void back() {
		current().onBackPressed();
		settle();
	}

	/** Leaves every screen, as closing the app does, so the probe is let go. */
	public void close() {
		if (!stack.isEmpty()) {
			stack.pop().pause().stop().destroy();
		}
		while (!stack.isEmpty()) {
			stack.pop().destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The current screen, its shown texts, an open dialog's texts and a new toast's text. */
	public String describe() {
		if (current() == null) {
			return "screen: none";
		}
		StringBuilder out = new StringBuilder("screen: ").append(current().getClass().getSimpleName());
		out.append("\n  shows: ").append(String.join(" | ", texts(current().getWindow().getDecorView())));
		View dialog = dialogView();
		if (dialog != null) {
			out.append("\n  dialog: ").append(String.join(" | ", texts(dialog)));
		}
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != shownToast) {
			shownToast = toast;
			out.append("\n  toast: ").append(String.join(" | ", texts(toast.getView())));
		}
		return out.toString();
	}

	/** Lets a few frames pass, so that what a tap or a new screen set off is laid out and run. */
	private void settle() {
		run(3 * STEP);
	}

	/**
	 * Starts what the app asked for and closes what it finished, as the device's task stack does;
	 * returns the first activity it started, if any.
	 */
	private Activity follow() {
		Activity first = null;
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			ActivityController<? extends Activity> previous = stack.peek();
			if (previous != null) {
				previous.pause();
			}
			stack.push(Robolectric.buildActivity(activityClass(next), next).setup());
			if (first == null) {
				first = stack.peek().get();
			}
			if (previous != null) {
				previous.stop();
				if (previous.get().isFinishing()) {
					previous.destroy();
					stack.remove(previous);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
			stack.pop().pause().stop().destroy();
			if (!stack.isEmpty()) {
				stack.peek().restart().resume();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		return first;
	}

	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("No such activity: " + intent.getComponent(), e);
		}
	}

	private static View dialogView() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
	}

	private static View find(View view, String target) {
		return first(view, shown -> (shown instanceof TextView
				&& target.equals(((TextView) shown).getText().toString()))
				|| (shown.getId() > 0 && target.equals(idName(shown))));
	}

	private static String idName(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** The first shown view, depth first, that matches. */
	private static View first(View view, Predicate<View> matches) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (matches.test(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = first(group.getChildAt(i), matches);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts.addAll(texts(group.getChildAt(i)));
			}
		}
		return texts;
	}
}
