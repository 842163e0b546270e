/*
 * Extends User with a phone number, an area code, a like count, an avatar link, a
 * liked-by-current-user flag and a country code. Two methods build phone strings from the area
 * code and number: one for display and one for dialing.
 */
package br.com.alvavia.model;

public class Girl extends User  {

    private String phone;
    private String ddd;
    private Integer likes;
    private String avatarUrl;
    /**
     * Boxed, so it reads as null until set, and callers that unbox it need a check first.
     */
    private Boolean userLiked;
    private String country_code;

    public Girl(Long id) {
        super(id);
    }

    public String getPhone() {
        return this.phone;
    }

    /**
     * With ddd "11" and phone "9999-0000" this gives "(11) 9999-0000"; with a null ddd it gives
     * the phone alone.
     */
    public String getFormatedPhoneNumber() {
        String completeNumber = "";
        if (ddd != null) {
            completeNumber += "(" + ddd + ") ";
        }
        return completeNumber + phone;
    }

    /**
     * Prefixes a zero to the area code and strips dashes and parentheses but not spaces, so ddd
     * "11" and phone "9999-0000" give "01199990000".
     */
    public String getPhoneToDial() {
        String completeNumber = "";
        if (ddd != null) {
            completeNumber += "0" + ddd;
        }
        // phone must be non-null here, because replace is called on it directly.
        return completeNumber + phone.replace("-", "")
                                     .replace(")", "")
                                     .replace("(", "");
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    public Boolean getUserLiked() {
        return this.userLiked;
    }

    public void setUserLiked(final Boolean liked) {
        this.userLiked = liked;
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public void setAvatarUrl(final String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getDDD() {
        return this.ddd;
    }

    public void setDDD(final String ddd) {
        this.ddd = ddd;
    }

    public Integer getLikes() {
        return this.likes;
    }

    public void setLikes(final Integer likes) {
        this.likes = likes;
    }

    public String getCountryCode() {
        return country_code;
    }

    public void setCountryCode(String country_code) {
        this.country_code = country_code;
    }
}
