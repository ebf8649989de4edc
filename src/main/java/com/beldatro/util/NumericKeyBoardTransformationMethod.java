/*
 * Extends the password transformation but returns the source text unchanged, so typed characters
 * stay visible instead of masked.
 */
package com.beldatro.util;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class NumericKeyBoardTransformationMethod extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return source;
        }
}
