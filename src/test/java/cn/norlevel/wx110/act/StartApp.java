package cn.norlevel.wx110.act;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norlevel.view.MyFlowRadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the app runs in Robolectric as on a phone against the stand-in server: SplashAct, then
 * MainTabAct; each tab is shown once, its texts are printed and its screen is written to target/start-tabN.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
	static final int[] RADIO = { R.id.radio_button0, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3,
			R.id.radio_button4 };

	/** Starts the launcher screen and follows it to the main screen. */
	static MainTabAct launch() {
		SplashAct splash = start(SplashAct.class);
		advance(1500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		return start(Robolectric.buildActivity(MainTabAct.class, next));
	}

	static void showTab(MainTabAct main, int i) {
		((MyFlowRadioGroup) main.findViewById(R.id.main_radio)).check(RADIO[i]);
		waitHttp();
	}

	@Test
	public void start() throws Exception {
		// The phone's own position, as its location provider would give it.
		setFix(31.574729, 120.301663, "0510", "无锡市梁溪区人民中路", "三阳广场");
		MainTabAct main = launch();
		for (int i = 0; i < 5; i++) {
			showTab(main, i);
			advance(2500);
			View root = main.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 720, 1280);
			System.out.println("== tab " + i + " (" + tabChild(main, i).getClass().getSimpleName() + "): " + texts(root));
			Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(b));
			File f = new File("target/start-tab" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   screen: " + f.getAbsolutePath());
		}
	}
}
