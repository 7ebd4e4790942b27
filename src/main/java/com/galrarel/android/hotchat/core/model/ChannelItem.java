/*
 * Holds one channel's id, name, position and selected value in public fields, which callers may
 * read or change directly.
 */
package com.galrarel.android.hotchat.core.model;

import java.io.Serializable;

public class ChannelItem implements Serializable {

    public ChannelItem() {

    }

    /**
     * The int arguments are boxed into the Integer fields, while the no-argument constructor
     * leaves all four null.
     */
    public ChannelItem(String id, String name, int position, int selected) {
        super();
        this.id = id;
        this.name = name;
        this.position = position;
        this.selected = selected;
    }

    public String id;
    public String name;
    public Integer position;
    public Integer selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "ChannelItem [id=" + id + ", name=" + name + ", selected="
                + selected + "]";
    }


}
