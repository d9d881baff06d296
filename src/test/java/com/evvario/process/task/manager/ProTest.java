/*
 * Robolectric tests of the pro unlock and of native ads, each starting from the standard phone
 * with Alpha running. The tests check the Unlock PRO dialog and which purchase callbacks set the
 * pro preference. They also cover unlocking from restored or older purchases and a stored boost
 * flag. Finally, an ad item added to MainActivity.ads appears as a recommended row in all three
 * lists and reports impressions and clicks.
 */
package com.evvario.process.task.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.evvario.task.manager.R;
import com.startapp.android.publish.nativead.NativeAdDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pro purchase and native ads (shared/JOBS.md 10, 11). */
@RunWith(RobolectricTestRunner.class)
public class ProTest {
	private SharedPreferences prefs;

	@Before
	public void phone() throws Exception {
		Phone.standard();
		Phone.run("user.a", 11, 400, 2048);
		prefs = Phone.app().getSharedPreferences("prefs", 0);
	}

	@Test
	public void unlockProOpensThePurchaseAndOnlyAPurchaseUnlocks() throws Exception {
		MainActivity activity = Phone.launch();
		// Without pro, the launch creates the ad holder.
		assertNotNull(MainActivity.ads);
		// Hibernate without pro turns the main button into the unlock path. Confirming the dialog
		// does not set pro by itself.
		Phone.click(FragmentMain.btnHiber);
		Phone.click(FragmentMain.mainButton);
		MaterialDialog unlock = Phone.dialog();
		assertEquals("Unlock PRO", Phone.text(unlock.getTitleView()));
		assertNotNull(unlock.getCustomView());
		Phone.click(unlock.getActionButton(DialogAction.POSITIVE));
		assertFalse(prefs.getBoolean("pro", false));
		Phone.click(FragmentMain.mainButton);
		Phone.click(Phone.dialog().getActionButton(DialogAction.NEGATIVE));
		assertFalse(Phone.dialog().isShowing());

		// Only SKU_PRO sets pro here. SKU_BOOST does not, nor does a restore run against the
		// activity's own billing processor.
		activity.onProductPurchased(MainActivity.SKU_BOOST, null);
		assertFalse(prefs.getBoolean("pro", false));
		activity.onPurchaseHistoryRestored();
		assertFalse(prefs.getBoolean("pro", false));
		activity.onProductPurchased(MainActivity.SKU_PRO, null);
		assertTrue(prefs.getBoolean("pro", false));
		// After the purchase, both confirm buttons read CONFIRM and hibernate runs on Alpha.
		assertEquals("CONFIRM", Phone.text(FragmentMain.mainButton));
		assertEquals("CONFIRM", Phone.text(MainActivity.yesButton));
		Phone.click(FragmentMain.mainButton);
		assertTrue(Phone.text(activity.findViewById(R.id.terminalText)).contains("command: hibernate\n\nAlpha, result: success"));
	}

	@Test
	public void restoredOrOldPurchasesUnlockPro() throws Exception {
		MainActivity activity = Phone.launch();
		// This processor reports only SKU_HIBERNATE as bought, and restoring with it sets pro.
		MainActivity.bp = new BillingProcessor(activity, "", activity) {
			@Override
			public boolean isPurchased(String productId) {
				return productId.equals(MainActivity.SKU_HIBERNATE);
			}
		};
		activity.onPurchaseHistoryRestored();
		assertTrue(prefs.getBoolean("pro", false));

		// A stored boost flag alone also unlocks: after clearing the prefs and relaunching, pro is
		// true and no ad holder is made.
		prefs.edit().clear().putBoolean("boost", true).commit();
		Phone.launch();
		assertTrue(prefs.getBoolean("pro", false));
		assertNull(MainActivity.ads);
	}

	@Test
	public void receivedAdsShowUnderRecommendedApps() throws Exception {
		// Single-element arrays let the anonymous ad class count calls.
		final int[] clicks = {0};
		final int[] impressions = {0};
		NativeAdDetails ad = new NativeAdDetails() {
			public String getTitle() { return "Ad title"; }
			public String getDescription() { return "Ad text"; }
			public Bitmap getImageBitmap() { return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888); }
			public void sendClick(Context context) { clicks[0]++; }
			public void sendImpression(Context context) { impressions[0]++; }
		};
		MainActivity activity = Phone.launch();
		// The ad is added before the task and app loaders run again, and they append it under
		// RECOMMENDED APPS. Its row's app name reads empty, hence the ";;" ending.
		MainActivity.ads.getAds().add(new Appka("NativeAd", "", 0.0, null, false, 0, 0, 0, false, ad, null));
		new GetRunningTasks(activity).execute();
		new GetRunningApps(activity).execute();
		Phone.idle();
		assertTrue(Phone.names(FragmentTasksUser.listAdapter).endsWith("# RECOMMENDED APPS;;"));
		assertTrue(Phone.names(FragmentApps.listAdapter).endsWith("# RECOMMENDED APPS;;"));
		assertTrue(Phone.names(ViewSettings.listAdapter).endsWith("# RECOMMENDED APPS;;"));
		// The count is reset so that building the row below must send at least one impression.
		impressions[0] = 0;
		View row = Phone.row(FragmentTasksUser.listAdapter, "");
		assertTrue(impressions[0] > 0);
		assertEquals("Ad title", Phone.text(row.findViewById(R.id.text)));
		assertEquals("Ad text", Phone.text(row.findViewById(R.id.mem_text)));
		assertNotNull(((ImageView) row.findViewById(R.id.imageView)).getDrawable());
		// Tapping the ad row's button in the apps list sends exactly one click.
		Phone.tap(FragmentApps.listAdapter, "");
		assertEquals(1, clicks[0]);
	}
}
