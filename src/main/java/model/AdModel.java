/*
 * A mutable bean with a getter and setter for each of its four text fields. Every field stays null
 * until set, and the number is kept as text, never parsed.
 */
package model;

/**
 * A promoted app of the promotions file: number, name, icon link and store link.
 */
public class AdModel {
    private String number;
    private String name;
    private String iconLink;
    private String playStoreLink;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconLink() {
        return iconLink;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }

    public String getPlayStoreLink() {
        return playStoreLink;
    }

    public void setPlayStoreLink(String playStoreLink) {
        this.playStoreLink = playStoreLink;
    }
}
