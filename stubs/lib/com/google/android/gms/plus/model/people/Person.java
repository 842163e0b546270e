/*
 * Stand-in for Google Play services' Person: a signed-in Google profile.
 */
package com.google.android.gms.plus.model.people;

/**
 * A plain class with fixed fields, whereas Play services' Person is an interface.
 */
public class Person {

    /**
     * Image is an interface in Play services too.
     */
    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String id;
    private final String displayName;
    private final String accountName;
    private final int gender;
    private final String imageUrl;
    private final String birthday;

    /** gender: 0 male, 1 female, as the real API counts. */
    public Person(String id, String displayName, String accountName, int gender, String imageUrl, String birthday) {
        this.id = id;
        this.displayName = displayName;
        this.accountName = accountName;
        this.gender = gender;
        this.imageUrl = imageUrl;
        this.birthday = birthday;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAccountName() {
        return accountName;
    }

    public int getGender() {
        return gender;
    }

    public Image getImage() {
        return new Image(imageUrl);
    }

    public String getBirthday() {
        return birthday;
    }
}
