/*
 * Full-screen popup for grabbing a red envelope. The constructor inflates the layout and routes
 * three buttons to onClick. onClick either dismisses the popup or forwards to the
 * GrabActionListener, passing the popup itself. Callers switch the content to the missed or
 * grabbed state with showNoAdState or showAmountState.
 */
package com.galrarel.android.hotchat.activity.circleout.red_packets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.widget.dialog.BasePopupWindow;

/**
 * 抢红包弹框
 */
public class GrabRedEnvelopePopup extends BasePopupWindow implements View.OnClickListener {

    private View contentView;
    private GrabActionListener actionListener;

    public GrabRedEnvelopePopup(Context context, GrabActionListener actionListener) {
        contentView = View.inflate(context, R.layout.activity_grab_red_envelope_pop, null);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
        contentView.findViewById(R.id.search_wallet_ad).setOnClickListener(this);
        contentView.findViewById(R.id.ranking_list).setOnClickListener(this);
        setContentView(contentView);
        this.actionListener = actionListener;
        // Both dimensions are MATCH_PARENT, so the popup covers the whole window.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 没抢到红包
     */
    public void showNoAdState() {
        // Both state methods skip the work when contentView is null; the constructor always sets
        // it.
        if (contentView != null) {
            contentView.findViewById(R.id.no_from_ad).setVisibility(View.GONE);
            // Hides the loading view so only the result views for this state remain.
            contentView.findViewById(R.id.grab_ad_loding).setVisibility(View.GONE);
            contentView.findViewById(R.id.no_from_ad).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.grab_no_ad).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 抢到红包
     */
    public void showAmountState(String amount) {
        if (contentView != null) {
            contentView.findViewById(R.id.no_from_ad).setVisibility(View.GONE);
            contentView.findViewById(R.id.grab_ad_loding).setVisibility(View.GONE);
            // The amount text is the given string followed by the yuan string resource, so "8.88"
            // shows as 8.88 plus that suffix.
            contentView.findViewById(R.id.amount_money).setVisibility(View.VISIBLE);
            ((TextView) contentView.findViewById(R.id.amount_money))
                    .setText(amount + LibApplication.getStringRes(R.string.yuan));
            contentView.findViewById(R.id.amount_ad).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.search_wallet_ad).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Any other view id falls through with no action.
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.search_wallet_ad:
                // The popup instance is handed to the listener so it can act on the same window,
                // for example to dismiss it.
                actionListener.onWalletAdClick(this);
                break;
            case R.id.ranking_list:
                actionListener.onRankingClick(this);
                break;
        }
    }

    /**
     * Receives the wallet and ranking button clicks; each method is given the popup whose button
     * was tapped.
     */
    public interface GrabActionListener {
        void onWalletAdClick(GrabRedEnvelopePopup redEnvelopePopup);

        void onRankingClick(GrabRedEnvelopePopup grabRedEnvelopePopup);
    }
}
