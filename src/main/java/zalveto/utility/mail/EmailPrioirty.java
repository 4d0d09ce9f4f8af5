/*
 * Maps mail priority to the one-letter codes that Jackson writes and reads. recreateEnum accepts
 * either the exact code or the constant's name in any case, and returns null for anything else.
 */
package zalveto.utility.mail;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public enum EmailPrioirty {

	LOW("L"), NORMAL("N"), HIGH("H");
	private String value;

	EmailPrioirty(String value) {
		this.value = value;
	}

	@JsonValue
	public String getValue() {
		return value;
	}

	/**
	 * Exact, case-sensitive match on the codes only, so "low" is rejected here although
	 * recreateEnum accepts it.
	 */
	public static boolean contains(String value) {

		List<String> statusList = Arrays.asList(LOW.getValue(),
				NORMAL.getValue(), HIGH.getValue());

		return statusList.contains(value);
	}

	@JsonCreator
	public static EmailPrioirty recreateEnum(String value) {

		for (EmailPrioirty type : EmailPrioirty.values()) {
			if (type.getValue().equals(value)) {
				return type;
			}
		}

		if(StringUtils.isNotEmpty(value)){
			switch (value.toLowerCase()) {
			case "low":
				return LOW;
			case "normal":
				return NORMAL;
			case "high":
				return HIGH;
			default:
				break;
			}
		}
		return null;
	}
}
