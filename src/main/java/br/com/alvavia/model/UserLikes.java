/*
 * Mirrors GirlLikes on the user side, holding photo likes and girl likes plus a createdAt string.
 * The lists stay null until set. Getters return the stored lists themselves, not copies, so
 * callers share them.
 */
package br.com.alvavia.model;

import java.util.ArrayList;

public class UserLikes extends Entity {

    private ArrayList<PhotoLike>   photoLikes;
    private ArrayList<GirlLike>    girlLikes;
    private String                 createdAt;

    public UserLikes(final Long id) {
        super(id);
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public void setCreatedAt(final String createdAt) {
        this.createdAt = createdAt;
    }

    public ArrayList<PhotoLike> getPhotoLikes() {
        return this.photoLikes;
    }

    public void setPhotoLikes(final ArrayList<PhotoLike> photoLikes) {
        this.photoLikes = photoLikes;
    }

    public ArrayList<GirlLike> getGirlLikes() {
        return this.girlLikes;
    }

    public void setGirlLikes(final ArrayList<GirlLike> girlLikes) {
        this.girlLikes = girlLikes;
    }

}
