package app.base;

import java.util.ArrayList;

/**
 * Plain holder: the values (items) filed under one type and name.
 */
public final class ListItemData {
    public String name;

    public int type;

    public ArrayList items;

    public ListItemData() {
        super();
    }
}
