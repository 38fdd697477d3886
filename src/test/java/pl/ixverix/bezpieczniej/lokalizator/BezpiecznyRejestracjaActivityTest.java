package pl.ixverix.bezpieczniej.lokalizator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BezpiecznyRejestracjaActivityTest {

	@Test
	public void startsOnFirstPageWithoutSettings() {
		BezpiecznyRejestracjaActivity activity = Robolectric
				.buildActivity(BezpiecznyRejestracjaActivity.class).setup().get();
		assertEquals(0, activity.flipper.getDisplayedChild());
		assertFalse(activity.isFinishing());
	}
}
