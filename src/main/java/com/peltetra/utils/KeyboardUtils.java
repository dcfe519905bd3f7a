/*
 * Attaches a focus listener to an edit text that asks the input method service to show the soft
 * keyboard whenever the field gains focus.
 */
package com.peltetra.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    /** 输入框获得焦点时自动打开软键盘 */
    public static void setKeyboardOpen(EditText editText) {
        // This replaces any focus-change listener already set on the field. Losing focus does
        // nothing, so the keyboard is not hidden here.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });
    }
}
