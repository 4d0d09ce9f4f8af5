/*
 * Checks the XLSX workbook from CommonExcelGenerator through Apache POI: where the title, header
 * row, data rows, footer formulas, filter text and generated-by text land, how a logo and address
 * lines push the table down, how the sheet is named, and how a conditional font colour is applied.
 * Footer formulas are checked by evaluating them with POI's FormulaEvaluator over the two shared
 * rows from ExportTestData. The columns start at B (index 1), so name, amt and qty fall in B, C
 * and D.
 */
package zalveto.utility.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static zalveto.utility.export.ExportTestData.footer;
import static zalveto.utility.export.ExportTestData.headers;
import static zalveto.utility.export.ExportTestData.rows;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class CommonExcelGeneratorTest {

	/**
	 * Builds the smallest image the test needs: a 4 by 4 RGB picture encoded as PNG in memory, so
	 * no image file has to exist on disk.
	 */
	static byte[] pngLogo() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	@Test
	public void writesRowsAndFooterFormulasOverTheDataRows() {
		CommonExportConfig config = new CommonExportConfig();
		config.setWorkSheetName("Deals");
		config.setFilterBy(true);
		config.setFilterValue("desk=FX");
		config.setGenerateBy(true);
		config.setGeneratedUserName("alice");
		List<CommonExportFooter> footers = Arrays.asList(footer("amt", CommonExportAggregate.SUM),
				footer("qty", CommonExportAggregate.AVG), footer("name", CommonExportAggregate.COUNT));

		// The layout the asserts below rely on, with zero-based rows: title in row 1, headers in
		// row 4, data in rows 5 and 6, and footer in row 7. The filter value goes in row 10 and
		// the user name in row 11, all in column C for text.
		XSSFWorkbook workbook = CommonExcelGenerator.generateExcel(headers(), rows(), "Trades", footers, config);

		Sheet sheet = workbook.getSheet("Deals");
		assertEquals("Trades", sheet.getRow(1).getCell(2).getStringCellValue());
		assertEquals("Amount", sheet.getRow(4).getCell(2).getStringCellValue());
		assertEquals("B", sheet.getRow(6).getCell(1).getStringCellValue());
		assertEquals(20.0, sheet.getRow(6).getCell(2).getNumericCellValue(), 0);
		// POI rows are zero-based but the formula uses Excel's one-based numbers, so data rows 5
		// and 6 appear as C6:C7.
		assertEquals("SUM(C6:C7)", sheet.getRow(7).getCell(2).getCellFormula());
		FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
		// SUM of amt is 10.5 + 20.0 = 30.5. The AVG of qty over 1 and 3 is 2.0, and the COUNT of
		// name over A and B is 2.0.
		assertEquals(30.5, evaluator.evaluate(sheet.getRow(7).getCell(2)).getNumberValue(), 0);
		assertEquals(2.0, evaluator.evaluate(sheet.getRow(7).getCell(3)).getNumberValue(), 0);
		assertEquals(2.0, evaluator.evaluate(sheet.getRow(7).getCell(1)).getNumberValue(), 0);
		assertEquals("desk=FX", sheet.getRow(10).getCell(2).getStringCellValue());
		assertEquals("alice", sheet.getRow(11).getCell(2).getStringCellValue());
	}

	@Test
	public void namesTheSheetAndLeavesTheFooterOfNoRowsEmpty() {
		// With no title, the sheet keeps the name Sheet0.
		assertEquals("Sheet0", CommonExcelGenerator.generateExcel(headers(), rows()).getSheetAt(0).getSheetName());

		Sheet sheet = CommonExcelGenerator.generateExcel(headers(), new ArrayList<>(), "Trades 12/2026",
				Arrays.asList(footer("amt", CommonExportAggregate.SUM))).getSheetAt(0);
		// A slash is not allowed in an Excel sheet name, so it is replaced by a space.
		assertEquals("Trades 12 2026", sheet.getSheetName());
		// With no data rows, the footer lands right after the header row, in row 5. It holds a
		// blank cell rather than a formula over an empty range.
		assertEquals(CellType.BLANK, sheet.getRow(5).getCell(2).getCellType());
	}

	@Test
	public void logoAndAddressMoveTheTableDown() throws Exception {
		// A logo and two address lines shift everything down seven rows. The title moves from row
		// 1 to row 8, the header row from 4 to 11 and the first data row from 5 to 12. The second
		// address line sits in row 2.
		XSSFWorkbook workbook = CommonExcelGenerator.generateExcel(pngLogo(), Arrays.asList("Zalveto Ltd", "Main St"),
				headers(), rows(), "Trades", null);

		XSSFSheet sheet = workbook.getSheet("Trades");
		// The one shape in the drawing is the logo picture.
		assertEquals(1, sheet.getDrawingPatriarch().getShapes().size());
		assertEquals("Main St", sheet.getRow(2).getCell(2).getStringCellValue());
		assertEquals("Trades", sheet.getRow(8).getCell(2).getStringCellValue());
		assertEquals("Name", sheet.getRow(11).getCell(1).getStringCellValue());
		assertEquals("A", sheet.getRow(12).getCell(1).getStringCellValue());

		// a config without the logo and address flags keeps them out
		XSSFSheet plain = CommonExcelGenerator.generateExcel(pngLogo(), Arrays.asList("Zalveto Ltd"),
				new CommonExportConfig(), headers(), rows(), "Trades", null).getSheet("Trades");
		// With no drawing created at all, the layout is the same as with no logo: title in row 1,
		// headers in row 4.
		assertNull(plain.getDrawingPatriarch());
		assertEquals("Trades", plain.getRow(1).getCell(2).getStringCellValue());
		assertEquals("Name", plain.getRow(4).getCell(1).getStringCellValue());
	}

	@Test
	public void cellColorAppliesOnlyWhereTheConditionMatches() {
		List<CommonExportHeader> headers = headers();
		// The colour is given as rgb text. The condition B makes only cells whose value is B take
		// that font colour.
		headers.get(0).setCellColor("rgb(255, 0, 0)");
		headers.get(0).setCellColorCond("B");

		Sheet sheet = CommonExcelGenerator.generateExcel(headers, rows(), "Trades").getSheet("Trades");

		XSSFColor matched = ((XSSFCellStyle) sheet.getRow(6).getCell(1).getCellStyle()).getFont().getXSSFColor();
		// Row 6 holds B, so its font is pure red.
		assertArrayEquals(new byte[] { (byte) 255, 0, 0 }, matched.getRGB());
		XSSFColor other = ((XSSFCellStyle) sheet.getRow(5).getCell(1).getCellStyle()).getFont().getXSSFColor();
		// Row 5 holds A, and its font colour differs, so the colour is not set for the whole
		// column.
		assertFalse(Arrays.equals(matched.getRGB(), other.getRGB()));
	}
}
