package com.cylalix.audio.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cylalix.audio.manage.model.MobileConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AudioManagerInitTest {

	private static final String D_DRIVER = "com.cylalix.audio.driver.D.DovilaSDKInterface";

	@Test
	public void unlistedPhoneGetsOnlyTheDefaultDEntry() {
		ShadowBuild.setModel("Unlisted Phone");
		AudioManager<Boolean, Object, Object> manager = new AudioManager<>();
		assertTrue(manager.init(RuntimeEnvironment.getApplication(), ""));

		assertEquals(1, AudioManager.configList.size());
		MobileConfig d = AudioManager.configList.get(0);
		assertTrue(d.isDefaultSDK());
		assertNull(d.getDeviceType());
		assertEquals(D_DRIVER, d.getTargetClass());
		assertEquals("com.cylalix.audio.config.D.DovilaConfig", d.getConfigClass());
		assertEquals("com.cylalix.audio.config.D.MobileConfig", d.getMobileConfigClass());
		assertFalse(manager.checkAudioParamsExistingState("A10000001"));
	}

	@Test
	public void listedPhoneGetsItsEntryFromThe14700File() {
		ShadowBuild.setModel("Nexus 5");
		AudioManager<Boolean, Object, Object> manager = new AudioManager<>();
		manager.init(RuntimeEnvironment.getApplication(), "");

		assertEquals(2, AudioManager.configList.size());
		MobileConfig listed = AudioManager.configList.get(0);
		assertEquals("A10000001", listed.getDeviceType());
		assertEquals("Nexus 5", listed.getModel());
		assertEquals(3, listed.getBaudrate());
		assertEquals("n", listed.getMinAmplitude());
		assertEquals(D_DRIVER, listed.getTargetClass());
		assertNull(AudioManager.configList.get(1).getDeviceType());
		assertTrue(manager.checkAudioParamsExistingState("A10000001"));
	}
}
