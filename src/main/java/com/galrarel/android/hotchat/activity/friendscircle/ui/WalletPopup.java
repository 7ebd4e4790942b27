/*
 * Presents the wallet_popup layout as a transparent wrap-content dropdown that an outside touch
 * can close, with a title text the caller can change. showAtAnchor measures the content first so
 * its width can enter the horizontal offset.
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

public class WalletPopup extends BasePopupWindow {

	private View contentView;

	public WalletPopup(final Context context) {
		super();
		contentView = LayoutInflater.from(context).inflate(R.layout.wallet_popup, null);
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
		rootView.measure(spec, spec);

		// Example: an anchor 120px wide, content 240px wide and xOffDp 10, with dpToPx(10)
		// returning 20, give -240 + 20 + 60 = -160. The popup's right edge then sits 20px right of
		// the anchor's center.
		int offx = -contentView.getMeasuredWidth() + ScreenUtils.dpToPx((float) xOffDp) + anchor.getWidth() / 2;
		int offy = -ScreenUtils.dpToPx(4.0F);
		showAsDropDown(anchor, offx, offy);
	}

	public void setPopupTitle(String title) {
		((TextView) contentView.findViewById(R.id.title_pop)).setText(title);
	}

}
