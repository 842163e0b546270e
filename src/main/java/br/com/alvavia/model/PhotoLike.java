/*
 * A like on a photo: who liked, which photo, and when; the constructor sets only the id.
 */
package br.com.alvavia.model;

public class PhotoLike extends Entity {

    private String when;
    private User   user;
    private Photo  photo;

    public PhotoLike(Long id) {
        super(id);
    }

    public String getWhen() {
        return this.when;
    }

    public User getUser() {
        return this.user;
    }

    public Photo getPhoto() {
        return this.photo;
    }
}
