/*
 * Enumerates rounding modes and serializes each one as its short code through @JsonValue. The JSON
 * creator matches codes exactly and falls back to None.
 */
package zalveto.utility.export;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum MarketRateRoundOf {
	None(""),Round("R"),Truncate("T"),TRUNCATEHIGER("TH"),TRUNCATELOWER("TL");

	private String value;
	
	private MarketRateRoundOf(String value) {
		this.value = value;
	}
	@JsonValue
	public String getValue() {
		return value;
	}

	public static boolean contains(String value) {
	    // None's empty code is left out, so contains("") is false even though recreateEnum("")
	    // gives None.
	    return Arrays.asList(Round.getValue(),Truncate.getValue(),TRUNCATEHIGER.getValue(),TRUNCATELOWER.getValue()).contains(value);
	}
	
	@JsonCreator
	public static MarketRateRoundOf recreateEnum(String value) {
	    for (MarketRateRoundOf type : MarketRateRoundOf.values()) {
	        if (type.getValue().equals(value)) {
				return type;
			}
	    }
	    // Any unmatched code, including null or a lowercase code, maps to None.
	    return None;
	}
	
	
	
}
