/*
 * Shows wallet records in one of three pull-to-refresh lists: trade records, income records, and
 * records for the endorsement tab. The "detail" intent extra ("1", "2" or "3") picks the list.
 * Each list pages by cursor: the first request sends "-1", each non-empty reply stores the id of
 * its last row in that list's LastId field, and load-more sends that id with a page size of "10".
 * Pull gestures from all three lists reach one listener, which waits 500 ms on the handler and
 * chooses the load from detailType, while tab clicks swap the visible list. One canLoad flag keeps
 * the three lists to one request at a time; pulls and tab clicks clear it before requesting, and
 * every outcome of a load sets it again.
 */
package com.galrarel.android.hotchat.activity.my_wallet;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.my_wallet.adapter.IncomeDetailAdapter;
import com.galrarel.android.hotchat.activity.my_wallet.adapter.IncomeRecordAdapter;
import com.galrarel.android.hotchat.activity.my_wallet.adapter.TransactionDetailAdapter;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.RequestFactory;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.bankcard.IncomeDetailListModel;
import com.galrarel.android.hotchat.core.model.bankcard.TradeListModel;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.LoadingDialog;
import com.galrarel.android.hotchat.lib.widget.pultorefreshlist.XListView;

/**
 * 钱包交易详情列表
 */
public class IncomeDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the income and endorsement tabs; onCreate hides it for type "1", where only the
     * transaction tab is shown.
     */
    private LinearLayout incomeLayout;
    private View  incomeTab;
    private View transactionTab;
    private View endorsementTab;


    /**
     * One listener serves all three lists, so it picks the request from the current detailType
     * rather than from the list that was pulled.
     */
    private XListView.XRefreshListener listListener = new XListView.XRefreshListener() {
        @Override
        public void onRefresh() {
            // Runs 500 ms after the pull and passes "-1" so the active list reloads its first page.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {


                    // canLoad is cleared only after the network check passes, so an offline pull
                    // leaves it true and just closes the refresh header through stopLoading.
                    if(detailType.equals("1")){
                        if (canLoad) {
                            if (NetworkUtil.isNetworkAvailable()) {
                                canLoad = false;
                                loadTransactionDetail(userId,"-1","10");
                            } else {
                                ToastUtils.showToast(R.string.no_network);
                                stopLoading();
                            }
                        }
                    }else if(detailType.equals("3")){
                        if (canLoad) {
                            if (NetworkUtil.isNetworkAvailable()) {
                                canLoad = false;
                                loadRepresentDetail(userId,"-1","10");
                            } else {
                                ToastUtils.showToast(R.string.no_network);
                                stopLoading();
                            }
                        }
                    }else if(detailType.equals("2")){
                        if (canLoad) {
                            if (NetworkUtil.isNetworkAvailable()) {
                                canLoad = false;
                                loadIncomeDetail(userId, "-1","10");
                            } else {
                                ToastUtils.showToast(R.string.no_network);
                                stopLoading();
                            }
                        }
                    }
                }
            }, 500);
        }

        @Override
        public void onLoadMore() {
            // Load-more sends the stored cursor instead of "-1". For example, if the last
            // transaction page ended with trade id 57, the request sends "57" as lastId. There is
            // no network check here; the load method does it and resets canLoad when offline.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(detailType.equals("1")){
                        // The load is posted again to the list's own queue. If a request is still
                        // in flight, canLoad is false and nothing starts. The footer then stays in
                        // its loading state until that request calls stopLoading, which stops all
                        // three lists.
                        transactionList.post(new Runnable() {
                            @Override
                            public void run() {
                                if (canLoad) {
                                    canLoad = false;
                                    loadTransactionDetail(userId, transactionLastId,"10");

                                }

                            }
                        });
                    }else if(detailType.equals("3")) {
                        representList.post(new Runnable() {
                            @Override
                            public void run() {
                                if (canLoad) {
                                    canLoad = false;
                                    loadRepresentDetail(userId, representLastId,"10");

                                }

                            }
                        });
                    }else if(detailType.equals("2")) {

                        incomeList.post(new Runnable() {
                            @Override
                            public void run() {
                                if (canLoad) {
                                    canLoad = false;
                                    loadIncomeDetail(userId, incomeLastId,"10");

                                }

                            }
                        });

                    }
                }
            }, 500);
        }
    };
    private IncomeDetailAdapter incomeAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Single guard shared by the three lists: while one request is pending, pulls and tab clicks
     * on any list start no new request.
     */
    private boolean canLoad = true;
    private String userId;
    private XListView incomeList;
    private Handler handler;
    /**
     * Per-list cursors: "-1" means nothing has been loaded yet, and after each non-empty page they
     * hold the id of that page's last row. A refresh sends "-1" without resetting them, and its
     * reply then overwrites them with the first page's last id.
     */
    public String incomeLastId="-1";
    public String transactionLastId="-1";
    public String representLastId="-1";
    private IncomeRecordAdapter representAdapter;
    private XListView representList;
    private XListView transactionList;
    private TransactionDetailAdapter transactionAdapter;

    /**
     * Values "1", "2" and "3" select the transaction, income and endorsement lists; tab clicks
     * move it between "2" and "3".
     */
    private String detailType;//详情类型

    /**
     * Ends both refresh and load-more indicators on all three lists, not just the visible one, so
     * every load path can call it without knowing which list started the pull.
     */
    private void stopLoading() {
        incomeList.stopRefresh();
        incomeList.stopLoadMore();
        representList.stopLoadMore();
        representList.stopRefresh();
        transactionList.stopRefresh();
        transactionList.stopLoadMore();
    }


    /**
     * Fetches one page of trade records after lastId and appends it to the transaction adapter.
     * Callers from pulls set canLoad to false first; every exit path here, including the offline
     * early return, sets it back to true.
     */
    private void loadTransactionDetail(final String userId, final String lastId, final String pageSize) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
            stopLoading();
            canLoad = true;
            return;
        }
        // The shared loading dialog is shown once per request and dismissed in both the success
        // and failure handlers.
        loadingDialog.show();
        RequestFactory.fetchTransactionRecords(userId,lastId,pageSize).execute(addCallback(new RequestCallback() {
            public void onSuccess(TradeListModel response) {
                loadingDialog.dismiss();
                canLoad = true;
                if (response != null) {
                    ToastUtils.showToast(R.string.request_data_success);
                    // The heading and cursor change only when the page has rows, so an empty page
                    // keeps the old cursor and the next load-more sends the same id again.
                    if(response.getTradeList().size()>0){
                        findViewById(R.id.tv_transaction).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.tv_transaction)).setText(R.string.transaction);
                        transactionLastId = response.getTradeList().get(response.getTradeList().size()-1).getTradeId();
                    }

                    // Only a first-page request (lastId "-1", from onCreate or pull-to-refresh)
                    // calls refreshVisibleItems, and it does so before the new page is passed to
                    // addTransactions.
                    if(lastId.equals("-1")){//刷新
                        transactionAdapter.refreshVisibleItems();
                    }
                    // A short page marks the end: with 7 rows load-more is turned off, while with
                    // exactly 10 it stays on, so one more request may come back empty.
                    if(response.getTradeList().size() <10){
                        transactionList.setPullLoadEnable(false);
                    }else{
                        transactionList.setPullLoadEnable(true);
                    }
                    transactionAdapter.addTransactions(response);

                    stopLoading();
                }
            }

            public void onFailure(TradeListModel response) {
                removeCallback(this);
                ToastUtils.showToast(R.string.request_data_fail);
                loadingDialog.dismiss();
                stopLoading();
                canLoad = true;
            }

            @Override
            public void onRequestFailure(BaseResponse response) {
                // The generic callbacks cast the response to this list's model and route it to the
                // typed handlers above.
                onFailure((TradeListModel) response);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                onSuccess((TradeListModel) response);
            }
        }));
    }

    /**
     * Same paging flow as the transaction load, using income records, incomeLastId and
     * incomeAdapter. Unlike that load, it sets the heading to the earnings label even when the
     * page is empty.
     */
    public void loadIncomeDetail(final String userId, final String lastId, final String pageSize) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
            stopLoading();
            canLoad = true;
            return;
        }
        loadingDialog.show();
        RequestFactory.fetchIncomeRecords(userId,lastId,pageSize).execute(addCallback(new RequestCallback() {
            public void onSuccess(IncomeDetailListModel response) {
                removeCallback(this);
                loadingDialog.dismiss();
                canLoad = true;
                if (response != null) {
                    ToastUtils.showToast(R.string.request_data_success);
                    findViewById(R.id.tv_transaction).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.tv_transaction)).setText(R.string.earnings_detail);
                    if(response.getIncomeDetail().size()>0){

                        // The cursor comes from getRecordId of the last row in the page, not from
                        // a trade id.
                        incomeLastId = response.getIncomeDetail().get(response.getIncomeDetail().size()-1).getRecordId();
                    }

                    if(lastId.equals("-1")){//刷新
                        incomeAdapter.refreshVisibleItems();
                    }
                    // The 10 here must match the page size "10" that callers pass; with any other
                    // size this test would misjudge the last page.
                    if(response.getIncomeDetail().size() <10){
                        incomeList.setPullLoadEnable(false);
                    }else{
                        incomeList.setPullLoadEnable(true);
                    }
                    incomeAdapter.addRecords(response);
                    stopLoading();
                }
            }

            public void onFailure(IncomeDetailListModel response) {
                removeCallback(this);
                loadingDialog.dismiss();
                stopLoading();
                canLoad = true;
                // Failure here shows the default error toast rather than the request_data_fail
                // message used by the other two lists.
                ToastUtils.showDefaultError();
            }

            @Override
            public void onRequestFailure(BaseResponse response) {
                onFailure((IncomeDetailListModel) response);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                onSuccess((IncomeDetailListModel) response);
            }
        }));
    }
    /**
     * Same flow again for the endorsement list: it goes through fetchIncome and fills
     * representLastId and representAdapter, sharing the income model type.
     */
    public void loadRepresentDetail(final String userId, final String lastId, final String pageSize) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
            stopLoading();
            canLoad = true;
            return;
        }
        loadingDialog.show();
        RequestFactory.fetchIncome(userId,lastId,pageSize).execute(addCallback(new RequestCallback() {
            public void onSuccess(IncomeDetailListModel response) {
                removeCallback(this);
                loadingDialog.dismiss();
                canLoad = true;
                if (response != null) {
                    ToastUtils.showToast(R.string.request_data_success);
                    findViewById(R.id.tv_transaction).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.tv_transaction)).setText(R.string.earnings_detail);
                    if(response.getIncomeDetail().size()>0){
                        representLastId = response.getIncomeDetail().get(response.getIncomeDetail().size()-1).getRecordId();
                    }

                    if(lastId.equals("-1")){//刷新
                        representAdapter.refreshVisibleItems();
                    }
                    // As in the other loads, fewer than 10 rows turns load-more off for this list
                    // only.
                    if(response.getIncomeDetail().size() <10){
                        representList.setPullLoadEnable(false);
                    }else{
                        representList.setPullLoadEnable(true);
                    }
                    representAdapter.addRecords(response);
                    stopLoading();
                }
            }

            public void onFailure(IncomeDetailListModel response) {
                removeCallback(this);
                ToastUtils.showToast(R.string.request_data_fail);
                loadingDialog.dismiss();
                stopLoading();
                canLoad = true;
            }

            @Override
            public void onRequestFailure(BaseResponse response) {
                onFailure((IncomeDetailListModel) response);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                onSuccess((IncomeDetailListModel) response);
            }
        }));
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Dismisses the loading dialog before finishing, so a pending request does not leave
            // it showing.
            case R.id.back:
                loadingDialog.dismiss();
                finish();
                break;
            // Switching tabs requests from that tab's stored cursor. Returning to a tab therefore
            // loads the page after what it already shows instead of starting again. This call is
            // skipped while canLoad is false.
            case R.id.income_detail:
                incomeTab.setSelected(true);
                endorsementTab.setSelected(false);
                findViewById(R.id.tv_transaction).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.tv_transaction)).setText(R.string.earnings_detail);
                incomeList.setVisibility(View.VISIBLE);
                transactionList.setVisibility(View.GONE);
                representList.setVisibility(View.GONE);
                if (canLoad) {
                    canLoad = false;
                    loadIncomeDetail(userId,incomeLastId,"10");
                }
                // detailType changes whether or not a load started. If an endorsement request is
                // still pending, the income list becomes visible and later pulls target income,
                // but no income request starts until the user pulls.
                detailType = "2";
                break;
            case R.id.endorsement_earnings:
                incomeTab.setSelected(false);
                endorsementTab.setSelected(true);
                findViewById(R.id.tv_transaction).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.tv_transaction)).setText(R.string.earnings_detail);
                representList.setVisibility(View.VISIBLE);
                transactionList.setVisibility(View.GONE);
                incomeList.setVisibility(View.GONE);
                if (canLoad) {
                    canLoad = false;
                    loadRepresentDetail(userId,representLastId,"10");
                }
                // From here on, pulls on the visible list load endorsement records through
                // representLastId.
                detailType = "3";
                break;
        }

    }

    /**
     * Binds all three lists to the shared listener and their adapters before any request, so a
     * reply always finds its adapter. It then uses detailType to set tab and list visibility and
     * starts the first load from the matching cursor, which is still "-1" at this point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_detail);
        loadingDialog = new LoadingDialog(this, LibApplication.getStringRes(R.string.request2));
        incomeLayout=(LinearLayout) findViewById(R.id.income_ly);
        incomeTab=findViewById(R.id.income_detail);
        transactionTab=findViewById(R.id.transaction_detail);
        endorsementTab=findViewById(R.id.endorsement_earnings);
        incomeTab.setOnClickListener(this);
        transactionTab.setOnClickListener(this);
        endorsementTab.setOnClickListener(this);
        // The starting intent must carry a "detail" extra. A null here throws at the equals checks
        // below, and a value other than "1", "2" or "3" leaves every list without a first load.
        detailType = getIntent().getStringExtra("detail");
        // The current user's id is captured once and sent with every request this screen makes.
        userId = CurrentUserManager.getCurrentUser().getUserId();
        findViewById(R.id.back).setOnClickListener(this);
        incomeList= (XListView)findViewById(R.id.income_detail_list);
        transactionList= (XListView)findViewById(R.id.transaction_detail_list);
        // Load-more and refresh start enabled on every list; each reply then turns load-more off
        // when its page is short.
        incomeList.setPullLoadEnable(true);
        incomeList.setPullRefreshEnable(true);
        incomeList.setXListViewListener(listListener);
        transactionList.setPullLoadEnable(true);
        transactionList.setPullRefreshEnable(true);
        transactionList.setXListViewListener(listListener);
        representList = (XListView)findViewById(R.id.represent_detail_list);
        representList.setPullLoadEnable(true);
        representList.setPullRefreshEnable(true);
        representList.setXListViewListener(listListener);
        // Created in onCreate on the main thread, so the 500 ms pull callbacks run on the UI
        // thread, where they touch views and adapters.
        handler = new Handler();
        incomeAdapter = new IncomeDetailAdapter(this);
        incomeList.setAdapter(incomeAdapter);

        transactionAdapter = new TransactionDetailAdapter(this);
        transactionList.setAdapter(transactionAdapter);
        representAdapter = new IncomeRecordAdapter(this);
        representList.setAdapter(representAdapter);
        // Type "1" hides the tab row and shows only transactions; types "2" and "3" show the tab
        // row and choose which tab starts selected.
        if(detailType.equals("1")){
            incomeLayout.setVisibility(View.GONE);
            transactionTab.setVisibility(View.VISIBLE);
            incomeList.setVisibility(View.GONE);
            transactionList.setVisibility(View.VISIBLE);
            representList.setVisibility(View.GONE);
            findViewById(R.id.tv_transaction).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tv_transaction)).setText(R.string.transaction);
            loadTransactionDetail(userId,transactionLastId,"10");
        }else if(detailType.equals("2")){
            incomeLayout.setVisibility(View.VISIBLE);
            transactionTab.setVisibility(View.GONE);
            endorsementTab.setSelected(false);
            incomeTab.setSelected(true);
            incomeList.setVisibility(View.VISIBLE);
            transactionList.setVisibility(View.GONE);
            representList.setVisibility(View.GONE);
            findViewById(R.id.tv_transaction).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tv_transaction)).setText(R.string.earnings_detail);
            // The initial load does not clear canLoad, so its reply simply sets it to true again.
            loadIncomeDetail(userId,incomeLastId,"10");
        }else if(detailType.equals("3")){
            incomeLayout.setVisibility(View.VISIBLE);
            transactionTab.setVisibility(View.GONE);
            endorsementTab.setSelected(true);
            incomeTab.setSelected(false);
            incomeList.setVisibility(View.GONE);
            transactionList.setVisibility(View.GONE);
            representList.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_transaction).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tv_transaction)).setText(R.string.earnings_detail);
            loadRepresentDetail(userId,representLastId,"10");
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the 500 ms runnables still queued from pulls, so they cannot start a request after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
