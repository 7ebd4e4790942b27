/*
 * Single entry point that turns send and resend requests into transfer tasks and runs them on a
 * thread pool. Each send method constructs a task, and the picture and video tasks report the
 * started message to the listener during construction. A task is submitted only if construction
 * left its path or key set. The resend method picks the task type from the message's runtime
 * class. isUploading asks the matching task class whether a path or key is still registered.
 */
package com.galrarel.android.hotchat.core.network.transfer;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.typed.Type102Message;
import com.galrarel.android.hotchat.core.message.typed.Type103Message;
import com.galrarel.android.hotchat.core.message.typed.Type104Message;
import com.galrarel.android.hotchat.core.message.typed.Type106Message;
import com.galrarel.android.hotchat.lib.thread.BoundedThreadPool;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

/**
 * 上传队列管理
 */
public class UploadManager extends BoundedThreadPool {
    /**
     * Lazily created by getInstance; hasInstance checks for it without creating it.
     */
    private static UploadManager instance;

    private UploadManager() {
        super(1);
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    public static UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    /**
     * 消息重新发送
     * @param message 消息对象
     * @param receiver 接收人ID
     */
    public void uploadMessage(ChatMessage message, String sessionId, String receiver, TransferListener callback) {
        // 先判断网络是否可用
        if (!NetworkUtil.isNetworkAvailable()) {
            // With no network, a resend stops before any task is made, so nothing becomes pending.
            ToastUtils.showToast(R.string.invalidate_network);
            return;
        }
        BaseMessage baseMessage = message.getMessage();
        Runnable task = null;
        // Each branch passes the message's packet ID as the task ID, so the completion callback
        // refers to the existing message rather than a new one.
        if (baseMessage instanceof Type102Message) {
            task = new PicUploadTask((Type102Message) baseMessage, message.getPacketId(), sessionId, receiver, callback);
        } else if (baseMessage instanceof Type106Message) {
            task = new AddressUploadTask((Type106Message) baseMessage, message.getPacketId(), sessionId, receiver, callback);
        } else if (baseMessage instanceof Type103Message) {
            task = new AudioUploadTask((Type103Message) baseMessage, message.getPacketId(), sessionId, receiver, callback);
        } else if (baseMessage instanceof Type104Message) {
            task = new VideoUploadTask((Type104Message) baseMessage, message.getPacketId(), sessionId, receiver, callback);
        }
        // Messages of any other type get no task. A picture or video task that got a null argument
        // is still executed, but its run does nothing because its uploader is null.
        if (task != null) {
            mThreadPoolExecutor.execute(task);
        }
    }

    /**
     * 新视频消息发送
     * @param filePath 视频文件路径
     * @param coverPath 封面图片路径
     * @param duration 视频时长，毫秒
     * @param size 视频尺寸，字节数
     * @param videoWidth 视频宽度
     * @param videoHeight 视频高度
     * @param receiver 接收人ID
     */
    public void uploadVideo(String filePath, String coverPath, int duration, int size, String videoWidth, String videoHeight, String sessionId, String receiver, TransferListener callback) {
        VideoUploadTask task = new VideoUploadTask(filePath, coverPath, duration, size, videoWidth, videoHeight, sessionId, receiver, callback);
        // A null file path means the constructor rejected its arguments and already deleted the
        // given files, so nothing is scheduled.
        if (task.getFilePath() != null) {
            mThreadPoolExecutor.execute(task);
        }
    }

    public void uploadAudio(String path, String length, String toUser, String toMood, TransferListener callback) {
        AudioUploadTask task = new AudioUploadTask(path, length, toUser, toMood, callback);
        if (task.getFileKey() != null) {
            mThreadPoolExecutor.execute(task);
        }
    }

    /**
     * 图片发送
     * @param path 图片文件路径（原图路径）
     * @param toMood 接收人ID
     * @param delete 是否删除原图
     */
    public void uploadPicture(String path, String toUser, String toMood, boolean delete, TransferListener callback) {
        PicUploadTask task = new PicUploadTask(path, toUser, toMood, delete, callback);
        // By now the picture may already be copied or scaled; a null path means the task failed
        // and reported the error itself.
        if (task.getPath() != null) {
            mThreadPoolExecutor.execute(task);
        }
    }

    public void uploadAddress(String path, String length, String toUser, String toMood, String tag, String tagLength, TransferListener callback) {
        AddressUploadTask task = new AddressUploadTask(path, length, toUser, toMood, tag, tagLength, callback);
        if (task.getFileKey() != null) {
            mThreadPoolExecutor.execute(task);
        }
    }

    /**
     * 消息是否正在上传
     */
    public boolean isUploading(BaseMessage message) {
        // Picture, audio and video messages are looked up by their body, and the address type by
        // its remark.
        if (message instanceof Type102Message) {
            return PicUploadTask.isPending(((Type102Message) message).getBody());
        } else if (message instanceof Type106Message) {
            return AddressUploadTask.isActive(((Type106Message) message).getRemark());
        } else if (message instanceof Type103Message) {
            return AudioUploadTask.isActive(((Type103Message) message).getBody());
        } else if (message instanceof Type104Message) {
            return VideoUploadTask.isPending(((Type104Message) message).getBody());
        }
        return false;
    }

}
