/*
 * A like on a girl's profile: who liked, which girl, and when; the constructor sets only the id.
 */
package br.com.alvavia.model;

public class GirlLike extends Entity {

    private String when;
    private User   user;
    private Girl   girl;

    public GirlLike(Long id) {
        super(id);
    }

    public String getWhen() {
        return this.when;
    }

    public User getUser() {
        return this.user;
    }

    public Girl getGirl() {
        return this.girl;
    }
}
