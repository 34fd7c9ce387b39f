/*
 * Wraps a list of benefits and keeps the reference given to the constructor.
 */
package fi.obroren.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class Benefits {
    public final List<Benefit> benefits;

    public Benefits(List<Benefit> benefits) {
        this.benefits = benefits;
    }
}
