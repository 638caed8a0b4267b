/*
 * Provides a text field with a drop-down arrow beside it. Tapping the arrow shows the current data
 * items in a dialog, and picking one replaces the field's text. The list is copied in setData and
 * turned into an array each time the dialog opens, so the caller's list and the open dialog stay
 * independent.
 */
package com.bratatix.editprint.scalelabel.mylabel.UIExtend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

// A text box with a button that offers a list of items to fill it; free text entry stays possible
public class ComboBox extends LinearLayout {

    private EditText editText;
    private ImageButton buttonDropDown;
    private List<String> data = new ArrayList<String>();

    public ComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        editText = new EditText(context);
        editText.setSingleLine(true);
        // Width 0 with weight 1 makes the text box take all width the arrow button leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        buttonDropDown = new ImageButton(context);
        buttonDropDown.setImageResource(android.R.drawable.arrow_down_float);
        // The listener builds a new dialog on every tap, so it always shows the latest setData
        // list.
        buttonDropDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
        addView(buttonDropDown, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setData(List<String> data) {
        // Copying means later edits to the caller's list do not change the items, and a null list
        // throws NullPointerException.
        this.data = new ArrayList<String>(data);
    }

    private void showDropDown() {
        // The snapshot fixes what the dialog shows, so the clicked index always maps to a shown
        // item even if setData runs while it is open; an empty list shows a dialog with no rows.
        final String[] items = data.toArray(new String[0]);
        new AlertDialog.Builder(getContext())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen item replaces the whole text, not just the cursor position.
                        setText(items[which]);
                    }
                })
                .show();
    }
}
