/*
 * Base type for spinner rows, giving each a label and a source model; createItems builds one item
 * per model through itemClass's no-argument constructor.
 */
package fi.obroren.issuing.adapter;

import data.ParcelableModel;

import java.util.ArrayList;

public abstract class SpinnerItem<S> {
    public static ArrayList createItems(ParcelableModel[] objects, Class itemClass) {
        ArrayList items = new ArrayList();
        try {
            for (ParcelableModel object : objects) {
                // If instantiation fails, the loop stops and the items built so far are returned.
                SpinnerItem item = (SpinnerItem) itemClass.newInstance();
                item.setSource(object);
                items.add(item);
            }
        } catch (IllegalAccessException | java.lang.InstantiationException e) {

        }
        return items;
    }

    public abstract String getLabel();

    public abstract void setSource(ParcelableModel object);
}
