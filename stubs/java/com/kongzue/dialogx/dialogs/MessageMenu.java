// Stand-in for DialogX's MessageMenu, which the served DialogX (0.0.49) does not have: a
// single-choice menu with a title, message and buttons, built on the served BottomMenu.
package com.kongzue.dialogx.dialogs;

import com.kongzue.dialogx.interfaces.OnBottomMenuButtonClickListener;
import com.kongzue.dialogx.interfaces.OnMenuButtonClickListener;
import com.kongzue.dialogx.interfaces.OnMenuItemSelectListener;

public class MessageMenu extends BottomMenu {

    /** Shows the items at once, none selected yet. */
    public static MessageMenu show(String[] items) {
        MessageMenu menu = new MessageMenu();
        menu.setMenuList(items);
        menu.setSingleSelection();
        menu.show();
        return menu;
    }

    @Override
    public MessageMenu show() {
        if (!isShow()) {
            super.show();
        }
        return this;
    }

    @Override
    public MessageMenu setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public MessageMenu setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    @Override
    public MessageMenu setShowSelectedBackgroundTips(boolean show) {
        super.setShowSelectedBackgroundTips(show);
        return this;
    }

    @Override
    public MessageMenu setSelection(int index) {
        super.setSelection(index);
        return this;
    }

    @Override
    public MessageMenu setCancelButton(CharSequence text) {
        super.setCancelButton(text);
        return this;
    }

    /** Each tap on an item selects it and reports it; the menu stays open for its buttons. */
    public MessageMenu setOnMenuItemClickListener(OnMenuItemSelectListener<MessageMenu> listener) {
        super.setOnMenuItemClickListener(new OnMenuItemSelectListener<BottomMenu>() {
            @Override
            public boolean onClick(BottomMenu dialog, CharSequence text, int index) {
                return true;
            }

            @Override
            public void onOneItemSelect(BottomMenu dialog, CharSequence text, int index, boolean select) {
                listener.onOneItemSelect(MessageMenu.this, text, index, select);
            }
        });
        return this;
    }

    public MessageMenu setOkButton(CharSequence text, OnMenuButtonClickListener<MessageMenu> listener) {
        super.setOkButton(text, (OnBottomMenuButtonClickListener<BottomMenu>) (dialog, v) -> listener.onClick(this, v));
        return this;
    }

    public MessageMenu setCancelButton(CharSequence text, OnMenuButtonClickListener<MessageMenu> listener) {
        super.setCancelButton(text, (OnBottomMenuButtonClickListener<BottomMenu>) (dialog, v) -> listener.onClick(this, v));
        return this;
    }
}
