package app.base;

import java.util.ArrayList;

/**
 * Plain holder. Nothing here ties count to the size of items.
 */
public final class ListItemData {
    public String name;

    public int count;

    public ArrayList items;

    public ListItemData() {
        super();
    }
}
