/*
 * Runs the wallet screens against a Backend started once for the class. Each test signs in through
 * signIn and sets up money, cards and passwords with the app's own API calls before driving the
 * screens. Screens are built one after another with Robolectric from the intent the previous one
 * started (nextStarted). Asynchronous loads are awaited with waitUntil on something visible, such
 * as a toast, a list count or a filled text view. The outcome is then checked on the Backend
 * directly: the balance, the bound cards and which pay password it accepts.
 */
package com.galrarel.android.hotchat.activity.my_wallet;

import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.nextStarted;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.text;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.typePassword;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.testsupport.BoundService;
import com.galrarel.android.hotchat.activity.circleout.red_packets.EncryptedConstants;
import com.galrarel.android.hotchat.core.api.RedBagApi;
import com.galrarel.android.hotchat.core.api.RequestFactory;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.encrypt.WalletEncrypt;
import com.galrarel.android.hotchat.core.model.bankcard.VerifyCodeModel;
import com.galrarel.android.hotchat.core.model.bankcard.IncomeDetailListModel;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;

import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * The wallet's jobs against the backend stand-in: money comes in through a grabbed red envelope
 * and leaves through a withdrawal to a card bound with the pay password.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WalletJobsTest {

    /**
     * JUnit runs this after startBackend, so the service is bound with the Backend already up.
     */
    @Before
    public void bindService() {
        BoundService.bind();
    }

    /**
     * Shared by every test; set once in startBackend and read by the helpers for ad setup and for
     * the latest SMS code.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.startOnce();
    }

    /** Grabs the envelope of a new ad through the app's red-envelope API. */
    private static void grabEnvelope(Backend.Account user, double money) {
        // System.nanoTime makes a new id on each call, so repeated grabs, such as the twelve in
        // the income test, each add their own ad.
        String adId = "ad" + System.nanoTime();
        // The ad is registered on the Backend with the given amount before it is grabbed, so the
        // envelope brings exactly that money.
        backend.content.addAd(adId, "", money);
        // executeSync returns the response here, so the balance has already changed on the Backend
        // when the helper returns; any result but "success" fails the calling test.
        BaseResponse r = RedBagApi.createRedBag(EncryptedConstants.encryptedKey, user.aya, adId).executeSync();
        assertEquals("success", r.getResult());
    }

    /** Binds a card and sets the pay password "123456" through the app's wallet API. */
    private static void bindCard(Backend.Account user, String cardNum) throws Exception {
        // Every bind in this class uses this bank code except the two tests that pass their own.
        bindCard(user, cardNum, "104100000004");
    }

    /** Binds a card of the given bank code, as the card form sends whatever code it was handed. */
    private static void bindCard(Backend.Account user, String cardNum, String bankCode) throws Exception {
        // The sign returned by the card-info submit is kept for the last step, where it is
        // appended to the card number before encryption.
        VerifyCodeModel code = RequestFactory.submitSscInfo(user.aya, "13800138000", cardNum,
                WalletEncrypt.encrypt(cardNum), "0").executeSync();
        // The SMS code is read straight from the Backend's record for the phone, so no screen
        // takes part in this bind.
        assertEquals("success", RequestFactory.requestVerifyCode(user.aya, "13800138000", backend.lastSmsCode("13800138000"))
                .executeSync().getResult());
        // The pay password is sent as the MD5 hex digest of "123456", the same digest the screens
        // send, which is why "123456" is accepted both by verifyPayPassword and by the screens
        // after this helper.
        assertEquals("success", RequestFactory.bindBankCard(user.aya, cardNum, "0", "Bank of China", bankCode, "张三",
                "11010519491231002X", "13800138000", Md5Util.hexDigest("123456"),
                WalletEncrypt.encrypt(cardNum + code.getSign())).executeSync().getResult());
    }

    /**
     * Polls until the latest toast equals the given string resource; earlier toasts do not matter,
     * only the one shown last.
     */
    private static void waitForToast(final Activity screen, final int text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.getString(text).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The code the stand-in sent by SMS for the screen's own request, once the screen says it was sent. */
    private static String smsCode(Activity screen) throws Exception {
        // Waiting for the sent toast first orders the read after the screen's own request, so the
        // returned code is not one left over from bindCard.
        waitForToast(screen, R.string.ver_code_sending_phone);
        return backend.lastSmsCode("13800138000");
    }

    /** The card type chosen on SelectCardTypeActivity, as it hands it back to the card form. */
    private static void pickDepositCard(Activity fill) throws Exception {
        // The click only queues the intent for SelectCardTypeActivity; instead of running that
        // screen, the result it would return is handed straight back to the form.
        fill.findViewById(R.id.card_type).performClick();
        // The extras carry a bank name, a bank id and the app's own deposit_card string as the
        // card type, not a literal.
        shadowOf(fill).receiveResult(nextStarted(fill), Activity.RESULT_OK,
                new Intent().putExtra("bank_name", "China Merchants Bank").putExtra("bank_id", "308584000013")
                        .putExtra("card_type", fill.getString(R.string.deposit_card)));
    }

    /**
     * Types the code and presses next; callers then check the outcome by waiting for a toast or by
     * taking the next started intent.
     */
    private static void submitCode(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.input_auth_code)).setText(code);
        screen.findViewById(R.id.next_step_btn).performClick();
    }

    /** The wallet's detail screen of the given kind, once the given list holds that many rows. */
    private static ListView detailList(String detail, int listId, final int rows) throws Exception {
        // The detail extra picks the list the screen fills: the tests pair "2" with the income
        // list and "1" with the transaction list.
        Activity screen = Robolectric.buildActivity(IncomeDetailActivity.class,
                new Intent().putExtra("detail", detail)).setup().get();
        final ListView list = (ListView) screen.findViewById(listId);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The list has extra header or footer views, so its adapter is a
                // HeaderViewListAdapter, and the rows are counted on the wrapped adapter; the
                // outer count would include the extra views.
                return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == rows;
            }
        });
        return list;
    }

    private static Activity showWallet() throws Exception {
        // The wallet fills its total only after loading, so callers get it back once that text is
        // filled.
        final Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll idles the main looper for two seconds, so work the wallet posts with a
                // delay gets to run before the total is read.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                return text(wallet, R.id.total_assets_num).length() > 0;
            }
        });
        return wallet;
    }

    /** The wallet's withdraw button, then the withdraw screen once it shows the card ending in these digits. */
    private static Activity withdrawScreenShowing(final String digits) throws Exception {
        Activity wallet = showWallet();
        wallet.findViewById(R.id.withdraw_deposit_btn).performClick();
        // The withdraw screen is built from the intent the withdraw button started.
        final Activity withdraw = Robolectric.buildActivity(WithdrawDepositActivity.class, nextStarted(wallet))
                .setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The card line is filled after the bound cards load, so waiting for the last
                // digits makes sure a card is chosen before the caller types an amount.
                return text(withdraw, R.id.select_card_type_txt).contains(digits);
            }
        });
        return withdraw;
    }

    @Test
    public void walletShowsTheBalanceAGrabbedEnvelopeBrought() throws Exception {
        Backend.Account user = signIn(backend);
        grabEnvelope(user, 2.5);

        Activity wallet = showWallet();

        // The total is the amount with two decimals followed by the app's yuan string, so a grab
        // of 2.5 shows as "2.50" plus that suffix.
        assertEquals("2.50" + wallet.getString(R.string.yuan), text(wallet, R.id.total_assets_num));
        // WalletInfo holds the balance as the same two-decimal string.
        assertEquals("2.50", WalletInfo.getBalance());
    }

    @Test
    public void incomeHistoryLoadsPagesOfTenAfterTheLastRowShown() throws Exception {
        Backend.Account user = signIn(backend);
        // Amounts 1 to 12 give twelve rows with all-different amounts, two more than the first
        // page's ten.
        for (int i = 1; i <= 12; i++) {
            grabEnvelope(user, i);
        }
        // Waiting for exactly ten rows shows the first page stops at ten and does not load all
        // twelve at once.
        final ListView list = detailList("2", R.id.income_detail_list, 10);
        final HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // a tap on the footer loads the next page: the two oldest rows, none twice
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll idles the looper for a second, so the footer's request and the list
                // update get to run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return adapter.getWrappedAdapter().getCount() == 12;
            }
        });
        // The amounts differ by construction, so twelve distinct values prove the second page
        // added the two missing rows and repeated none of the first ten.
        Set<String> money = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            money.add(((IncomeDetailListModel.IncomeDetailItem) adapter.getWrappedAdapter().getItem(i)).getMoney());
        }
        assertEquals(12, money.size());
    }

    @Test
    public void firstCardIsBoundWithANewPayPassword() throws Exception {
        final Backend.Account user = signIn(backend);
        Activity cards = Robolectric.buildActivity(BankCardActivity.class).setup().get();
        // With no card bound yet, the add button leads straight to AddBankCardActivity; in the
        // second-card test it asks for the pay password first.
        cards.findViewById(R.id.add).performClick();

        Activity add = Robolectric.buildActivity(AddBankCardActivity.class, nextStarted(cards)).setup().get();
        ((EditText) add.findViewById(R.id.input_card_num_et)).setText("6222000011112222");
        add.findViewById(R.id.next_step_btn).performClick();

        Activity fill = Robolectric.buildActivity(FillBankCardInfoActivity.class, nextStarted(add)).setup().get();
        fill.findViewById(R.id.card_type).performClick();
        Intent pick = nextStarted(fill);
        // Here the real picker runs: choose the deposit-card tab, the first bank in its list, then
        // confirm.
        Activity type = Robolectric.buildActivity(SelectCardTypeActivity.class, pick).setup().get();
        type.findViewById(R.id.deposit_card).performClick();
        ListView banks = (ListView) type.findViewById(R.id.card_list);
        banks.performItemClick(banks.getChildAt(0), 0, 0);
        type.findViewById(R.id.complain).performClick();
        // The form receives exactly the intent the picker set as its result, so the bank and card
        // type come from the picker's own data.
        shadowOf(fill).receiveResult(pick, Activity.RESULT_OK,
                shadowOf(type).getResultIntent());
        ((EditText) fill.findViewById(R.id.input_card_name)).setText("张三");
        ((EditText) fill.findViewById(R.id.input_identity_card_num)).setText("11010519491231002X");
        ((EditText) fill.findViewById(R.id.input_phone_num_et)).setText("13800138000");
        fill.findViewById(R.id.next_step_btn).performClick();

        Activity pwd = Robolectric.buildActivity(PayPasswordActivity.class, nextStarted(fill)).setup().get();
        // Six digits are typed, then next step is tapped: on the first bind the password screen
        // waits for the button.
        typePassword(pwd, "123456");
        pwd.findViewById(R.id.next_step_btn).performClick();

        Activity verify = Robolectric.buildActivity(VerifyPhoneNumActivity.class, nextStarted(pwd)).setup().get();
        // The verify screen requests the SMS itself when it starts; smsCode waits for its sent
        // toast before reading the code.
        String code = smsCode(verify);
        // a wrong code is refused and binds nothing
        submitCode(verify, "9" + code);
        // Prepending "9" makes the code one digit longer, so it never matches; after the failure
        // toast the Backend must still list no card.
        waitForToast(verify, R.string.verify_phone_fail);
        assertEquals(0, RequestFactory.fetchBoundBankCards(user.aya).executeSync().getCardList().size());
        submitCode(verify, code);

        Intent back = nextStarted(verify);
        assertEquals(BankCardActivity.class.getName(), back.getComponent().getClassName());
        // After a bind the bank_card_num extra is "1", while after an unbind the same extra
        // carries the removed card number.
        assertEquals("1", back.getStringExtra("bank_card_num"));
        // the stand-in now holds the card and the pay password: a wrong one is refused, the right one signs
        assertEquals("success", RequestFactory.verifyPayPassword(user.aya, Md5Util.hexDigest("123456")).executeSync().getResult());
        assertEquals("fail", RequestFactory.verifyPayPassword(user.aya, Md5Util.hexDigest("654321")).executeSync().getResult());
        // The Backend keeps the full card number; only the info screen masks it.
        assertEquals("6222000011112222",
                RequestFactory.fetchBoundBankCards(user.aya).executeSync().getCardList().get(0).getCardNum());
    }

    @Test
    public void withdrawalLeavesThroughTheBoundCardAfterThePayPassword() throws Exception {
        Backend.Account user = signIn(backend);
        grabEnvelope(user, 5);
        // Five yuan in and a card ending in 3333 bound, so the withdraw screen has a balance and a
        // card to show.
        bindCard(user, "6222000011113333");
        Activity withdraw = withdrawScreenShowing("3333");
        ((EditText) withdraw.findViewById(R.id.money)).setText("1.35");
        ((EditText) withdraw.findViewById(R.id.pay_password_et)).setText("111111");
        // "111111" is not the pay password, so the Backend refuses it; the wait takes any toast,
        // and the next line checks which one it was.
        withdraw.findViewById(R.id.next_step_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(withdraw.getString(R.string.pwd_fail), ShadowToast.getTextOfLatestToast());
        // A refused password leaves the balance at 5.00.
        assertEquals("5.00", RequestFactory.fetchBankInfo(user.aya).executeSync().getBalance());

        ((EditText) withdraw.findViewById(R.id.pay_password_et)).setText("123456");
        withdraw.findViewById(R.id.next_step_btn).performClick();
        // With the right password the withdraw screen starts the wallet again.
        Intent back = nextStarted(withdraw);

        assertEquals(WalletActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(withdraw.getString(R.string.cash_application_success), ShadowToast.getTextOfLatestToast());
        // 5.00 minus 1.35 gives 3.65: the amount leaves the balance at once, and nothing more is
        // taken from it.
        assertEquals("3.65", RequestFactory.fetchBankInfo(user.aya).executeSync().getBalance());

        // the total's detail lists the withdrawal, the amount that left the balance, as under way
        ListView trades = detailList("1", R.id.transaction_detail_list, 1);
        // The row view is built straight from the wrapped adapter, so its status and money fields
        // can be read without laying out the list.
        View row = ((HeaderViewListAdapter) trades.getAdapter()).getWrappedAdapter().getView(0, null, trades);
        assertEquals(withdraw.getString(R.string.being_processe), ((TextView) row.findViewById(R.id.status)).getText().toString());
        // The amount is shown with the app's subtract_icon string before it, so 1.35 reads as that
        // sign followed by "1.35".
        assertEquals(withdraw.getString(R.string.subtract_icon) + "1.35", ((TextView) row.findViewById(R.id.money)).getText().toString());
    }

    @Test
    public void boundCardIsShownMaskedAndUnboundAfterThePayPassword() throws Exception {
        Backend.Account user = signIn(backend);
        bindCard(user, "6222000011114444");
        final Activity cards = Robolectric.buildActivity(BankCardActivity.class).setup().get();
        final ListView list = (ListView) cards.findViewById(R.id.bank_card_list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The card list fills after a load; one row is the single card bound above.
                return list.getAdapter().getCount() == 1;
            }
        });
        // A row view is made from the adapter and passed to performItemClick, which fires the
        // list's item listener for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        final Activity info = Robolectric.buildActivity(BankCardInfoActivity.class, nextStarted(cards)).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A star in the number text shows that the loaded, masked number has replaced
                // whatever was there before.
                return text(info, R.id.card_num_txt).contains("*");
            }
        });
        // Spaces are stripped first, so the check holds however the digits are grouped: the first
        // four and last four digits show, and the eight between are stars.
        assertEquals("6222********4444", text(info, R.id.card_num_txt).replace(" ", ""));
        assertEquals("13800138000", text(info, R.id.mobile_phone));

        info.findViewById(R.id.wallet_set).performClick();
        // The settings tap opens a popup window; its delete-card item is found in the latest
        // popup's content view and clicked.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.delete_bank_card).performClick();
        Activity verify = Robolectric.buildActivity(VerifyPayPasswordActivity.class, nextStarted(info)).setup().get();
        // Typing six digits is enough here: the verify screen goes on without a next-step tap.
        typePassword(verify, "123456");
        Intent back = nextStarted(verify);

        // The result intent names the removed card by its full number, and the Backend holds no
        // card afterwards.
        assertEquals("6222000011114444", back.getStringExtra("bank_card_num"));
        assertEquals(0, RequestFactory.fetchBoundBankCards(user.aya).executeSync().getCardList().size());
    }

    @Test
    public void cardOfABankWithoutAnIconIsStillListed() throws Exception {
        Backend.Account user = signIn(backend);
        // A bank code other than the usual one; the card list must still build a row for it.
        bindCard(user, "6222000011110101", "999900000001");
        Activity cards = Robolectric.buildActivity(BankCardActivity.class).setup().get();
        final ListView list = (ListView) cards.findViewById(R.id.bank_card_list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        // The row's number field ends in the card's last four digits, 0101.
        assertTrue(((TextView) row.findViewById(R.id.last_card_num)).getText().toString().endsWith("0101"));
    }

    @Test
    public void cardOfABankWithoutAnIconIsStillOfferedForWithdrawal() throws Exception {
        Backend.Account user = signIn(backend);
        bindCard(user, "6222000011110202", "999900000001");
        // The helper's wait is the whole check: it returns only once the withdraw screen's card
        // text contains 0202.
        withdrawScreenShowing("0202");
    }

    @Test
    public void payPasswordIsChangedOnlyWhenBothEntriesAgree() throws Exception {
        Backend.Account user = signIn(backend);
        bindCard(user, "6222000011115555");
        Activity verify = Robolectric.buildActivity(VerifyPayPasswordActivity.class,
                new Intent().putExtra("veifypassword", "3")).setup().get();
        typePassword(verify, "123456");
        Activity first = Robolectric.buildActivity(PayPasswordActivity.class, nextStarted(verify)).setup().get();
        // The first entry starts the confirming PayPasswordActivity by itself, with no next-step
        // tap.
        typePassword(first, "246810");
        Activity confirm = Robolectric.buildActivity(PayPasswordActivity.class, nextStarted(first)).setup().get();
        typePassword(confirm, "246811");
        confirm.findViewById(R.id.next_step_btn).performClick();
        // a mismatch starts over at the first entry
        Intent again = nextStarted(confirm);
        // Entries that differ by one digit start the first entry again, with
        // again_set_pay_password set to "4".
        assertEquals("4", again.getStringExtra("again_set_pay_password"));

        Activity first2 = Robolectric.buildActivity(PayPasswordActivity.class, again).setup().get();
        typePassword(first2, "246810");
        Activity confirm2 = Robolectric.buildActivity(PayPasswordActivity.class, nextStarted(first2)).setup().get();
        typePassword(confirm2, "246810");
        confirm2.findViewById(R.id.next_step_btn).performClick();
        // Matching entries finish at the wallet.
        assertEquals(WalletActivity.class.getName(), nextStarted(confirm2).getComponent().getClassName());

        // The new password now verifies, and the old one is refused.
        assertEquals("success", RequestFactory.verifyPayPassword(user.aya, Md5Util.hexDigest("246810")).executeSync().getResult());
        assertEquals("fail", RequestFactory.verifyPayPassword(user.aya, Md5Util.hexDigest("123456")).executeSync().getResult());
    }

    @Test
    public void anotherCardIsBoundAfterThePayPasswordUnderTheSameName() throws Exception {
        Backend.Account user = signIn(backend);
        bindCard(user, "6222000011116666");
        final Activity cards = Robolectric.buildActivity(BankCardActivity.class).setup().get();
        final ListView list = (ListView) cards.findViewById(R.id.bank_card_list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        cards.findViewById(R.id.add).performClick();
        // With a card already bound, the add button asks for the pay password before anything
        // else.
        Activity verify = Robolectric.buildActivity(VerifyPayPasswordActivity.class, nextStarted(cards)).setup().get();
        typePassword(verify, "123456");

        Intent toAdd = nextStarted(verify);
        // The first card's holder name is handed on to the add flow.
        assertEquals("张三", toAdd.getStringExtra("cardholder_name"));
        Activity add = Robolectric.buildActivity(AddBankCardActivity.class, toAdd).setup().get();
        ((EditText) add.findViewById(R.id.input_card_num_et)).setText("6222000011117777");
        add.findViewById(R.id.next_step_btn).performClick();

        Activity fill = Robolectric.buildActivity(FillBankCardInfoActivity.class, nextStarted(add)).setup().get();
        pickDepositCard(fill);
        ((EditText) fill.findViewById(R.id.input_phone_num_et)).setText("13800138000");
        fill.findViewById(R.id.next_step_btn).performClick();

        Activity phone = Robolectric.buildActivity(VerifyPhoneNumActivity.class, nextStarted(fill)).setup().get();
        submitCode(phone, smsCode(phone));
        assertEquals(BankCardActivity.class.getName(), nextStarted(phone).getComponent().getClassName());
        assertEquals(2, RequestFactory.fetchBoundBankCards(user.aya).executeSync().getCardList().size());
        assertEquals("张三", RequestFactory.fetchCardInfo(user.aya, "6222000011117777").executeSync().getCardInfo().getCardName());
    }

    @Test
    public void forgottenPayPasswordIsResetWithTheCardAndAnSmsCode() throws Exception {
        Backend.Account user = signIn(backend);
        bindCard(user, "6222000011118888");
        final Activity forget = Robolectric.buildActivity(ForgetPayPasswordActivity.class).setup().get();
        final ListView list = (ListView) forget.findViewById(R.id.bank_card_list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // Choosing the bound card opens the card form for that card.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        final Activity fill = Robolectric.buildActivity(FillBankCardInfoActivity.class, nextStarted(forget)).setup().get();
        // String.valueOf turns a hint that is still null into "null", so the poll does not throw
        // before the card's details arrive.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // the card's details are in: the number's hint ends in the card's last digits
                return String.valueOf(((EditText) fill.findViewById(R.id.card_num)).getHint()).contains("8888");
            }
        });
        ((EditText) fill.findViewById(R.id.card_num)).setText("6222000011118888");
        ((EditText) fill.findViewById(R.id.input_card_name)).setText("张三");
        ((EditText) fill.findViewById(R.id.input_identity_card_num)).setText("11010519491231002X");
        ((EditText) fill.findViewById(R.id.input_phone_num_et)).setText("13800138000");
        // The card number and holder details are typed in full before the form goes on to SMS
        // verification.
        fill.findViewById(R.id.next_step_btn).performClick();

        Activity sms = Robolectric.buildActivity(ForgetPayPwdVerifyPhoneNumActivity.class, nextStarted(fill)).setup().get();
        String code = smsCode(sms);
        // a wrong code is refused and leads nowhere
        submitCode(sms, "9" + code);
        waitForToast(sms, R.string.failure);
        // getNextStartedActivity is read directly, without waiting; null means the wrong code
        // started no screen.
        assertEquals(null, shadowOf(sms).getNextStartedActivity());
        submitCode(sms, code);

        // The right code leads to the same two-entry PayPasswordActivity pair as the change flow,
        // ending at the wallet.
        Activity first = Robolectric.buildActivity(PayPasswordActivity.class, nextStarted(sms)).setup().get();
        typePassword(first, "135790");
        Activity confirm = Robolectric.buildActivity(PayPasswordActivity.class, nextStarted(first)).setup().get();
        typePassword(confirm, "135790");
        confirm.findViewById(R.id.next_step_btn).performClick();

        assertEquals(WalletActivity.class.getName(), nextStarted(confirm).getComponent().getClassName());
        // The reset password now verifies on the Backend.
        assertEquals("success", RequestFactory.verifyPayPassword(user.aya, Md5Util.hexDigest("135790")).executeSync().getResult());
    }

    @Test
    public void forgottenPayPasswordIsResetWithANewCardWhenNoneIsBound() throws Exception {
        Backend.Account user = signIn(backend);
        bindCard(user, "6222000011119999");
        // verifyPayPassword returns a sign that is encrypted together with the card number to
        // unbind the card, leaving the account with a password and a holder name but no card.
        String sign = RequestFactory.verifyPayPassword(user.aya, Md5Util.hexDigest("123456")).executeSync().getSign();
        RequestFactory.unbindBankCard(user.aya, "6222000011119999", WalletEncrypt.encrypt("6222000011119999" + sign)).executeSync();
        Activity wallet = showWallet();
        // With no card bound, the forget-password item in the wallet's settings popup leads to
        // AddBankCardActivity.
        wallet.findViewById(R.id.setting).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.forget_password).performClick();

        final Activity add = Robolectric.buildActivity(AddBankCardActivity.class, nextStarted(wallet)).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The add screen loads the holder name from the account; waiting for it makes sure
                // the screen is ready before the number is typed.
                return "张三".equals(text(add, R.id.cardholder));
            }
        });
        ((EditText) add.findViewById(R.id.input_card_num_et)).setText("6217998877665544332");
        add.findViewById(R.id.next_step_btn).performClick();

        Activity fill = Robolectric.buildActivity(FillBankCardInfoActivity.class, nextStarted(add)).setup().get();
        pickDepositCard(fill);
        ((EditText) fill.findViewById(R.id.input_card_name)).setText("张三");
        ((EditText) fill.findViewById(R.id.input_identity_card_num)).setText("11010519491231002X");
        ((EditText) fill.findViewById(R.id.input_phone_num_et)).setText("13800138000");
        fill.findViewById(R.id.next_step_btn).performClick();

        Activity sms = Robolectric.buildActivity(ForgetPayPwdVerifyPhoneNumActivity.class, nextStarted(fill)).setup().get();
        // The code this screen requested is read once its sent toast shows, then submitted.
        submitCode(sms, smsCode(sms));
        Activity first = Robolectric.buildActivity(PayPasswordActivity.class, nextStarted(sms)).setup().get();
        typePassword(first, "135790");
        first.findViewById(R.id.next_step_btn).performClick();
        Activity confirm = Robolectric.buildActivity(PayPasswordActivity.class, nextStarted(first)).setup().get();
        typePassword(confirm, "135790");
        confirm.findViewById(R.id.next_step_btn).performClick();

        // The flow ends at the wallet with the new password set.
        assertEquals(WalletActivity.class.getName(), nextStarted(confirm).getComponent().getClassName());
        assertEquals("success", RequestFactory.verifyPayPassword(user.aya, Md5Util.hexDigest("135790")).executeSync().getResult());
        // The new 19-digit card is stored on the Backend with its number as typed.
        assertEquals("6217998877665544332",
                RequestFactory.fetchBoundBankCards(user.aya).executeSync().getCardList().get(0).getCardNum());
    }
}
