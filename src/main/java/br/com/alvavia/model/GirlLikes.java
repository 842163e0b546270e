/*
 * Holds a girl's photo likes, her girl likes and a when string. Both lists stay null until set.
 * The setters store the given list and the getters return that same list, so changes made through
 * either one are shared.
 */
package br.com.alvavia.model;

import java.util.ArrayList;

public class GirlLikes extends Entity {

    private ArrayList<PhotoLike>   photoLikes;
    private ArrayList<GirlLike>    girlLikes;
    private String                 when;

    public GirlLikes(Long id) {
        super(id);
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

    public String getWhen() {
        return this.when;
    }

    public void setWhen(final String when) {
        this.when = when;
    }
}
