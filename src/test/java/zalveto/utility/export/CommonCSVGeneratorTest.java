/*
 * Checks CSV export of plain Java objects: each header names a public field, a header row is
 * written only when asked for, and every row ends in CRLF. Rate rounding, a date format and fields
 * the object lacks each shape one cell while the column count stays fixed. The headers come from
 * ExportTestData.header, and the tests compare the returned bytes as text.
 */
package zalveto.utility.export;

import static org.junit.Assert.assertEquals;
import static zalveto.utility.export.ExportTestData.header;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

public class CommonCSVGeneratorTest {

	/**
	 * The public fields name, rate and qty are the names the headers refer to. The column order
	 * comes from the header list, not from the field order here.
	 */
	public static class Trade {
		public String name;
		public double rate;
		public int qty;

		Trade(String name, double rate, int qty) {
			this.name = name;
			this.rate = rate;
			this.qty = qty;
		}
	}

	@Test
	public void exportsBeansWithAndWithoutHeaderRow() throws Exception {
		CommonExportHeader rate = header("rate", "Rate", null);
		// Truncate with Two turns 1.23987 into 1.23 rather than 1.24. The other row's 2.5 comes
		// out as 2.5, not 2.50, so no trailing zeros are padded.
		rate.setRoundOf(MarketRateRoundOf.Truncate);
		rate.setDecimalOf(MarketRateDecimalOf.Two);
		List<CommonExportHeader> headers = Arrays.asList(header("name", "Name", null), rate, header("qty", "Qty", null));
		List<Trade> trades = Arrays.asList(new Trade("A", 1.23987, 5), new Trade("B", 2.5, 7));

		assertEquals("Name,Rate,Qty\r\nA,1.23,5\r\nB,2.5,7\r\n",
				new String(CommonCSVGenerator.exportCSV(headers, trades)));
		// The four-argument form with false leaves out the header row that the two-argument form
		// writes. The data lines are the same in both.
		assertEquals("A,1.23,5\r\nB,2.5,7\r\n",
				new String(CommonCSVGenerator.exportCSV(new CommonExportConfig(), headers, trades, false)));
	}

	public static class Deal {
		public Date tradeDate = new GregorianCalendar(2024, 0, 5).getTime();
		/**
		 * This value is past Integer.MAX_VALUE, so the test only passes if the long is read
		 * without truncation.
		 */
		public long id = 5000000000L;
	}

	@Test
	public void formatsDatePropertiesWithTheFieldFormat() throws Exception {
		CommonExportHeader tradeDate = header("tradeDate", "Date", null);
		tradeDate.setFieldFormat("dd/MM/yyyy");
		// a number format on a long property leaves the number as it is
		CommonExportHeader id = header("id", "Id", null);
		// The expected output has no grouping commas, which also keeps this cell from splitting
		// into two CSV columns.
		id.setFieldFormat("#,##0");

		assertEquals("05/01/2024,5000000000\r\n", new String(CommonCSVGenerator.exportCSV(new CommonExportConfig(),
				Arrays.asList(tradeDate, id), Arrays.asList(new Deal()), false)));
	}

	@Test
	public void unroundedDoubleAndMissingPropertyKeepColumnCount() throws Exception {
		// No header has rounding settings, so the rate prints in full as 1.23987. The fields
		// missing and absent do not exist on Trade, so each becomes an empty cell and the row
		// still has three cells: two commas and no text at the ends.
		List<CommonExportHeader> headers = Arrays.asList(header("missing", "Missing", null), header("rate", "Rate", null),
				header("absent", "Absent", null));

		assertEquals(",1.23987,\r\n", new String(CommonCSVGenerator.exportCSV(new CommonExportConfig(), headers,
				Arrays.asList(new Trade("A", 1.23987, 5)), false)));
	}
}
