/*
 * A post with a girl, an image URL, a like count and whether the user liked it; only the last two
 * have setters, and as boxed types either may be null.
 */
package br.com.alvavia.model;

public class Post extends Entity {

    private Girl    girl;
    private Integer likes;
    private Boolean userLiked;
    private String  cameraRollImageUrl;

    public Post(Long id) {
        super(id);
    }

    public Girl getGirl() {
        return this.girl;
    }

    public Integer getLikes() {
        return this.likes;
    }

    public void setLikes(final Integer likes) {
        this.likes = likes;
    }

    public Boolean getUserLiked() {
        return this.userLiked;
    }

    public void setUserLiked(final Boolean userLiked) {
        this.userLiked = userLiked;
    }

    public String getCameraRollImageUrl() {
        return this.cameraRollImageUrl;
    }
}
