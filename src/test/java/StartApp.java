import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.news.imageandtest.activity.AtlasContentActivity;
import com.pelmedor.gold.util.ViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import stubserver.StubServers;

/**
 * Starts the app under Robolectric as a device would: the server stand-ins run, the activity named
 * by -Dstart is launched (string extras from -Dextra.KEY=VALUE), the screen settles, its visible
 * texts are printed one a line and a picture of it goes to target/screens/ACTIVITY.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServers.start();
		Context context = RuntimeEnvironment.getApplication();
		Class<? extends Activity> cls = Class.forName(
				System.getProperty("start", "com.jh.common.login.LoginActivity")).asSubclass(Activity.class);
		Intent intent = new Intent(context, cls);
		if (cls == AtlasContentActivity.class) {// photo news opens by id, as from a favourite: -Dnewsid=n3
			intent = AtlasContentActivity.getIntent(context, System.getProperty("newsid"), null, null);
		}
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith("extra.")) {
				intent.putExtra(key.substring(6), System.getProperty(key));
			}
		}
		// the host's part: the launched activity is the top running task, as a device reports it
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context, cls);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		// the native graphics start on this thread, before the app's workers decode pictures at once
		File warm = File.createTempFile("warm", ".png");
		FileOutputStream png = new FileOutputStream(warm);
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		BitmapFactory.decodeFile(warm.getPath());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		for (int i = 0; i < 25; i++) {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (System.getProperty("gold") != null) {// the gold helper's alert: -Dgold=100
			ViewUtil.showMessageAlert(activity, System.getProperty("gold"));
			shadowOf(Looper.getMainLooper()).idle();
		}
		String click = System.getProperty("click");
		if (click != null) {// a tap on the view with this id, e.g. -Dclick=Praise; its dialog is pictured at once
			activity.findViewById(activity.getResources().getIdentifier(click, "id", activity.getPackageName())).performClick();
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + cls.getName());
		printTexts(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			printTexts(dialog.getWindow().getDecorView());
			picture(dialog.getWindow().getDecorView(), cls.getSimpleName() + "-dialog");
		}
		picture(root, cls.getSimpleName());
	}

	/** Writes a picture of view to target/screens/NAME.png. */
	private static void picture(View root, String name) throws Exception {
		if (root.getWidth() == 0) {// shown but not laid out yet
			root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File screen = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(screen);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screen: " + screen.getPath());
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) {
				System.out.println(text);
			} else if (((TextView) view).getHint() != null) {
				System.out.println("(" + ((TextView) view).getHint() + ")");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
