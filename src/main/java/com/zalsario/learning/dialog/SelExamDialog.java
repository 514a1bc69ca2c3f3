/*
 * A dialog showing the selexam layout. The constructor wires no button listeners.
 */
package com.zalsario.learning.dialog;

import android.app.Dialog;
import android.content.Context;

import com.zalsario.learning.R;

/**
 * 选择学习方式：重考(cqButton)或修读(xdButton)
 */
public class SelExamDialog extends Dialog {

	public SelExamDialog(Context context) {
		super(context);
		setContentView(R.layout.selexam);
	}
}
