/*
 * Builds the headers, map rows and footers that the export tests share. Each call returns new
 * objects, so a test may change a header, as the cell-colour test does, without affecting another
 * test.
 */
package zalveto.utility.export;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows and columns shared by the export tests: name, amt (amount) and qty (int).
 */
final class ExportTestData {

	private ExportTestData() {
	}

	static CommonExportHeader header(String field, String label, String dataType) {
		CommonExportHeader header = new CommonExportHeader();
		header.setField(field);
		header.setHeader(label);
		header.setDataType(dataType);
		return header;
	}

	static List<CommonExportHeader> headers() {
		// Columns in order name, amt and qty. Data type amount goes with amt and int with qty, and
		// name has no type.
		return Arrays.asList(header("name", "Name", null), header("amt", "Amount", "amount"),
				header("qty", "Qty", "int"));
	}

	static List<Map<String, Object>> rows() {
		// Two rows chosen so the footer checks have known answers: amt sums to 30.5, qty averages
		// 2.0 and name counts 2.
		return Arrays.asList(row("A", 10.5, 1), row("B", 20.0, 3));
	}

	static Map<String, Object> row(String name, double amt, int qty) {
		// Keys match the header field names. amt is boxed as Double and qty as Integer.
		Map<String, Object> row = new HashMap<>();
		row.put("name", name);
		row.put("amt", amt);
		row.put("qty", qty);
		return row;
	}

	static CommonExportFooter footer(String fieldName, CommonExportAggregate aggregate) {
		CommonExportFooter footer = new CommonExportFooter();
		footer.setFieldName(fieldName);
		footer.setAggregate(aggregate);
		return footer;
	}
}
