/*
 * Shows a modal help box whose body text comes from NamedVariableProvider.helpMessage, with a
 * title and one OK button. The back key is consumed and touches outside are ignored, so the OK
 * button or interruptMe closes it. All text uses the bold Tahoma typeface from FontLibrary, which
 * falls back to another font when Tahoma is absent. The constructor's context must be an
 * MclAppContext, because onCreate casts it to read the project width.
 */
package com.evdazo.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.android.MclAppContext;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.R;

public class HelpDialog extends Dialog implements MclDialog {
    private TextView message;
    private Context context;

    public HelpDialog(Context context) {
        super(context,R.style.RoundedInfoDialog);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning true consumes the back key so it cannot cancel the dialog; other keys
                // get default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        LinearLayout rl = (LinearLayout) getLayoutInflater().inflate(R.layout.help_message_box,null);
        setContentView(rl);
        // Minimum width is four fifths of the scaled project width, with integer division first:
        // 1003 gives 1003 / 5 = 200, then 200 * 4 = 800.
        rl.setMinimumWidth(AppDimension.DEFAULT.getScaledWidth(((MclAppContext) context).getMclProjectContext().getProjectWidth(), 0) / 5 * 4);

        TextView title = (TextView)rl.findViewById(R.id.title);
        title.setText("Help");
        title.setTypeface(FontLibrary.getTypeface(FontLibrary.TAHOMA_BOLD));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        message = (TextView)rl.findViewById(R.id.body);
        // Body height stays between a third and two thirds of the screen; on a 1920-pixel-tall
        // display that is 640 to 1280 pixels.
        message.setMinHeight(metrics.heightPixels / 3);
        message.setMaxHeight(metrics.heightPixels * 2 / 3);
        message.setText(NamedVariableProvider.helpMessage);
        // Lets help text taller than the maximum height scroll inside the body view.
        message.setMovementMethod(ScrollingMovementMethod.getInstance());
        message.setTypeface(FontLibrary.getTypeface(FontLibrary.TAHOMA_BOLD));
        message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        LinearLayout buttons = (LinearLayout)rl.findViewById(R.id.buttons);
        DialogButton okButton = new DialogButton(getContext(),"OK", 1);
        buttons.addView(okButton,buildButtonParams(1));

        // Together with the key listener, this leaves the OK button as the only way for the user
        // to close the dialog.
        setCanceledOnTouchOutside(false);
    }

    private Drawable getButtonBackground()
    {
        // The same nine-patch is used for focused, selected and other states, so the button looks
        // the same in all of them.
        StateListDrawable states = new StateListDrawable();
        NinePatchDrawable normalDrawable = (NinePatchDrawable) getContext().getResources().getDrawable(R.drawable.btn_holo);
        states.addState(new int[]{android.R.attr.state_focused}, normalDrawable);
        states.addState(new int[]{android.R.attr.state_selected}, normalDrawable);
        states.addState(new int[]{0},normalDrawable);
        return states;
    }

    private LinearLayout.LayoutParams buildButtonParams(int count)
    {
        // Zero width combined with a weight makes the container share space by weight rather than
        // by the button's own width.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT);
        buttonParams.leftMargin = 10;
        buttonParams.rightMargin = 10;
        // Weight is 1 / max(2, count): one button gets 0.5 and three get a third each.
        buttonParams.weight = 1f / Math.max(2,count);

        return buttonParams;
    }

    private void onCloseMessageBox() {
        MclEngineProxyHelper.getInstance().resumeMainInterpreterThread();
    }

    @Override
    public void interruptMe() {
        // Lets other code close the dialog as if the user had pressed OK.
        dismiss();
    }

    @Override
    public View getVoiceMclView() {
        return null;
    }

    private class DialogButton extends Button {
        private DialogButton(Context context, String text, int resulting) {
            super(context);
            setIncludeFontPadding(false);
            setButtonText(text);
            this.resulting = resulting;
            setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
            setTypeface(FontLibrary.getTypeface((FontLibrary.TAHOMA_BOLD)));
            setTextColor(Color.BLACK);
            setMinimumWidth(AppDimension.deviceWidth / 4);
            setBackgroundDrawable(getButtonBackground());
            setSingleLine(true);
            // Clicking only dismisses the dialog.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        private void setButtonText(String text) {
            setEnabled(true);
            setText(text);
        }

        private int resulting;
    }

}
