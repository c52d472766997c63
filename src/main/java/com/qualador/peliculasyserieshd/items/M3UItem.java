/*
 * Holds one playlist entry as four immutable strings, with equality and hashing over all four.
 */
package com.qualador.peliculasyserieshd.items;

import java.util.Objects;

/**
 * One entry of a playlist: its id, name, icon and url as stored.
 */
public class M3UItem {
    /**
     * Each field keeps the value it was given; the parser passes "" for a missing attribute, and
     * the url may still carry a "t.." or "u--" prefix.
     */
    private final String itemId;
    private final String itemName;
    private final String itemIcon;
    private final String itemUrl;

    public M3UItem(String itemId, String itemName, String itemIcon, String itemUrl) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemIcon = itemIcon;
        this.itemUrl = itemUrl;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemIcon() {
        return itemIcon;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof M3UItem)) return false;
        M3UItem other = (M3UItem) o;
        // Objects.equals keeps null fields comparable. Two entries with identical id, name, icon
        // and url are equal and hash the same.
        return Objects.equals(itemId, other.itemId) && Objects.equals(itemName, other.itemName)
                && Objects.equals(itemIcon, other.itemIcon) && Objects.equals(itemUrl, other.itemUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(itemId, itemName, itemIcon, itemUrl);
    }
}
