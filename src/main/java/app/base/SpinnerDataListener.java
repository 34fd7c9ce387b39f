/*
 * A code-list load reports either its items or its failure, keyed by the request code.
 */
package app.base;

import java.util.List;

/**
 * Told by SpinnerDataCallback whether a code list (38 projects, 41 cost centres) was loaded.
 */
public interface SpinnerDataListener {

    void onSuccess(int requestCode, List<?> items);

    void onFailure(int requestCode);
}
