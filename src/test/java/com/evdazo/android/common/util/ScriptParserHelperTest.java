/*
 * Checks that ScriptParserHelper.mclColorToInt turns colon-separated colour text into a packed
 * ARGB int: three parts, as in 255:0:0, give full alpha, and a fourth part, as in 0:0:255:128,
 * sets alpha to 128.
 */
package com.evdazo.android.common.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScriptParserHelperTest {

	@Test
	public void scriptColoursBecomeArgb() {
		assertEquals(0xFFFF0000, ScriptParserHelper.mclColorToInt("255:0:0"));
		assertEquals(Color.argb(128, 0, 0, 255), ScriptParserHelper.mclColorToInt("0:0:255:128"));
	}
}
