/*
 * Shows a numeric keypad as a bottom dialog and reports each key press to one registered listener
 * as an integer code: 0 to 9 for the digit keys, 10 for the decimal point and 11 for delete.
 * createContentView inflates the keypad with no dimming behind the dialog and routes all twelve
 * buttons to onClick. onClick maps the button id to its code and passes it through input. The
 * listener is cleared on dismiss, so it has to be set again before the same dialog is shown
 * another time.
 */
package com.ixdedex.mobiletalk.ui.activity.pay;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.ui.widget.BottomDialog;

public class NumberInputDialog extends BottomDialog implements View.OnClickListener {

    @Override
    protected View createContentView(Dialog dialog, Bundle savedInstanceState) {
        final Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // A dim amount of 0 leaves the screen behind the keypad undimmed. getWindow can return
            // null, so the call is guarded.
            dialogWindow.setDimAmount(0f);
        }
        final View view = View.inflate(getActivity(),
                R.layout.activity_num_input_layout, null);
        view.findViewById(R.id.btn_login_num0).setOnClickListener(this);
        view.findViewById(R.id.btn_login_num1).setOnClickListener(this);
        view.findViewById(R.id.btn_login_num2).setOnClickListener(this);
        view.findViewById(R.id.btn_login_num3).setOnClickListener(this);
        view.findViewById(R.id.btn_login_num4).setOnClickListener(this);
        view.findViewById(R.id.btn_login_num5).setOnClickListener(this);
        view.findViewById(R.id.btn_login_num6).setOnClickListener(this);
        view.findViewById(R.id.btn_login_num7).setOnClickListener(this);
        view.findViewById(R.id.btn_login_num8).setOnClickListener(this);
        view.findViewById(R.id.btn_login_num9).setOnClickListener(this);
        view.findViewById(R.id.btn_point).setOnClickListener(this);

        view.findViewById(R.id.btn_num_del).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Digit buttons send their own value, while the point key sends 10 and delete sends 11. A
        // listener must therefore treat codes above 9 as commands, not digits.
        switch (v.getId()) {
            case R.id.btn_login_num0:
                input(0);
                break;
            case R.id.btn_login_num1:
                input(1);
                break;
            case R.id.btn_login_num2:
                input(2);
                break;
            case R.id.btn_login_num3:
                input(3);
                break;
            case R.id.btn_login_num4:
                input(4);
                break;
            case R.id.btn_login_num5:
                input(5);
                break;
            case R.id.btn_login_num6:
                input(6);
                break;
            case R.id.btn_login_num7:
                input(7);
                break;
            case R.id.btn_login_num8:
                input(8);
                break;
            case R.id.btn_login_num9:
                input(9);
                break;
            case R.id.btn_num_del:
                input(11);
                break;
            case R.id.btn_point:
                input(10);
                break;
            default:
                break;
        }
    }

    private void input(int keyCode) {
        // Presses made while no listener is set, including any after dismissal, are dropped.
        if (inputListener != null) {
            inputListener.onNumberInput(keyCode);
        }
    }

    public interface OnNumberInputListener {
        void onNumberInput(int keyCode);
    }

    private OnNumberInputListener inputListener;

    public void setOnNumberInputListener(OnNumberInputListener inputListener) {
        this.inputListener = inputListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the listener after super.onDismiss releases the dialog's reference to whatever
        // registered it.
        inputListener = null;
    }
}
