/*
 * Sends likes and unlikes through OrderManager as OrderData rows and checks the count of praisers
 * on the local Backend. Each order names its handler class, the full request URL, a JSON
 * PraiseData body and the URL of its opposite action. The second test points a like at a socket
 * that drops every connection and checks that the like stays failed without retrying on its own.
 * It then checks that the next order added restarts the queue and that the failed like is retried
 * once after that order.
 */
package com.galrarel.android.hotchat.server.order;

import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.cache2.PraiseCollectionStore;
import com.galrarel.android.hotchat.lib.util.GsonUtils;
import com.galrarel.android.hotchat.server.order.impl.BasePraiseOrder;
import com.galrarel.android.hotchat.server.order.impl.PraiseCancelOrder;
import com.galrarel.android.hotchat.server.order.impl.PraiseOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Backend;

/**
 * A like is queued as an order (as CommentMediaActivity builds it) and reaches the server
 * through the one-thread order queue; the cancel order takes it back.
 */
@RunWith(RobolectricTestRunner.class)
public class PraiseOrderQueueTest {

    /**
     * The signed-in user and the article set up before each test; every order targets this pair.
     */
    private Backend.Account user;
    private String blogId;

    @Before
    public void signInBesideAnArticle() throws Exception {
        Backend backend = Backend.startOnce();
        user = signIn(backend);
        // A public account publishes one article, so the like has something on the server to
        // attach to.
        Backend.Account daily = backend.content.createPublicAccount("Daily", "news");
        blogId = backend.content.publishArticle(daily, "000", "Title", "Text", "");
    }

    /** The user's order on the article, sent to the given server. */
    private OrderData order(Class<?> type, String server, String url, String opposite) {
        BasePraiseOrder.PraiseData data = new BasePraiseOrder.PraiseData();
        data.fromIya = user.aya;
        data.id = blogId;
        // The handler is named by its class name, and the URL is the server plus the path, so the
        // same order can be aimed at the dropping socket.
        OrderData order = new OrderData(user.aya, type.getName(), server + url,
                GsonUtils.getGson().toJson(data));
        // The opposite action's URL is built on the same server as the order itself.
        order.setOppositeUrlApi(server + opposite);
        return order;
    }

    /** The queue has run every order (done or cancelled ones are no longer listed). */
    private static boolean queueDone() {
        // The where clause 1 = 1 selects every row, so an empty list means nothing is waiting.
        return OrderManager.getInstance().queryListOfOrderData("1 = 1", null).isEmpty();
    }

    /** A like is waiting as FAIL: its connection error has been handled. */
    private static boolean failed() {
        return !OrderManager.getInstance().queryListOfOrderData("state = " + OrderManager.STATE_FAIL, null).isEmpty();
    }

    private int likes() {
        // Asks the server for up to 20 praisers of the article.
        return NewsApi.getPraises(user.aya, blogId, "", "-1", "20").executeSync().getPraisers().size();
    }

    @Test
    public void queuedLikeAndUnlikeReachTheServer() throws Exception {
        // The local like mark is set before queueing and is checked again once the server has
        // counted the like.
        PraiseCollectionStore.add(blogId);
        OrderManager.getInstance().addTask(order(PraiseOrder.class, ApiUrls.BASE_API, "pub_praise", "pub_cancel_praise"));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the order row is gone and the server counts exactly one like.
                return queueDone() && likes() == 1;
            }
        });
        assertTrue(PraiseCollectionStore.contains(blogId));

        // The undo mirrors the like: the local mark comes off, then a cancel order is added whose
        // opposite is the like.
        PraiseCollectionStore.remove(blogId);
        OrderManager.getInstance().addTask(order(PraiseCancelOrder.class, ApiUrls.BASE_API, "pub_cancel_praise", "pub_praise"));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return queueDone() && likes() == 0;
            }
        });
        assertFalse(PraiseCollectionStore.contains(blogId));
    }

    @Test
    public void likeThatCannotConnectWaitsForTheNextOrder() throws Exception {
        // A server that drops every connection unanswered: each try fails as a connection error.
        final ServerSocket dropping = new ServerSocket(0);
        final AtomicInteger tries = new AtomicInteger();
        // Counts each accepted connection and closes it at once. Closing the server socket makes
        // accept throw, which ends the thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        Socket socket = dropping.accept();
                        tries.incrementAndGet();
                        socket.close();
                    }
                } catch (Exception closed) {
                }
            }
        }).start();
        String unreachable = "http://127.0.0.1:" + dropping.getLocalPort() + "/";

        OrderManager.getInstance().addTask(order(PraiseOrder.class, unreachable, "pub_praise", "pub_cancel_praise"));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // One try plus a FAIL row means the error has been handled and the order kept.
                return tries.get() == 1 && failed();
            }
        });
        // About a second of idling with the looper run. tries must still be 1, so the failed order
        // is not retried on its own.
        for (int i = 0; i < 100; i++) {
            idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(1, tries.get());

        // The next order starts the queue again, and the failed like is tried once more after it.
        OrderManager.getInstance().addTask(order(PraiseOrder.class, ApiUrls.BASE_API, "pub_praise", "pub_cancel_praise"));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The working like lands, and the failed one is tried a second time and fails
                // again.
                return likes() == 1 && tries.get() == 2 && failed();
            }
        });
        // Closing ends the accept thread. The leftover FAIL rows are then deleted so that the
        // shared OrderManager starts the next test with an empty queue.
        dropping.close();
        for (OrderData left : OrderManager.getInstance().queryListOfOrderData("1 = 1", null)) {
            OrderManager.getInstance().deleteOrderByIds(new int[] {left.getId()});
        }
    }
}
