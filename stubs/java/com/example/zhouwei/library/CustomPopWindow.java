// Stand-in for com.example.zhouwei.library's CustomPopWindow: a builder around Android's
// PopupWindow that shows a content view below an anchor.
package com.example.zhouwei.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class CustomPopWindow {

    private final PopupWindow mPopupWindow;

    private CustomPopWindow(PopupWindow popupWindow) {
        mPopupWindow = popupWindow;
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    /** Closes the popup (the spelling is the one the app calls). */
    public void dissmiss() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public static class PopupWindowBuilder {

        private final Context mContext;
        private View mContentView;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean mFocusable;

        public PopupWindowBuilder(Context context) {
            mContext = context;
        }

        public PopupWindowBuilder setView(View contentView) {
            mContentView = contentView;
            return this;
        }

        /**
         * Sizes in pixels, or MATCH_PARENT (-1) / WRAP_CONTENT (-2). A 0 (an anchor not laid out
         * yet) is taken as WRAP_CONTENT rather than an invisible popup.
         */
        public PopupWindowBuilder size(int width, int height) {
            mWidth = width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : width;
            mHeight = height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
            return this;
        }

        /** A focusable popup also closes on the back key and on a touch outside it. */
        public PopupWindowBuilder setFocusable(boolean focusable) {
            mFocusable = focusable;
            return this;
        }

        public CustomPopWindow create() {
            if (mContentView == null) {
                throw new IllegalStateException("CustomPopWindow: setView(..) was not called");
            }
            PopupWindow popupWindow = new PopupWindow(mContentView, mWidth, mHeight, mFocusable);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(mFocusable);
            return new CustomPopWindow(popupWindow);
        }
    }
}
