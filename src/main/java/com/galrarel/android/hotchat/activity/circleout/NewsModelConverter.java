/*
 * Copies news, comment and photo data between the model classes of different API responses, field
 * by field, so a screen fed by one response type can show data that arrived as another. Two
 * methods read lists that a caller stored in an Intent as serializable extras under fixed keys,
 * and return an empty list when the extra is absent. The other two convert plain lists passed in
 * directly. All four are static and use no fields, so they can be called in any order.
 */
package com.galrarel.android.hotchat.activity.circleout;

import android.content.Intent;

import com.galrarel.android.hotchat.core.model.News.FollowPersonsModel;
import com.galrarel.android.hotchat.core.model.News.NewsContentsResultModel;
import com.galrarel.android.hotchat.core.model.News.NewsFeedResponse;
import com.galrarel.android.hotchat.core.model.News.ReviewListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于将新闻的实体转换成Feed实体
 */
public class NewsModelConverter {

    /**
     * 主页关注联系人评论列表
     */
    public static List<FollowPersonsModel.ReviewItem> getFollowComments(Intent info) {
        // The list is created before the check so callers get an empty list, not null, when the
        // extra is missing.
        List<FollowPersonsModel.ReviewItem> reviewItems = new ArrayList<FollowPersonsModel.ReviewItem>();
        // The extra is read twice: once for the null check and once for the cast. The cast is
        // unchecked, so a list holding another element type only fails with a ClassCastException
        // at the element access inside the loop.
        if (info.getSerializableExtra("follow_blog_comment_list") != null) {
            List<ReviewListResponse.ReviewItem> commentInfo =
                    (List<ReviewListResponse.ReviewItem>) info.getSerializableExtra("follow_blog_comment_list");
            for (int i = 0; i < commentInfo.size(); i++) {
                FollowPersonsModel.ReviewItem reviewItem = new FollowPersonsModel.ReviewItem();
                FollowPersonsModel.PersonCard personCard = new FollowPersonsModel.PersonCard();
                FollowPersonsModel.PersonProfile profile = new FollowPersonsModel.PersonProfile();
                // fromIya becomes fromUser, and further down toIya becomes toUser and msg becomes
                // message. convertComments maps these fields in the opposite direction.
                reviewItem.setFromUser(commentInfo.get(i).getFromIya());
                // The receiver's info goes into a PersonCard and the sender's into a PersonProfile
                // below. getToAyaInfo() and getFromAyaInfo() must not return null, or the loop
                // throws a NullPointerException.
                personCard.setPhoto(commentInfo.get(i).getToAyaInfo().getPhoto());
                personCard.setNickname(commentInfo.get(i).getToAyaInfo().getNickname());
                personCard.setSex(commentInfo.get(i).getToAyaInfo().getSex());
                reviewItem.setToProfile(personCard);
                profile.setPhoto(commentInfo.get(i).getFromAyaInfo().getPhoto());
                profile.setNickname(commentInfo.get(i).getFromAyaInfo().getNickname());
                profile.setSex(commentInfo.get(i).getFromAyaInfo().getSex());
                reviewItem.setFromProfile(profile);
                reviewItem.setPhoto(commentInfo.get(i).getPhoto());
                reviewItem.setReviewId(commentInfo.get(i).getReviewId());
                reviewItem.setHigh(commentInfo.get(i).getHigh());
                reviewItem.setWidth(commentInfo.get(i).getWidth());
                reviewItem.setPraiseCount(commentInfo.get(i).getPraiseCount());
                reviewItem.setVideo(commentInfo.get(i).getVideo());
                reviewItem.setTime(commentInfo.get(i).getTime());
                reviewItem.setMessage(commentInfo.get(i).getMsg());
                reviewItem.setToUser(commentInfo.get(i).getToIya());
                reviewItems.add(reviewItem);
            }
        }
        return reviewItems;
    }

    /**
     * Builds one NewsFeedResponse.PhotoInfo for each input photo, copying picid into picId. The
     * input list and each photo's tag list must be non-null. Example: two photos with three tags
     * and zero tags give two outputs whose tag lists hold three tags and zero tags; an empty input
     * list gives an empty result.
     */
    public static List<NewsFeedResponse.PhotoInfo> convertPhotos(List<NewsContentsResultModel.PhotoInfo> photoInfoModel) {
        List<NewsFeedResponse.PhotoInfo> photoInfo = new ArrayList<NewsFeedResponse.PhotoInfo>();
        for (int i = 0; i < photoInfoModel.size(); i++) {
            NewsFeedResponse.PhotoInfo newsFeedPhotoInfo = new NewsFeedResponse.PhotoInfo();
            // A fresh tag list is made for each photo, so the tags of one photo never end up on
            // another.
            List<NewsFeedResponse.PhotoTag> photoTags = new ArrayList<NewsFeedResponse.PhotoTag>();
            newsFeedPhotoInfo.setUrl(photoInfoModel.get(i).getUrl());
            newsFeedPhotoInfo.setPicId(photoInfoModel.get(i).getPicid());
            newsFeedPhotoInfo.setOwner(photoInfoModel.get(i).getOwner());
            newsFeedPhotoInfo.setWidth(photoInfoModel.get(i).getWidth());
            newsFeedPhotoInfo.setHeight(photoInfoModel.get(i).getHeight());
            newsFeedPhotoInfo.setSize(photoInfoModel.get(i).getSize());
            for (int j = 0; j < photoInfoModel.get(i).getTagList().size(); j++) {
                NewsFeedResponse.PhotoTag photoTag = new NewsFeedResponse.PhotoTag();
                photoTag.setType(photoInfoModel.get(i).getTagList().get(j).getType());
                photoTag.setDirection(photoInfoModel.get(i).getTagList().get(j).getDirection());
                photoTag.setLabel(photoInfoModel.get(i).getTagList().get(j).getLabel());
                photoTag.setPosX(photoInfoModel.get(i).getTagList().get(j).getPosX());
                photoTag.setPosY(photoInfoModel.get(i).getTagList().get(j).getPosY());
                photoTags.add(photoTag);
            }
            newsFeedPhotoInfo.setTags(photoTags);
            photoInfo.add(newsFeedPhotoInfo);
        }
        return photoInfo;
    }

    /**
     * Each HeadPic under the follow_blog_praise_list extra becomes a PraiseUser. The constructor
     * takes photo, sex and nickname in that order, so swapping the arguments would mix up the
     * fields without any error.
     */
    public static List<FollowPersonsModel.PraiseUser> getFollowPraises(Intent selectprobleminfo) {
        List<FollowPersonsModel.PraiseUser> praiseUsers = new ArrayList<FollowPersonsModel.PraiseUser>();
        if (selectprobleminfo.getSerializableExtra("follow_blog_praise_list") != null) {
            List<NewsContentsResultModel.HeadPic> headpicInfo = (List<NewsContentsResultModel.HeadPic>) selectprobleminfo.getSerializableExtra("follow_blog_praise_list");
            for (int i = 0; i < headpicInfo.size(); i++) {
                String photo = headpicInfo.get(i).getPhoto();
                String sex = headpicInfo.get(i).getSex();
                String nickname = headpicInfo.get(i).getNickname();
                FollowPersonsModel.PraiseUser headPic = new FollowPersonsModel.PraiseUser(photo, sex, nickname);
                praiseUsers.add(headPic);
            }
        }
        return praiseUsers;
    }

    /**
     * Turns ReviewEntry items into ReviewListResponse.ReviewItem, the element type that
     * getFollowComments expects under the follow_blog_comment_list extra. getMessage goes into
     * msg, and the from/to users go into fromIya and toIya.
     */
    public static List<ReviewListResponse.ReviewItem> convertComments(List<NewsContentsResultModel.ReviewEntry> list) {
        List<ReviewListResponse.ReviewItem> reviewItems = new ArrayList<ReviewListResponse.ReviewItem>();
        for (int i = 0; i < list.size(); i++) {
            ReviewListResponse.ReviewItem commentResponse = new ReviewListResponse.ReviewItem();
            commentResponse.setFromIya(list.get(i).getFromUser());
            commentResponse.setPhoto(list.get(i).getPhoto());
            commentResponse.setReviewId(list.get(i).getReviewId());
            commentResponse.setPraiseCount(list.get(i).getPraiseCount());
            commentResponse.setVideo(list.get(i).getVideo());
            commentResponse.setTime(list.get(i).getTime());
            commentResponse.setMsg(list.get(i).getMessage());
            commentResponse.setToIya(list.get(i).getToUser());
            commentResponse.setWidth(list.get(i).getWidth());
            commentResponse.setHigh(list.get(i).getHigh());
            // getFromUserInfo() and getToUserInfo() must not return null. The sender goes into a
            // ReviewAuthor and the receiver into a ReviewerInfo.
            ReviewListResponse.ReviewAuthor fromAyaInfo = new ReviewListResponse.ReviewAuthor();
            fromAyaInfo.setNickname(list.get(i).getFromUserInfo().getNickname());
            fromAyaInfo.setPhoto(list.get(i).getFromUserInfo().getPhoto());
            fromAyaInfo.setSex(list.get(i).getFromUserInfo().getSex());
            commentResponse.setFromAyaInfo(fromAyaInfo);
            ReviewListResponse.ReviewerInfo toAyaInfo = new ReviewListResponse.ReviewerInfo();
            toAyaInfo.setNickname(list.get(i).getToUserInfo().getNickname());
            toAyaInfo.setPhoto(list.get(i).getToUserInfo().getPhoto());
            toAyaInfo.setSex(list.get(i).getToUserInfo().getSex());
            commentResponse.setToAyaInfo(toAyaInfo);
            reviewItems.add(commentResponse);
        }
        return reviewItems;
    }
}
