package com.velbevan.ezadlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.rentanix.adlib.AdlibAdViewContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EzAdlibBannerTest {
	public static class AdActivity extends EzAdlibFragmentActivity {
		AdlibAdViewContainer slot;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			slot = new AdlibAdViewContainer(this, null);
			slot.setId(1);
			setContentView(slot);
		}
	}

	@Test
	public void bannerSlotTriesEachNetworkAndEndsEmpty() {
		AdActivity activity = Robolectric.setupActivity(AdActivity.class);
		EzAdlibManager.instance().addAdItem(EzAdlibManager.AD_TYPE_SHALLWEAD, "");
		EzAdlibManager.instance().addAdItem(EzAdlibManager.AD_TYPE_ADMOB, "unit");
		EzAdlibManager.instance().create("key");

		activity.setAdsContainer(1);
		assertEquals(1, activity.slot.getChildCount());

		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, activity.slot.getChildCount());
	}
}
