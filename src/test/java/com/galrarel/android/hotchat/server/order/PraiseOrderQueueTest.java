package com.galrarel.android.hotchat.server.order;

import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.cache2.PraiseCollectionStore;
import com.galrarel.android.hotchat.lib.util.GsonUtils;
import com.galrarel.android.hotchat.server.order.impl.BasePraiseOrder;
import com.galrarel.android.hotchat.server.order.impl.PraiseCancelOrder;
import com.galrarel.android.hotchat.server.order.impl.PraiseOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * A like is queued as an order (as CommentMediaActivity builds it) and reaches the server
 * through the one-thread order queue; the cancel order takes it back.
 */
@RunWith(RobolectricTestRunner.class)
public class PraiseOrderQueueTest {

    private static OrderData order(Class<?> type, String aya, String blogId, String url, String opposite) {
        BasePraiseOrder.PraiseData data = new BasePraiseOrder.PraiseData();
        data.fromIya = aya;
        data.id = blogId;
        OrderData order = new OrderData(aya, type.getName(), ApiUrls.BASE_API + url,
                GsonUtils.getGson().toJson(data));
        order.setOppositeUrlApi(ApiUrls.BASE_API + opposite);
        return order;
    }

    /** The queue has run every order (done or cancelled ones are no longer listed). */
    private static boolean queueDone() {
        return OrderManager.getInstance().queryListOfOrderData("1 = 1", null).isEmpty();
    }

    private static int likes(Backend.Account user, String blogId) {
        return NewsApi.getPraises(user.aya, blogId, "", "-1", "20").executeSync().getPraisers().size();
    }

    @Test
    public void queuedLikeAndUnlikeReachTheServer() throws Exception {
        Backend backend = Backend.startOnce();
        final Backend.Account user = signIn(backend);
        Backend.Account daily = backend.content.createPublicAccount("Daily", "news");
        final String blogId = backend.content.publishArticle(daily, "000", "Title", "Text", "");

        PraiseCollectionStore.add(blogId);
        OrderManager.getInstance().addTask(order(PraiseOrder.class, user.aya, blogId, "pub_praise", "pub_cancel_praise"));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return queueDone() && likes(user, blogId) == 1;
            }
        });
        assertTrue(PraiseCollectionStore.contains(blogId));

        PraiseCollectionStore.remove(blogId);
        OrderManager.getInstance().addTask(order(PraiseCancelOrder.class, user.aya, blogId, "pub_cancel_praise", "pub_praise"));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return queueDone() && likes(user, blogId) == 0;
            }
        });
        assertFalse(PraiseCollectionStore.contains(blogId));
    }
}
