/*
 * Static helpers that turn small positive integer codes into fixed strings or an index, plus a few
 * one-line throw and concatenation utilities. Each lookup is a switch starting at case 1, so a
 * code of 0 or a negative code never matches a name. The lookups differ on an unmatched code: some
 * return the four-character text "null", and the others execute throw null, which in Java raises a
 * NullPointerException. No method keeps state, so they can be called in any order.
 */
package androidx.activity.result;

public abstract class EnumNames {

    /**
     * Returns normally only for null; any non-null argument raises ClassCastException.
     */
    public static void throwIfNonNullCast(Object obj) {
        if (obj != null) throw new ClassCastException();
    }

    /**
     * Behaves exactly like throwIfNonNullCast: null passes, anything else throws
     * ClassCastException.
     */
    public static void throwIfNonNull(Object obj) {
        if (obj != null) throw new ClassCastException();
    }

    /**
     * A null a makes the StringBuilder constructor throw NullPointerException, while a null b or c
     * is appended as the text "null".
     */
    public static String concat3(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    /**
     * Throws whatever obj is, so a call never returns normally.
     */
    public static void throwClassCast(Object obj) {
        throw new ClassCastException();
    }

    /**
     * Shifts codes 1..5 down by one and widens to long, so 3 gives 2L; any other code reaches
     * throw null.
     */
    public static long toZeroBasedIndex(int index) {
        switch (index) {
            case 1: return 0L;
            case 2: return 1L;
            case 3: return 2L;
            case 4: return 3L;
            case 5: return 4L;
            default: throw null;
        }
    }

    public static String modeName(int ordinal) {
        switch (ordinal) {
            case 1: return "LEGACY";
            case 2: return "LATEST";
            // An unmatched code yields the string "null", not a null reference, so a caller
            // testing for null will not detect the miss.
            default: return "null";
        }
    }

    public static String jsonTokenName(int token) {
        switch (token) {
            case 1: return "BEGIN_ARRAY";
            case 2: return "END_ARRAY";
            case 3: return "BEGIN_OBJECT";
            case 4: return "END_OBJECT";
            case 5: return "NAME";
            case 6: return "STRING";
            case 7: return "NUMBER";
            case 8: return "BOOLEAN";
            case 9: return "NULL";
            case 10: return "END_DOCUMENT";
            // Any code outside 1..10 also gives the string "null".
            default: return "null";
        }
    }

    public static String environmentName(int ordinal) {
        switch (ordinal) {
            case 1: return "Production";
            case 2: return "Demo";
            case 3: return "QA";
            // Codes outside 1..3 raise NullPointerException instead of returning.
            default: throw null;
        }
    }

    public static String statusName(int ordinal) {
        switch (ordinal) {
            case 1: return "OK";
            case 2: return "BAD_REQUEST";
            case 3: return "AUTHENTICATION_NEEDED";
            case 4: return "CONFLICT";
            case 5: return "INTERNAL_SERVER_ERROR";
            case 6: return "TIMEOUT";
            case 7: return "NETWORK_PROBLEM";
            case 8: return "MALFORMED_URL";
            case 9: return "ERROR";
            case 10: return "NOT_SET";
            default: throw null;
        }
    }

    public static String actionName(int ordinal) {
        switch (ordinal) {
            case 1: return "None";
            case 2: return "Authentication";
            case 3: return "GetAuthorizationDetails";
            case 4: return "GetBenefits";
            case 5: return "GetBenefit";
            case 6: return "GetPerson";
            case 7: return "GetPersonAT";
            case 8: return "GetBadges";
            case 9: return "GetCards";
            case 10: return "GetHelpCards";
            case 11: return "GetDisposableFunds";
            case 12: return "GetTransactionDetails";
            case 13: return "GetCompanyStubs";
            case 14: return "GetReferenceTemplate";
            case 15: return "GetMessage";
            case 16: return "GetLocations";
            case 17: return "GetMapIcon";
            case 18: return "GetMapIcons";
            case 19: return "GetMapSearchTerms";
            case 20: return "GetSettings";
            case 21: return "GetHomeImage";
            case 22: return "PostPersonMobileContextPerson";
            case 23: return "PostAuthorizations";
            case 24: return "PostBadge";
            case 25: return "PostCard";
            case 26: return "PostReference";
            case 27: return "PostTransactions";
            case 28: return "PostUsedBenefit";
            case 29: return "PostReferenceTemplate";
            case 30: return "PostPushNotification";
            case 31: return "PutPushNotificationId";
            case 32: return "PostMessage";
            case 33: return "PostMessageSearch";
            case 34: return "PostSettings";
            case 35: return "PostPushDeregistration";
            case 36: return "PostProductAccount";
            case 37: return "GetCardPin";
            case 38: return "GetProjectCodes";
            case 39: return "PostProjectCode";
            case 40: return "PostCostCentre";
            case 41: return "GetCostCentres";
            case 42: return "GetCardCvv";
            case 43: return "GetCardImage";
            // The table covers 1..43: 43 returns "GetCardImage", and 44 or 0 throws
            // NullPointerException.
            default: throw null;
        }
    }
}
