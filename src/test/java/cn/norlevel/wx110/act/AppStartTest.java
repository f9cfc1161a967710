/*
 * Launches the app through StartApp, then switches tabs from last to first, checking each tab's
 * tag and the class of the screen it hosts.
 */
package cn.norlevel.wx110.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppStartTest extends AppTestBase {

	@Test
	public void startsFromSplashIntoTabsAndSwitchesThem() {
		MainTabAct main = StartApp.launch();
		Class<?>[] screens = { Tab0HomeAct.class, Tab1HomeAct.class, Tab2HomeAct.class, Tab3HomeAct.class,
				Tab4HomeAct.class };
		// Counting down means tab 0 is also reached by switching away from tab 1.
		for (int i = 4; i >= 0; i--) {
			StartApp.showTab(main, i);
			assertEquals("tab" + i, main.getTabHost().getCurrentTabTag());
			assertTrue(screens[i].isInstance(tabChild(main, i)));
		}
	}
}
