/*
 * Wraps platform accessibility actions in a small value type holding an integer id and a platform
 * action object. Static field initializers and static blocks run in textual order when the class
 * is initialized, each building one instance; six are kept in public constants and the rest are
 * built and discarded. For actions added in later platform releases, a ternary on
 * Build.VERSION.SDK_INT passes the framework's predefined action when the device is new enough and
 * otherwise null, which the constructor turns into a newly built action with the same resource id.
 * Equality and hashing delegate entirely to the wrapped action.
 */
package app.compat;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityViewCommand;

/**
 * Instances are immutable: both fields are final and are assigned once in the constructor.
 */
public final class AccessibilityActionCompat {

    /**
     * Passing null makes the constructor build new AccessibilityAction(1, null), a framework
     * action with id 1 and no label.
     */
    public static final AccessibilityActionCompat ACTION_FOCUS =
            new AccessibilityActionCompat(null, 1, null);

    public static final AccessibilityActionCompat ACTION_CLEAR_FOCUS =
            new AccessibilityActionCompat(null, 2, null);

    // The remaining standard actions are created but not kept in fields.
    static {
        // The literal ids from 1 through 2097152 are successive powers of two, 2^0 up to 2^21, so
        // each sets a different single bit.
        new AccessibilityActionCompat(null, 4, null);
        new AccessibilityActionCompat(null, 8, null);
        new AccessibilityActionCompat(null, 16, null);
        new AccessibilityActionCompat(null, 32, null);
        new AccessibilityActionCompat(null, 64, null);
        new AccessibilityActionCompat(null, 128, null);
        new AccessibilityActionCompat(null, 256, AccessibilityViewCommand.MoveAtGranularityArguments.class);
        new AccessibilityActionCompat(null, 512, AccessibilityViewCommand.MoveAtGranularityArguments.class);
        new AccessibilityActionCompat(null, 1024, AccessibilityViewCommand.MoveHtmlArguments.class);
        new AccessibilityActionCompat(null, 2048, AccessibilityViewCommand.MoveHtmlArguments.class);
    }

    /**
     * Declared after the first static block, so this field is assigned only after the ten
     * instances above have been built.
     */
    public static final AccessibilityActionCompat ACTION_SCROLL_FORWARD =
           new AccessibilityActionCompat(null, 4096, null);

    public static final AccessibilityActionCompat ACTION_SCROLL_BACKWARD =
           new AccessibilityActionCompat(null, 8192, null);

    static {
        // Continues the power-of-two sequence, from 16384 (2^14) to 2097152 (2^21).
        new AccessibilityActionCompat(null, 16384, null);
        new AccessibilityActionCompat(null, 32768, null);
        new AccessibilityActionCompat(null, 65536, null);
        new AccessibilityActionCompat(null, 131072, AccessibilityViewCommand.SetSelectionArguments.class);
        new AccessibilityActionCompat(null, 262144, null);
        new AccessibilityActionCompat(null, 524288, null);
        new AccessibilityActionCompat(null, 1048576, null);
        new AccessibilityActionCompat(null, 2097152, AccessibilityViewCommand.SetTextArguments.class);

        // From here on ids come from android.R.id resources instead of literals, and the action
        // object depends on the device: at M or later the framework constant is reused, below M a
        // new action is built from the resource id.
        new AccessibilityActionCompat(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN
                    : null,
           android.R.id.accessibilityActionShowOnScreen,
           null
        );

        new AccessibilityActionCompat(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION
                    : null,
           android.R.id.accessibilityActionScrollToPosition,
           AccessibilityViewCommand.ScrollToPositionArguments.class
        );
    }

    /**
     * Which object this constant wraps is decided once, at class initialization, from the SDK_INT
     * of the running device.
     */
    public static final AccessibilityActionCompat ACTION_SCROLL_UP =
           new AccessibilityActionCompat(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP
                    : null,
           android.R.id.accessibilityActionScrollUp,
           null
    );

    static {
        // Same M gate as the scroll-up and scroll-down constants, but this instance is not kept.
        new AccessibilityActionCompat(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT
                    : null,
           android.R.id.accessibilityActionScrollLeft,
           null
        );
    }

    public static final AccessibilityActionCompat ACTION_SCROLL_DOWN =
           new AccessibilityActionCompat(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN
                    : null,
           android.R.id.accessibilityActionScrollDown,
           null
    );

    static {
        new AccessibilityActionCompat(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT
                    : null,
           android.R.id.accessibilityActionScrollRight,
           null
        );

        // The four page actions are gated on Q, not M, so devices from M up to just below Q still
        // take the null path and get a newly built action.
        new AccessibilityActionCompat(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP
                    : null,
           android.R.id.accessibilityActionPageUp,
           null
        );

        new AccessibilityActionCompat(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN
                    : null,
           android.R.id.accessibilityActionPageDown,
           null
        );

        new AccessibilityActionCompat(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT
                    : null,
           android.R.id.accessibilityActionPageLeft,
           null
        );

        new AccessibilityActionCompat(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT
                    : null,
           android.R.id.accessibilityActionPageRight,
           null
        );

        new AccessibilityActionCompat(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK
                    : null,
           android.R.id.accessibilityActionContextClick,
           null
        );

        // Gated on N, one release later than the scroll actions, and paired with
        // SetProgressArguments.
        new AccessibilityActionCompat(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS
                    : null,
           android.R.id.accessibilityActionSetProgress,
           AccessibilityViewCommand.SetProgressArguments.class
        );

        // Gated on O.
        new AccessibilityActionCompat(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW
                    : null,
           android.R.id.accessibilityActionMoveWindow,
           AccessibilityViewCommand.MoveWindowArguments.class
        );

        // Both tooltip actions are gated on P.
        new AccessibilityActionCompat(
           Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
           ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP
           : null,
           android.R.id.accessibilityActionShowTooltip,
           null
        );

        new AccessibilityActionCompat(
           Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
           ? AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP
           : null,
           android.R.id.accessibilityActionHideTooltip,
           null
        );

        // Press-and-hold and IME-enter are gated on R.
        new AccessibilityActionCompat(
           Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
           ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD
           : null,
           android.R.id.accessibilityActionPressAndHold,
           null
        );

        new AccessibilityActionCompat(
           Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
           ? AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER
           : null,
           android.R.id.accessibilityActionImeEnter,
           null
        );

        // The three drag actions compare SDK_INT with the literal 32 instead of a named version
        // code; the framework constant is used only when SDK_INT is at least 32.
        new AccessibilityActionCompat(
           Build.VERSION.SDK_INT >= 32
           ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START
           : null,
           android.R.id.accessibilityActionDragStart,
           null
        );

        new AccessibilityActionCompat(
           Build.VERSION.SDK_INT >= 32
           ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP
           : null,
           android.R.id.accessibilityActionDragDrop,
           null
        );

        new AccessibilityActionCompat(
           Build.VERSION.SDK_INT >= 32
           ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL
           : null,
           android.R.id.accessibilityActionDragCancel,
           null
        );

        // Gated at 33.
        new AccessibilityActionCompat(
           Build.VERSION.SDK_INT >= 33
           ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS
           : null,
           android.R.id.accessibilityActionShowTextSuggestions,
           null
        );

        // The last instance, gated at 34; below that the constructor builds the action from the
        // resource id.
        new AccessibilityActionCompat(
           Build.VERSION.SDK_INT >= 34
           ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION
           : null,
           android.R.id.accessibilityActionScrollInDirection,
           null
        );
    }

    /**
     * Never null once constructed, because the constructor substitutes a new framework action for
     * a null argument. It is typed Object, so users must cast it to
     * AccessibilityNodeInfo.AccessibilityAction.
     */
    public final Object action;

    /**
     * Copied from the constructor's id argument; neither equals nor hashCode reads it.
     */
    public final int actionId;

    public AccessibilityActionCompat(Object action, int id, Class argumentsClass) {
        this.actionId = id;
        // Example: a call with (null, 4096, null) stores new AccessibilityAction(4096, null); a
        // non-null action is stored as given, and its own id is not compared with the id argument.
        this.action = (action == null) ? new AccessibilityNodeInfo.AccessibilityAction(id, null) : action;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Checking the type first keeps the cast below from throwing ClassCastException.
        if (!(o instanceof AccessibilityActionCompat)) {
            return false;
        }
        AccessibilityActionCompat otherActionCompat = (AccessibilityActionCompat) o;
        if (action == null) {
            return otherActionCompat.action == null;
        }
        // Two wrappers are equal exactly when their action objects are equal by the action's own
        // equals; actionId plays no part in the comparison.
        return action.equals(otherActionCompat.action);
    }

    @Override
    public int hashCode() {
        // Hashes the same object that equals compares, so equal wrappers get equal hash codes.
        return (action != null) ? action.hashCode() : 0;
    }

}
