/*
 * Checks that MyRadioGroup keeps one choice when its buttons sit in LinearLayout rows inside it
 * rather than directly under it, which a plain RadioGroup does not track. Robolectric supplies the
 * Android views, so the test runs on the JVM.
 */
package com.pelritra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.pelritra.customview.MyRadioGroup;

/** The SKU rows of a goods page: buttons in nested rows stay one choice. */
@RunWith(RobolectricTestRunner.class)
public class MyRadioGroupTest {

	@Test
	public void buttonsInNestedRowsStayExclusive() {
		Context c = RuntimeEnvironment.getApplication();
		MyRadioGroup group = new MyRadioGroup(c);
		RadioButton[] buttons = new RadioButton[4];
		for (int row = 0; row < 2; row++) {
			LinearLayout line = new LinearLayout(c);
			group.addView(line);
			for (int i = 0; i < 2; i++) {
				RadioButton b = new RadioButton(c);
				// Ids run from 10 to 13 in row order: buttons[2] is row 1, first button, so 10 + 1
				// * 2 + 0 = 12, the id asserted at the end.
				b.setId(10 + row * 2 + i);
				line.addView(b);
				buttons[row * 2 + i] = b;
			}
		}
		buttons[1].performClick();
		// A click in the second row must uncheck the button chosen in the first row.
		buttons[2].performClick();
		assertTrue(buttons[2].isChecked());
		assertFalse(buttons[1].isChecked());
		assertEquals(12, group.getCheckedRadioButtonId());
	}
}
