/*
 * Describes one photo: its like count, a when string, the owning Girl, whether the current user
 * liked it, three image URLs and an approval number. It implements Serializable. Java
 * serialization then requires every non-null field it holds, including the Girl, to be
 * serializable as well. Otherwise writing the photo fails.
 */
package br.com.alvavia.model;

import java.io.Serializable;

public class Photo extends Entity implements Serializable  {

    /**
     * Primitive, so an unset count reads as 0. Girl's likes, by contrast, is an Integer that reads
     * as null.
     */
    private int     likes;
    private String  when;
    private Girl    girl;
    /**
     * Boxed, so it is null until set; unboxing it without a check throws.
     */
    private Boolean userLiked;
    private String  thumbImageUrl;
    private String  originalImageUrl;
    private String  cameraRollImageUrl;
    /**
     * Also primitive, so an unset approval reads as 0 and cannot tell "not sent" apart from zero.
     */
    private int approved;

    public Photo(Long id) {
        super(id);
    }

    public int getLikes() {
        return this.likes;
    }

    public void setLikes(final int likes) {
        this.likes = likes;
    }

    public Boolean getUserLiked() {
        return userLiked;
    }

    public void setUserLiked(final Boolean liked) {
        this.userLiked = liked;
    }

    public String getThumbImageUrl() {
        return this.thumbImageUrl;
    }

    public void setThumbImageUrl(final String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public String getOriginalImageUrl() {
        return this.originalImageUrl;
    }

    public void setOriginalImageUrl(final String originalImageUrl) {
        this.originalImageUrl = originalImageUrl;
    }

    public String getCameraRollImageUrl() {
        return cameraRollImageUrl;
    }

    public void setCameraRollImageUrl(final String cameraRollImageUrl) {
        this.cameraRollImageUrl = cameraRollImageUrl;
    }

    public String getWhen() {
        return when;
    }

    public void setWhen(final String when) {
        this.when = when;
    }

    public int getApproved() {
        return this.approved;
    }

    public void setApproved(final int approved) {
        this.approved = approved;
    }

    public Girl getGirl() {
        return this.girl;
    }

    public void setGirl(final Girl girl) {
        this.girl = girl;
    }

}
