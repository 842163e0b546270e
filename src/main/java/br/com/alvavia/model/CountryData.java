/*
 * Holds a country's label, image resource id and tag, plus a current flag that starts false and
 * can be changed; instances sort by label with String.compareTo, which is case-sensitive and
 * orders by character code.
 */
package br.com.alvavia.model;

public class CountryData implements Comparable<CountryData> {

    private String  text;
    private int     imageId;
    private String  countryTag;
    private boolean current;

    public CountryData(String text, int imageId, String countryTag) {
        this.text = text;
        this.imageId = imageId;
        this.countryTag = countryTag;
    }

    public String getText() {
        return this.text;
    }

    public int getImageId() {
        return this.imageId;
    }

    public String getCountryTag() {
        return this.countryTag;
    }

    public boolean getCurrent() {
        return this.current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    @Override
    public int compareTo(CountryData other) {
        return this.text.compareTo(other.text);
    }
}
