/*
 * Thin static wrappers over AccessibilityNodeInfo and its CollectionItemInfo. They call the
 * framework methods directly, with no SDK_INT check, and the child and parent lookups wrap the
 * returned node in AccessibilityNodeInfoCompat.
 */
package app.compat;

import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Helper for accessing {@link AccessibilityNodeInfo} in a backwards
 * compatible fashion.
 */
public abstract class AccessibilityNodeInfoHelper {

    /**
     * A null child is returned as null instead of being wrapped; any other node is wrapped with
     * AccessibilityNodeInfoCompat.wrap.
     */
    public static AccessibilityNodeInfoCompat getChildCompat(AccessibilityNodeInfo info, int index, int prefetchingStrategy) {
        AccessibilityNodeInfo child = info.getChild(index, prefetchingStrategy);
        return (child != null) ? AccessibilityNodeInfoCompat.wrap(child) : null;
    }

    /**
     * Same null rule as getChildCompat: a missing parent yields null.
     */
    public static AccessibilityNodeInfoCompat getParentCompat(AccessibilityNodeInfo info, int prefetchingStrategy) {
        AccessibilityNodeInfo parent = info.getParent(prefetchingStrategy);
        return (parent != null) ? AccessibilityNodeInfoCompat.wrap(parent) : null;
    }

    public static boolean isTextSelectable(AccessibilityNodeInfo info) {
        return info.isTextSelectable();
    }

    public static void setTextSelectable(AccessibilityNodeInfo info, boolean selectable) {
        info.setTextSelectable(selectable);
    }

    public static AccessibilityNodeInfo.ExtraRenderingInfo getExtraRenderingInfo(AccessibilityNodeInfo info) {
        return info.getExtraRenderingInfo();
    }

    public static String getUniqueId(AccessibilityNodeInfo info) {
        return info.getUniqueId();
    }

    public static void setUniqueId(AccessibilityNodeInfo info, String id) {
        info.setUniqueId(id);
    }

    /**
     * The argument is typed Object but cast to CollectionItemInfo, so any other type throws
     * ClassCastException, and a null argument passes the cast and then fails with
     * NullPointerException on the call.
     */
    public static String getRowTitle(Object collectionInfo) {
        return ((AccessibilityNodeInfo.CollectionItemInfo) collectionInfo).getRowTitle();
    }

    /**
     * Same cast rule as getRowTitle.
     */
    public static String getColumnTitle(Object collectionInfo) {
        return ((AccessibilityNodeInfo.CollectionItemInfo) collectionInfo).getColumnTitle();
    }

    /**
     * Every parameter goes to the matching setter on the platform Builder, and build() is called
     * last; for example columnIndex 2 and rowIndex 0 become the item's column and row index.
     */
    public static AccessibilityNodeInfo.CollectionItemInfo createCollectionItemInfo(
            boolean isHeading,
            int columnIndex,
            int rowIndex,
            int columnSpan,
            int rowSpan,
            boolean isSelected,
            String rowTitle,
            String columnTitle) {
        return (
                new AccessibilityNodeInfo.CollectionItemInfo.Builder()
                        .setHeading(isHeading)
                        .setColumnIndex(columnIndex)
                        .setRowIndex(rowIndex)
                        .setColumnSpan(columnSpan)
                        .setRowSpan(rowSpan)
                        .setSelected(isSelected)
                        .setRowTitle(rowTitle)
                        .setColumnTitle(columnTitle)
                        .build()
        );
    }
}
