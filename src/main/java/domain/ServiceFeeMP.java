/*
 * Holds three String fields and one BigDecimal, with Lombok generating accessors, equality and
 * toString.
 */
package domain;

import java.math.BigDecimal;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ServiceFeeMP {
    private String m;

    private String p;

    private BigDecimal n;

    private String d;
}
