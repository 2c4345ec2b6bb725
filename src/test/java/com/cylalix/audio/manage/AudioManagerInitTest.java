/*
 * Checks what AudioManager.init leaves in the static configList on a phone with no per-model
 * entries: a single default entry naming the stack D driver, config and mobile-config classes,
 * with no device type, so no PN has stored settings.
 */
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

@RunWith(RobolectricTestRunner.class)
public class AudioManagerInitTest {

	private static final String D_DRIVER = "com.cylalix.audio.driver.D.DovilaSDKInterface";

	@Test
	public void phoneGetsOnlyTheDefaultDEntry() {
		AudioManager<Boolean, Object, Object> manager = new AudioManager<>();
		assertTrue(manager.init(RuntimeEnvironment.getApplication(), ""));

		assertEquals(1, AudioManager.configList.size());
		MobileConfig d = AudioManager.configList.get(0);
		assertTrue(d.isDefaultSDK());
		assertNull(d.getDeviceType());
		assertEquals(D_DRIVER, d.getTargetClass());
		assertEquals("com.cylalix.audio.config.D.DovilaConfig", d.getConfigClass());
		assertEquals("com.cylalix.audio.config.D.MobileConfig", d.getMobileConfigClass());
		// The only entry has no device type, so a concrete PN such as A10071623 finds no stored
		// settings.
		assertFalse(manager.checkAudioParamsExistingState("A10071623"));
	}
}
