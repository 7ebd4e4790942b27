/*
 * Maps, through Gson, a response carrying a "storeid" value and a "storelist" array of StoreItem
 * entries. Each entry holds location, media size and duration fields under the same keys that
 * AyaRecord.MediaData uses, plus a nested user profile and a nested blog info whose index info
 * carries a type. None of these classes has setters. getStoreList, unlike the list getters in the
 * other news models, returns the field as is, so it may be null.
 */
package com.galrarel.android.hotchat.core.model.News;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class StoreListModel extends BaseResponse {

    /**
     * The top-level "storeid" is a separate value from the "storeid" inside each item.
     */
    @SerializedName("storeid") @Expose
    private String storeId;
    @SerializedName("storelist") @Expose
    private List<StoreItem> storeList;

    public String getStoreId() {
        return storeId;
    }

    public List<StoreItem> getStoreList() {
        return storeList;
    }

    /**
     * Field keys match MediaData's, so a value written through a MediaData constructor comes back
     * here under the same getter names, with "heigh" read by getHeight.
     */
    public static class StoreItem implements Serializable {

        @SerializedName("longitude") @Expose
        private String longitude;
        @SerializedName("latitude") @Expose
        private String latitude;
        @SerializedName("typeid") @Expose
        private String typeId;
        @SerializedName("storeid") @Expose
        private String storeId;
        @SerializedName("contents") @Expose
        private String contents;
        @SerializedName("pic") @Expose
        private String pic;
        @SerializedName("userinfo") @Expose
        private StoreUserInfo userInfo;
        @SerializedName("width") @Expose
        private String width;
        @SerializedName("heigh") @Expose
        private String height;
        @SerializedName("duration") @Expose
        private String duration;
        @SerializedName("size") @Expose
        private String size;
        @SerializedName("time") @Expose
        private String time;
        /**
         * Filled from "bloginfo"; when that key is absent Gson leaves it null, so getBlogInfo can
         * return null.
         */
        @SerializedName("bloginfo") @Expose
        private BlogInfo blogInfo;

        public String getLongitude() {
            return longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getTypeId() {
            return typeId;
        }

        public String getStoreId() {
            return storeId;
        }

        public String getContents() {
            return contents;
        }

        public String getPic() {
            return pic;
        }

        public StoreUserInfo getUserInfo() {
            return userInfo;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }

        public String getDuration() {
            return duration;
        }

        public String getSize() {
            return size;
        }

        public String getTime() {
            return time;
        }

        public BlogInfo getBlogInfo() {
            return blogInfo;
        }

        /**
         * Article details for a stored item; title, context, picture and source mirror the feed
         * item keys, with "srcblogid" and "srctype" added.
         */
        public static class BlogInfo implements Serializable {

            @Expose @SerializedName("srcblogid")
            private String srcBlogId;
            @Expose @SerializedName("articleurl")
            private String articleUrl;
            @Expose @SerializedName("pic")
            private String pic;
            @Expose @SerializedName("source")
            private String source;
            @Expose @SerializedName("siteid")
            private String siteId;
            @Expose @SerializedName("srctype")
            private String srcType;
            @Expose @SerializedName("indexinfo")
            private BlogIndexInfo indexInfo;
            @Expose @SerializedName("title")
            private String title;
            @Expose @SerializedName("context")
            private String context;

            public String getTitle() {
                return title;
            }

            public String getSrcBlogId() {
                return srcBlogId;
            }

            public String getPic() {
                return pic;
            }

            public String getSource() {
                return source;
            }

            public String getSiteId() {
                return siteId;
            }

            public String getSrcType() {
                return srcType;
            }

            public String getArticleUrl() {
                return articleUrl;
            }

            public BlogIndexInfo getIndexInfo() {
                return indexInfo;
            }

            public String getContext() {
                return context;
            }

            /**
             * Reads only "type" from "indexinfo"; any other keys there are ignored.
             */
            public static class BlogIndexInfo implements Serializable {

                @Expose @SerializedName("type")
                private String type;

                public String getType() {
                    return type;
                }
            }
        }

        /**
         * Besides nn, photo and sex, this profile maps "aya", "jid", "usrtype", "be_need_req" and
         * "isfollowed".
         */
        public static class StoreUserInfo implements Serializable{
            @Expose @SerializedName("aya")
            private String aya;
            @Expose @SerializedName("photo")
            private String photo;
            @Expose @SerializedName("nn")
            private String nickname;
            @Expose @SerializedName("sex")
            private String sex;
            @Expose @SerializedName("jid")
            private String jid;
            @Expose @SerializedName("usrtype")
            private String userType;
            @Expose @SerializedName("be_need_req")
            private String needRequest;
            /**
             * A String here, whereas NewsContentsResultModel.UserFollowInfo parses the same key as
             * an int, so compare it in its string form.
             */
            @Expose @SerializedName("isfollowed")
            private String followed;

            public String getPhoto() {
                return photo;
            }

            public String getNickname() {
                return nickname;
            }

            public String getSex() {
                return sex;
            }

            public String getUserType() {
                return userType;
            }

            public String getAya() {
                return aya;
            }

            public String getJid() {
                return jid;
            }

            public String getNeedRequest() {
                return needRequest;
            }

            public String getFollowed() {
                return followed;
            }
        }
    }
}
