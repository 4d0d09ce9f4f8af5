package zalveto.utility.export;

/**
 * One footer aggregate, matched to a column by the header's field name.
 */
public class CommonExportFooter {

	/**
	 * Must equal a CommonExportHeader field, such as "amt", for the aggregate to land under that
	 * column.
	 */
	private String fieldName;
	private CommonExportAggregate aggregate;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public CommonExportAggregate getAggregate() {
		return aggregate;
	}

	public void setAggregate(CommonExportAggregate aggregate) {
		this.aggregate = aggregate;
	}

}
