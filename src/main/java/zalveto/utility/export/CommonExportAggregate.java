package zalveto.utility.export;

/**
 * Footer aggregate of a column. CommonExcelGenerator writes the name as the Excel function and
 * CommonPDFGenerator matches the value.
 */
public enum CommonExportAggregate {
	SUM("SUM"),COUNT("COUNT"),AVG("AVG"),MAX("MAX"),MIN("MIN");

	/**
	 * Written as the Excel function name, so each value must be one Excel knows; here every value
	 * equals its constant's name.
	 */
	private String value;

	private CommonExportAggregate(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
