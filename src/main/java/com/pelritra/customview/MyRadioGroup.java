/*
 * Extends RadioGroup by hooking addView and, through a hierarchy listener placed on every nested
 * ViewGroup, each later child addition, so that RadioButtons at any depth receive the shared click
 * listener. Exclusivity then takes two steps: checkExclusive walks the rows and clears every other
 * nested button, and RadioGroup.check records the id and looks after direct children.
 */
package com.pelritra.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup whose RadioButtons stay exclusive even when they sit inside rows (LinearLayouts or
 * other ViewGroups) instead of being direct children. A plain RadioGroup only looks after its
 * direct children.
 * <p>
 * Nested buttons are found when their row is added to the group (or added to a row already in
 * the group). A nested button that is already checked then becomes the group's checked button.
 * Tapping a nested button checks it and unchecks every other button of the group. check(int),
 * getCheckedRadioButtonId() and the group's OnCheckedChangeListener work as in RadioGroup. A
 * button without an id is given one. The buttons' own OnCheckedChangeListeners are left alone; the
 * group takes their OnClickListener.
 */
public class MyRadioGroup extends RadioGroup {

	private final View.OnClickListener nestedClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tap has already checked the button (RadioButton never unchecks itself).
			if (((RadioButton) v).isChecked()) {
				checkExclusive((RadioButton) v);
			}
		}
	};

	private final ViewGroup.OnHierarchyChangeListener rowListener = new ViewGroup.OnHierarchyChangeListener() {
		@Override
		public void onChildViewAdded(View parent, View child) {
			// Rows already in the group report new children here, so buttons added later are taken
			// in as well; removal is ignored, and a removed button keeps the group's click
			// listener.
			attachNested(child);
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
		}
	};

	public MyRadioGroup(Context context) {
		super(context);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// super.addView runs first so the new row is already a child when checkExclusive walks
		// getChildAt, letting a checked button inside it clear its siblings.
		super.addView(child, index, params);
		// Direct RadioButtons are handled by RadioGroup itself.
		if (!(child instanceof RadioButton)) {
			attachNested(child);
		}
	}

	/**
	 * Takes charge of every RadioButton inside the view (the view itself included).
	 */
	private void attachNested(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			// check(int) works by id, so a button without one is given its hashCode as an id
			// before it is registered.
			if (button.getId() == View.NO_ID) {
				button.setId(button.hashCode());
			}
			button.setOnClickListener(nestedClickListener);
			// A button checked in XML takes over from buttons attached earlier: adding row A with
			// a checked button, then row B with another, leaves only B's button checked.
			if (button.isChecked()) {
				checkExclusive(button);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// setOnHierarchyChangeListener replaces any listener the row already had.
			group.setOnHierarchyChangeListener(rowListener);
			for (int i = 0; i < group.getChildCount(); i++) {
				attachNested(group.getChildAt(i));
			}
		}
	}

	/**
	 * Unchecks every other nested RadioButton, then records the button as the checked one with
	 * check(int), which also unchecks a checked direct child and tells the group's listener.
	 */
	private void checkExclusive(RadioButton button) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Direct RadioButtons are kept in step by RadioGroup through check().
			if (child instanceof ViewGroup) {
				uncheckNested((ViewGroup) child, button);
			}
		}
		check(button.getId());
	}

	/**
	 * A depth-first walk that clears every checked RadioButton except keep, compared by reference;
	 * setChecked(false) still fires each button's own change listener.
	 */
	private void uncheckNested(ViewGroup group, RadioButton keep) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				if (child != keep && ((RadioButton) child).isChecked()) {
					((RadioButton) child).setChecked(false);
				}
			} else if (child instanceof ViewGroup) {
				uncheckNested((ViewGroup) child, keep);
			}
		}
	}
}
