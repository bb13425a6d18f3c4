/*
 * A dialog with no title bar, whose content is the custom_dialog layout, set up entirely in the
 * constructor.
 */
package com.talvavo.live.Helper;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.talvavo.live.R;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
    }
}
