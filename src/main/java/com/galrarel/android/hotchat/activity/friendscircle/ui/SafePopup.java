/*
 * Shows the safe_popup layout as a small wrap-content dropdown under an anchor, closable by a
 * touch outside it, with a settable title_pop text. The content view is inflated once in the
 * constructor, so setPopupTitle works before or after showAtAnchor.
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

public class SafePopup extends BasePopupWindow {

    private View contentView;

    public SafePopup(final Context context) {
        super();
        contentView = LayoutInflater.from(context).inflate(R.layout.safe_popup, null);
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
        // Measuring with no constraints gives the content its natural width before it has ever
        // been laid out.
        rootView.measure(spec, spec);

        int offx = -contentView.getMeasuredWidth() + ScreenUtils.dpToPx((float) xOffDp) + anchor.getWidth() / 2;
        // Shifting up by 4dp makes the popup overlap the anchor's bottom edge slightly.
        int offy = -ScreenUtils.dpToPx(4.0F);
        showAsDropDown(anchor, offx, offy);
    }

    public void setPopupTitle(String title) {
        ((TextView) contentView.findViewById(R.id.title_pop)).setText(title);
    }

}
