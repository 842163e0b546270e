/*
 * A user's public data; age and approved are primitive ints, so an absent value reads as 0 rather
 * than null, unlike the String fields.
 */
package br.com.alvavia.model;

public class User extends Entity {

    private String name;
    private int age;
    private String gender;
    private String avatar;
    private int approved;

    public User(Long id) {
        super(id);
    }

    public String getName() {
        return this.name;
    }

    public int getAge() {
        return this.age;
    }

    public String getGender() {
        return this.gender;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public int getApproved() {
        return this.approved;
    }
}
