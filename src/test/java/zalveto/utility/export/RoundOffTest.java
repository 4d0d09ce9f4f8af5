/*
 * Checks RoundOff.roundOffRate for each rounding mode, the code lookups contains and recreateEnum
 * of MarketRateRoundOf and MarketRateDecimalOf, and how CommonExportHeader.setCellColor parses rgb
 * text into its red, green and blue parts.
 */
package zalveto.utility.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoundOffTest {

	@Test
	public void roundsToTwoPlacesByDefaultAndTruncatesTowardZero() {
		// With no mode and no places, the rate is rounded to two places: 1.2375 becomes 1.24.
		assertEquals(1.24, RoundOff.roundOffRate(null, null, 1.2375), 0);
		// Truncation drops digits toward zero, so -1.239 becomes -1.23, not -1.24.
		assertEquals(-1.23, RoundOff.roundOffRate(MarketRateRoundOf.Truncate, MarketRateDecimalOf.Two, -1.239), 0);
		assertEquals(1.23, RoundOff.roundOffRate(MarketRateRoundOf.Truncate, null, 1.239), 0);
		// TRUNCATELOWER gives 1.24 here, the same as plain rounding, unlike Truncate on the line
		// above.
		assertEquals(1.24, RoundOff.roundOffRate(MarketRateRoundOf.TRUNCATELOWER, null, 1.239), 0);
	}

	@Test
	public void enumsMatchTheirCodes() {
		assertTrue(MarketRateRoundOf.contains("T"));
		// contains matches whole codes, so the empty string matches none.
		assertFalse(MarketRateRoundOf.contains(""));
		assertEquals(MarketRateRoundOf.TRUNCATEHIGER, MarketRateRoundOf.recreateEnum("TH"));
		// An unknown code falls back to None instead of failing. For MarketRateDecimalOf, an
		// unknown 7 falls back to Zero.
		assertEquals(MarketRateRoundOf.None, MarketRateRoundOf.recreateEnum("X"));

		assertTrue(MarketRateDecimalOf.contains("2"));
		// Codes are compared as text, so 02 does not match even though it reads as 2.
		assertFalse(MarketRateDecimalOf.contains("02"));
		assertEquals(MarketRateDecimalOf.Four, MarketRateDecimalOf.recreateEnum(4));
		assertEquals(MarketRateDecimalOf.Zero, MarketRateDecimalOf.recreateEnum(7));
	}

	@Test
	public void cellColorParsesRgb() {
		CommonExportHeader header = new CommonExportHeader();
		header.setCellColor("rgb(255, 128, 0)");
		assertEquals("rgb(255, 128, 0)", header.getCellColor());
		assertEquals(255, header.getRed());
		assertEquals(128, header.getGreen());
		assertEquals(0, header.getBule());

		// With only two parts the text is still stored, but red keeps its earlier 255.
		header.setCellColor("rgb(1, 2)");
		assertEquals("rgb(1, 2)", header.getCellColor());
		assertEquals(255, header.getRed());

		header.setCellColor("rgb(0, 0, 0)");
		// Black is stored as empty text.
		assertEquals("", header.getCellColor());

		// A part that is not a number clears the text and resets red and green to 0.
		header.setCellColor("rgb(a, 2, 3)");
		assertEquals("", header.getCellColor());
		assertEquals(0, header.getRed());
		assertEquals(0, header.getGreen());
	}
}
