/*
 * Builds its view tree in code on the first show, from values the fluent setters stored: a rounded
 * background box, an optional title, the content, a thin line, and a row of one or two equal
 * buttons. Button text, colour and size come from per-index arrays. A button's index decides
 * whether it reports onConfirm or onCancel after it dismisses the dialog, so a dismiss fade from
 * BaseDialog is already playing when the action runs.
 */
package com.zalrabex.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrabex.common.util.ConvertUtils;
import com.zalrabex.dialog.BaseDialog;
import com.zalrabex.dialog.listener.DialogAction;

/**
 * A message dialog: an optional title, the content text and one or two buttons in a rounded box.
 * The setters are fluent and take effect when the dialog is first shown. With two buttons the
 * left one cancels and the right one confirms; a single button confirms. A button click
 * dismisses the dialog, then tells the DialogAction.
 */
public class StyledDialogBuilder extends BaseDialog<StyledDialogBuilder> {
    /**
     * The fixed title text, shown only while titleShow is true.
     */
    private static final String TITLE = "温馨提示";
    /**
     * Colour of the 1 px line above the buttons and of the divider between them.
     */
    private static final int LINE_COLOR = 0xFFDCDCDC;

    private boolean titleShow = true;
    private int bgColor = Color.WHITE;
    /**
     * Measured in dp and converted when the view is built.
     */
    private float cornerRadius = 3f;
    private int contentGravity = Gravity.CENTER_VERTICAL;
    private String content;
    /**
     * Any value other than 1 gives two buttons.
     */
    private int btnNum = 2;
    private int contentTextColor = 0xFF383838;
    private float contentTextSize = 17f;
    /**
     * One size serves both buttons until more are given.
     */
    private float[] btnTextSize = {15f};
    /**
     * With btnNum(1) the single button shows the first entry, so a one-item array gives it its own
     * label.
     */
    private String[] btnText = {"取消", "确定"};
    /**
     * One colour serves both buttons until more are given.
     */
    private int[] btnTextColor = {0xFF8A8A8A};
    private DialogAction action;

    public StyledDialogBuilder(Context context) {
        super(context);
    }

    public StyledDialogBuilder isTitleShow(boolean show) {
        titleShow = show;
        return this;
    }

    public StyledDialogBuilder bgColor(int color) {
        bgColor = color;
        return this;
    }

    /** In dp. */
    public StyledDialogBuilder cornerRadius(float radius) {
        cornerRadius = radius;
        return this;
    }

    public StyledDialogBuilder contentGravity(int gravity) {
        contentGravity = gravity;
        return this;
    }

    public StyledDialogBuilder content(String text) {
        content = text;
        return this;
    }

    /** 1 or 2. */
    public StyledDialogBuilder btnNum(int num) {
        btnNum = num;
        return this;
    }

    public StyledDialogBuilder contentTextColor(int color) {
        contentTextColor = color;
        return this;
    }

    /** In sp. */
    public StyledDialogBuilder contentTextSize(float size) {
        contentTextSize = size;
        return this;
    }

    /** Per button, from the left, in sp; the last value serves any further button. */
    public StyledDialogBuilder btnTextSize(float... sizes) {
        btnTextSize = sizes;
        return this;
    }

    /** Per button, from the left. */
    public StyledDialogBuilder btnText(String... texts) {
        btnText = texts;
        return this;
    }

    /** Per button, from the left; the last value serves any further button. */
    public StyledDialogBuilder btnTextColor(int... colors) {
        btnTextColor = colors;
        return this;
    }

    public StyledDialogBuilder setOnBtnClickListeners(DialogAction action) {
        this.action = action;
        return this;
    }

    /**
     * This runs once, on the first show, so setters called after that do not change this dialog's
     * view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(bgColor);
        // For example, 3 dp at density 2 gives 6 px.
        bg.setCornerRadius(ConvertUtils.dp2px(cornerRadius));
        root.setBackground(bg);
        int pad = ConvertUtils.dp2px(15f);
        if (titleShow) {
            TextView title = new TextView(context);
            title.setText(TITLE);
            title.setTextColor(contentTextColor);
            // The title is 3 sp larger than the content, so the default of 17 gives 20.
            title.setTextSize(contentTextSize + 3f);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            // There is no bottom padding, since the content's top padding already separates the
            // two.
            title.setPadding(pad, pad, pad, 0);
            root.addView(title);
        }
        TextView contentView = new TextView(context);
        contentView.setText(content);
        contentView.setTextColor(contentTextColor);
        contentView.setTextSize(contentTextSize);
        contentView.setGravity(contentGravity);
        contentView.setPadding(pad, pad, pad, pad);
        // Full width gives the content's gravity room to act horizontally.
        root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View line = new View(context);
        line.setBackgroundColor(LINE_COLOR);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        LinearLayout buttons = new LinearLayout(context);
        // Capped at two, so index 1 is the highest button.
        int count = btnNum == 1 ? 1 : 2;
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(LINE_COLOR);
                // A 1 px vertical divider goes before the second button only.
                buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // A width of 0 with weight 1 splits the row evenly between the buttons, each 45 dp
            // tall.
            buttons.addView(button(i, count), new LinearLayout.LayoutParams(0, ConvertUtils.dp2px(45f), 1f));
        }
        root.addView(buttons);
        setContentView(root);
        if (getWindow() != null) {
            // A transparent window background lets the rounded corners of root show instead of the
            // window's own frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private TextView button(int index, int count) {
        TextView button = new TextView(getContext());
        button.setGravity(Gravity.CENTER);
        // A missing text gives an empty label.
        button.setText(index < btnText.length ? btnText[index] : "");
        // The index is clamped to the last entry, so with one colour, button 1 uses min(1, 0) = 0;
        // the array needs at least one entry.
        button.setTextColor(btnTextColor[Math.min(index, btnTextColor.length - 1)]);
        button.setTextSize(btnTextSize[Math.min(index, btnTextSize.length - 1)]);
        // The last button confirms: with two buttons, index 1 confirms and index 0 cancels; with
        // one, index 0 confirms.
        final boolean confirm = index == count - 1;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means that, with a dismiss fade, the callback runs while the
                // dialog is still fading out.
                dismiss();
                if (action != null) {
                    if (confirm) {
                        action.onConfirm();
                    } else {
                        action.onCancel();
                    }
                }
            }
        });
        return button;
    }
}
