/*
 * Displays the find_popup layout in a wrap-content dropdown that a touch outside it can close, and
 * lets callers set its title text. showAtAnchor measures the inflated content before showing, so
 * the popup's right edge can be placed relative to the anchor's horizontal center.
 */
package com.galrarel.android.hotchat.activity.friendscircle.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.widget.dialog.BasePopupWindow;

public class FindPopup extends BasePopupWindow {

    private View contentView;

    public FindPopup(final Context context) {
        super();
        contentView = LayoutInflater.from(context).inflate(R.layout.find_popup, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x0000));
    }

    /**
     * 根据 指定的view 显示pop 在 anchor 的下方
     * 
     * @param anchor
     * @param xOffDp
     *            x方向偏移(以 中心点为圆心 , 单位 dp 向右移动)
     */
    public void showAtAnchor(View anchor, int xOffDp) {
        View rootView = contentView;
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The popup has not been laid out yet, so measuring without constraints is what gives the
        // offset below a real content width.
        rootView.measure(spec, spec);

        // Example: content 200px wide, anchor 100px wide and xOffDp 0 give -200 + 0 + 50 = -150,
        // so the popup's right edge lands on the anchor's center.
        int offx = -contentView.getMeasuredWidth() + ScreenUtils.dpToPx((float) xOffDp) + anchor.getWidth() / 2;
        int offy = -ScreenUtils.dpToPx(4.0F);
        showAsDropDown(anchor, offx, offy);
    }

    public void setPopupTitle(String title) {
        ((TextView) contentView.findViewById(R.id.title_pop)).setText(title);
    }

}
