/*
 * Enumerates the allowed decimal-place counts and serializes each one as its integer value through
 * @JsonValue. The JSON creator maps an integer back to a constant and falls back to Zero.
 */
package zalveto.utility.export;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum MarketRateDecimalOf {
	Zero(0),Two(2),Four(4),Six(6),Eight(8),Nine(9),Ten(10),Twelve(12);

	private int value;
	
	private MarketRateDecimalOf(int value) {
		this.value = value;
	}
	
	@JsonValue
	public int getValue() {
		return value;
	}

	public static boolean contains(String value) {
	    // Compares plain decimal strings, so "4" is true while "04" and " 4" are false.
	    return Arrays.asList(String.valueOf(Zero.getValue()),String.valueOf(Two.getValue()),String.valueOf(Four.getValue()),String.valueOf(Six.getValue()),String.valueOf(Eight.getValue()),String.valueOf(Nine.getValue()),String.valueOf(Ten.getValue()),String.valueOf(Twelve.getValue())).contains(value);
	}
	
	@JsonCreator
	public static MarketRateDecimalOf recreateEnum(int value) {
	    for (MarketRateDecimalOf type : MarketRateDecimalOf.values()) {
	        if (type.getValue()==value) {
				return type;
			}
	    }
	    // Any unlisted count maps to Zero, so for example 3 deserializes as Zero.
	    return Zero;
	}
	
}
