/*
 * Shows the user's wallet: the balance, four income totals and an income chart, with entry points
 * to the income details, bank cards, withdrawal and pay-password settings. Every onResume reloads
 * the figures through loadWalletInfo and, after a 500 ms delay, may show a one-time guide popup
 * over the balance. The balance from that load is kept in totalAmount for the withdrawal screen
 * and stored in WalletInfo, which VerifyWithdrawDepositActivity reads later. The settings popup
 * leads either to changing the pay password or, through checkWithdrawEligibility, to the
 * forgot-password screen or the add-card screen, depending on whether any card is bound. One
 * loadingDialog covers both requests.
 */
package com.galrarel.android.hotchat.activity.my_wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.circleout.red_packets.RedPacketIncomeActivity;
import com.galrarel.android.hotchat.activity.friendscircle.ui.WalletPopup;
import com.galrarel.android.hotchat.activity.setting.HelpFeedbackActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.RequestFactory;
import com.galrarel.android.hotchat.core.cache2.GuideAttribute;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.bankcard.BankCardListModel;
import com.galrarel.android.hotchat.core.model.bankcard.IncomeModel;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.NumberFormatter;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.LoadingDialog;
import com.galrarel.android.hotchat.lib.widget.NumberAnimationView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的钱包页面
 * */
public class WalletActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Kept in a field so its own listener callbacks can dismiss it; each tap on settings replaces
     * it with a new popup.
     */
    private PasswordOptionsPopup morePopup;
    /**
     * Monthly income items from the last successful load; each item becomes one chart point.
     */
    private List<IncomeModel.IncomeItem> mIncomeList = new ArrayList<IncomeModel.IncomeItem>();
    /**
     * Created in onCreate, before onResume first shows it; both requests show it, and it is
     * dismissed on each outcome and when leaving the screen.
     */
    private LoadingDialog loadingDialog;
    /**
     * Balance string from the last successful load, passed to WithdrawDepositActivity as
     * "total_amount"; it stays null until a load succeeds.
     */
    private String totalAmount;

    /**
     * 显示点击收益引导页
     * */
    private void showIncomeGuide(){
        // The popup is anchored to the balance view, the same view whose click opens the
        // total-assets detail page.
        WalletPopup popup = new WalletPopup(this);
        popup.setPopupTitle(LibApplication.getStringRes(R.string.click_look_Income));
        popup.showAtAnchor(findViewById(R.id.total_assets_num), 61);
    }
    //请求数据接口
    private void loadWalletInfo(String userId){
        // The dialog is shown before the request and dismissed in both handlers. Because onResume
        // calls this method, every return to the screen starts a fresh load.
        loadingDialog.show();
        RequestFactory.fetchUserInfo(userId)
                .execute(addCallback(new RequestCallback() {
                    @Override
                    public void onRequestSuccess(BaseResponse baseResponse) {
                        handleSuccess((IncomeModel) baseResponse);
                    }

                    @Override
                    public void onRequestFailure(BaseResponse baseResponse) {
                        handleFailure((IncomeModel) baseResponse);
                    }

                    public void handleSuccess(IncomeModel incomeModel) {
                        removeCallback(this);
                        loadingDialog.dismiss();
                        // Replaces the list instead of adding to it, so the chart reflects only
                        // this response.
                        mIncomeList = incomeModel.getIncomeList();
                        // The balance is parsed with Double.valueOf for the animated number, so a
                        // non-numeric balance throws a NumberFormatException there. The other
                        // income fields are shown with two decimals: referral income through
                        // formatDecimal, and the rest through formatDoubleString.
                        totalAmount = incomeModel.getBalance();
                        ((NumberAnimationView)findViewById(R.id.total_assets_num)).setPrefixAndSuffix("",LibApplication.getStringRes(R.string.yuan));
                        ((NumberAnimationView)findViewById(R.id.total_assets_num)).setNumber(Double.valueOf(incomeModel.getBalance()));;
                        ((TextView)findViewById(R.id.accumulated_income_num)).setText(NumberFormatter.formatDoubleString(incomeModel.getTeamIncome(), 2));
                        ((TextView)findViewById(R.id.endorsement_income_num)).setText(NumberFormatter.formatDoubleString(incomeModel.getSelfIncome(), 2));;
                        ((TextView)findViewById(R.id.grab_income_num)).setText(NumberFormatter.formatDecimal(incomeModel.getReferralIncome(), 2, true));
                        ((TextView)findViewById(R.id.reading_income_num)).setText(NumberFormatter.formatDoubleString(incomeModel.getIncome(), 2));

                        // 存储可用余额
                        WalletInfo.setBalance(incomeModel.getBalance());

                        ChartView chartView = (ChartView) findViewById(R.id.chart);
                        // With an empty list the chart is not touched, so it keeps any data from
                        // an earlier load.
                        if(mIncomeList.size()>0) {
                            String[] monthsIncome = new String[mIncomeList.size()];
                            double[] moneyIncome = new double[mIncomeList.size()];
                            String[] getIncomeData = new String[mIncomeList.size()];
                            for (int i = 0; i < mIncomeList.size(); i++) {
                                // Each label is the item's time string without its first five
                                // characters; a time shorter than five characters makes substring
                                // throw.
                                monthsIncome[i] = mIncomeList.get(i).getTime().substring(5);
                                // The plotted value is the money formatted to two decimals and
                                // parsed back, so the point height matches the two-decimal text.
                                moneyIncome[i] = Double.parseDouble(NumberFormatter.formatDoubleString(mIncomeList.get(i).getMoney(),2));
                                // The third array holds each point's display text: the china_money
                                // string followed by the amount padded to two decimals.
                                getIncomeData[i] = LibApplication.getStringRes(R.string.china_money) +
                                        NumberFormatter.padDecimals(Double.parseDouble(mIncomeList.get(i).getMoney()), 2);
                            }
                            // The three arrays are index-aligned, so entry i of each describes the
                            // same income item.
                            chartView.setData(monthsIncome, moneyIncome, getIncomeData);
                        }
                    }

                    public void handleFailure(IncomeModel incomeModel) {
                        // Unlike a success, a failure leaves the shown figures, totalAmount and
                        // the chart with their previous values.
                        ToastUtils.showToast(R.string.request_data_fail);
                        removeCallback(this);
                        loadingDialog.dismiss();
                    }
                }));
    }
    //检查更改支付密码接口
    public void checkWithdrawEligibility(final String accountId){
        // Called from the forgot-password option: it fetches the bound cards to decide which
        // screen to open.
        loadingDialog.show();
        RequestFactory.fetchBoundBankCards(accountId)
                .execute(addCallback(new RequestCallback() {
                    @Override
                    public void onRequestSuccess(BaseResponse response) {
                        handleSuccess((BankCardListModel) response);
                    }

                    @Override
                    public void onRequestFailure(BaseResponse response) {
                        handleFailure((BankCardListModel) response);
                    }

                    public void handleSuccess(BankCardListModel response) {
                        removeCallback(this);
                        loadingDialog.dismiss();
                        if(null != response){
                            // At least one bound card opens ForgetPayPasswordActivity; an empty
                            // list opens AddBankCardActivity with "jump_card_info_page" set to
                            // "8".
                            if(response.getCardList().size() > 0){
                                Intent intent = new Intent(WalletActivity.this, ForgetPayPasswordActivity.class);
                                startActivity(intent);
                            }else{
                                Intent intent = new Intent(WalletActivity.this, AddBankCardActivity.class);
                                intent.putExtra("jump_card_info_page","8");
                                startActivity(intent);
                            }
                        }
                    }

                    public void handleFailure(BankCardListModel response) {
                        // A failure only closes the dialog, with no message, and the user stays on
                        // the wallet.
                        removeCallback(this);
                        loadingDialog.dismiss();
                    }
                }));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so the "total_assets" extra is read and passed to
        // WalletInfo.setMobile only for a successful result.
        if(-1 == resultCode){
            WalletInfo.setMobile(data.getStringExtra("total_assets"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                // The dialog is dismissed before finishing so it is not left showing over an
                // activity that is going away.
                loadingDialog.dismiss();
                finish();
                break;
            case R.id.setting:
                // A new popup and listener are built on every tap, and each option dismisses the
                // popup through the morePopup field after acting.
                morePopup = new PasswordOptionsPopup(this, new PasswordOptionsPopup.OptionsListener() {
                    @Override
                    public void onUpdatePasswordClick(PasswordOptionsPopup popupWindow) {
                        Intent intent = new Intent(WalletActivity.this,VerifyPayPasswordActivity.class);
                        intent.putExtra("veifypassword","3");
                        // CLEAR_TOP reuses an existing VerifyPayPasswordActivity in the task and
                        // removes any screens above it, instead of stacking another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        morePopup.dismiss();
                    }

                    @Override
                    public void onForgetPasswordClick(PasswordOptionsPopup popupWindow) {
                        checkWithdrawEligibility(CurrentUserManager.getCurrentUser().getAccountId());
                        morePopup.dismiss();
                    }
                });
                // Shown at the bottom of the window that holds the settings button.
                morePopup.showAtLocation(v, Gravity.BOTTOM, 0 ,0);
                break;
            case R.id.total_assets_num:
                //总资产明细页
                Intent mIntent = new Intent(this,IncomeDetailActivity.class);
                // The three IncomeDetailActivity cases differ only in the value of the "detail"
                // extra, which picks the kind of income shown.
                mIntent.putExtra("detail","1");
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
                break;
            case R.id.reading_income_rl:
                //阅读收益明细页
                Intent mIntent1 = new Intent(this,IncomeDetailActivity.class);
                mIntent1.putExtra("detail","2");
                mIntent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent1);
                break;
            case R.id.endorsement_income_rl:
                //代言收益明细页
                Intent mIntent2 = new Intent(this,IncomeDetailActivity.class);
                mIntent2.putExtra("detail","3");
                mIntent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent2);
                break;
            case R.id.grab_income_rl:
                //抢红包收益明细页
                Intent mIntent3 = new Intent(this,RedPacketIncomeActivity.class);
                // Red-packet income has its own activity and needs no extra.
                mIntent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent3);
                break;
            case R.id.read_ads_make_money_rl:
                //点击跳转到我要广告-阅读文章赚钱
                startActivity(new Intent(this, HelpFeedbackActivity.class).putExtra("help_feedback", "3").addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;
            case R.id.endorsement_ads_make_money_rl:
                //点击跳转到我要广告-用户代言赚钱
                startActivity(new Intent(this, HelpFeedbackActivity.class).putExtra("help_feedback", "4").addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;
            case R.id.add_bank_card_btn:
                // CLEAR_TOP reuses an existing BankCardActivity in the task rather than adding a
                // second copy.
                startActivity(new Intent(this, BankCardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.withdraw_deposit_btn:
                // totalAmount is passed as it is, which is null if no load has succeeded yet.
                Intent intent = new Intent(this,WithdrawDepositActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("total_amount",totalAmount);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        // The dialog must exist before onResume runs, since loadWalletInfo shows it straight away.
        loadingDialog = new LoadingDialog(this, LibApplication.getStringRes(R.string.request2));
        //返回按钮
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.add_bank_card_btn).setOnClickListener(this);
        findViewById(R.id.withdraw_deposit_btn).setOnClickListener(this);
        //总资产明细页
        findViewById(R.id.total_assets_num).setOnClickListener(this);
        //阅读收益明细
        findViewById(R.id.reading_income_rl).setOnClickListener(this);
        //代言收益明细
        findViewById(R.id.endorsement_income_rl).setOnClickListener(this);
        //抢红包收益明细
        findViewById(R.id.grab_income_rl).setOnClickListener(this);
        //设置按钮
        findViewById(R.id.setting).setOnClickListener(this);
        //阅读文章赚钱
        findViewById(R.id.read_ads_make_money_rl).setOnClickListener(this);
        //用户代言赚钱
        findViewById(R.id.endorsement_ads_make_money_rl).setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key dismisses the dialog and finishes here, then still passes the event on to
        // super.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            loadingDialog.dismiss();
            WalletActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including when the withdrawal flow returns here through
        // CLEAR_TOP with SINGLE_TOP, so the balance and chart show the latest state.
        loadWalletInfo(CurrentUserManager.getCurrentUser().getAccountId());

        Handler handle = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Once the guide has been shown, the saved flag keeps it from appearing on any
                // later resume.
                if (!GuideAttribute.loadSearchGuideShown()) {
                    showIncomeGuide();
                    GuideAttribute.saveSearchGuideShown(true);
                }
            }
        };
        // The Handler is created on the main thread in onResume, so the guide check runs there 500
        // ms after each resume.
        handle.postDelayed(run, 500);
    }
}
