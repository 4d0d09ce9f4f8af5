/*
 * Builds a single-sheet XLSX workbook with Apache POI from a list of rows, each a Map from field
 * name to value, laid out by a list of column descriptors. Every public overload fills in nulls
 * and delegates to one private generateExcel. That method writes, top to bottom: an optional logo
 * and address block, the report name, the header row, the data rows, a footer row of aggregate
 * formulas or empty cells, and optional filter, generated-at and generated-by lines. The table
 * starts in column index 1 (B), one column per descriptor in list order. Footer formulas rely on
 * the row of the first data row, which is worked out before writeData runs. Column default styles
 * are set twice: once before the data, so each data cell can copy its column's style, and once
 * after, with borderless styles.
 */
package zalveto.utility.export;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Holds only static methods, and the private constructor stops instances. Nothing is kept between
 * calls, so each call builds and returns its own workbook.
 */
public class CommonExcelGenerator {

	/**
	 * Font family given to every font this class creates; all of them are 8 points.
	 */
	private static final String FONT_NAME = "Arial";

	/**
	 * Excel number format with a thousands separator and two decimals, used for decimal-type
	 * footer cells and in getCellStyle.
	 */
	private static final String DECIMAL_FORMAT = "#,##0.00";

	/**
	 * Whole-number format with a thousands separator, used for footers of int, long and qty
	 * columns.
	 */
	private static final String INT_FORMAT = "#,##0";

	/**
	 * Data type names that writeColumnFooter compares case-sensitively with a column's data type
	 * when it picks the footer number format and the COUNT formula.
	 */
	private static final String DOUBLE = "double";

	private static final String FLOAT = "float";

	private static final String AMOUNT = "amount";

	private CommonExcelGenerator() {
		super();
	}

	/**
	 * This overload and those below differ only in which arguments they take. Each passes null for
	 * the rest and delegates to the private generateExcel. A null config gets that method's
	 * defaults: logo and address shown when given, a bordered header and footer, and unbordered
	 * white data cells.
	 */
	public static <T> XSSFWorkbook generateExcel(List<CommonExportHeader> columnHeader, List<T> data, String reportName,
			List<CommonExportFooter> footer) {
		return generateExcel(null, null, columnHeader, data, reportName, footer, null);
	}

	public static <T> XSSFWorkbook generateExcel(List<CommonExportHeader> columnHeader, List<T> data, String reportName,
			List<CommonExportFooter> footer, CommonExportConfig exportConfig) {
		return generateExcel(null, null, columnHeader, data, reportName, footer, exportConfig);
	}

	/**
	 * Logo and header lines with no config. The logo bytes are added as a PNG picture.
	 */
	public static <T> XSSFWorkbook generateExcel(byte[] logo, List<String> header,
			List<CommonExportHeader> columnHeader, List<T> data, String reportName, List<CommonExportFooter> footer) {
		return generateExcel(logo, header, columnHeader, data, reportName, footer, null);
	}

	public static <T> XSSFWorkbook generateExcel(List<String> header, List<CommonExportHeader> columnHeader,
			List<T> data, String reportName, List<CommonExportFooter> footer, CommonExportConfig config) {
		return generateExcel(null, header, columnHeader, data, reportName, footer, config);
	}

	/**
	 * With no footer list, the footer row is still written, as bordered empty cells. The third
	 * argument becomes both the sheet name and the title cell.
	 */
	public static <T> XSSFWorkbook generateExcel(List<CommonExportHeader> exportHeader, List<T> filterData,
			String reportCode) {
		return generateExcel(null, null, exportHeader, filterData, reportCode, null, null);
	}

	public static <T> XSSFWorkbook generateExcel(List<CommonExportHeader> exportHeader, List<T> filterData,
			String reportCode, CommonExportConfig exportConfig) {
		return generateExcel(null, null, exportHeader, filterData, reportCode, null, exportConfig);
	}

	public static <T> XSSFWorkbook generateExcel(List<CommonExportHeader> exportHeader, List<T> filterData) {
		return generateExcel(null, null, exportHeader, filterData, null, null, null);
	}

	/**
	 * Same as the private generateExcel, but with config moved to the third position. Address
	 * lines go where the other overloads pass header lines.
	 */
	public static <T> XSSFWorkbook generateExcel(byte[] logo, List<String> address, CommonExportConfig config,
			List<CommonExportHeader> columnHeader, List<T> data, String reportName, List<CommonExportFooter> footer) {
		return generateExcel(logo, address, columnHeader, data, reportName, footer, config);
	}

	/**
	 * @param workBook
	 * @param sheet
	 * @param logo
	 */
	private static void addLogo(XSSFWorkbook workBook, Sheet sheet, byte[] logo) {
		// The bytes are registered as a PNG picture. With zero offsets, the anchor from column 1
		// to column 2 and row 1 to row 5 fills column index 1 over rows 1 to 4. That places it
		// left of the address lines, which are written in column 2.
		int pictureId = workBook.addPicture(logo, XSSFWorkbook.PICTURE_TYPE_PNG);
		Drawing<?> drawing = sheet.createDrawingPatriarch();
		XSSFClientAnchor anchor = new XSSFClientAnchor();
		anchor.setCol1(1);
		anchor.setRow1(1);
		anchor.setCol2(2);
		anchor.setRow2(5);
		drawing.createPicture(anchor, pictureId);
	}

	/**
	 * @param workbook
	 * @param sheet
	 * @param content
	 * @param columnIndex
	 * @param rowIndex
	 */
	private static void writeHeaderDetail(XSSFWorkbook workbook, Sheet sheet, String content, int rowIndex,
			int columnIndex) {
		// Each call creates its own font and style, so every address line and spacer or title cell
		// adds one of each to the workbook.
		Font headerFont = workbook.createFont();
		headerFont.setFontName(FONT_NAME);
		headerFont.setFontHeightInPoints((short) 8);
		headerFont.setColor(IndexedColors.BLACK.getIndex());

		XSSFCellStyle headerCellStyle = workbook.createCellStyle();
		headerCellStyle.setFont(headerFont);
		headerCellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
		headerCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

		Row row = sheet.createRow(rowIndex);
		Cell cellData = row.createCell(columnIndex);
		cellData.setCellStyle(headerCellStyle);
		cellData.setCellValue(content);
	}

	/**
	 * @param date
	 * @param format
	 * @return
	 */
	private static String formattedDate(Date date, String format) {
		// A blank or null format falls back to Date.toString, which uses the JVM default time
		// zone. Otherwise a new SimpleDateFormat is built for each call. Either way the result is
		// a String, so the cell stores text and not an Excel date.
		if (StringUtils.isNotBlank(format)) {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.format(date);
		}
		return date.toString();
	}

	/**
	 * @param date
	 * @param format
	 * @return
	 */
	private static String formattedDate(Calendar date, String format) {
		// Same as the Date version, formatting the Calendar's instant. Without a format,
		// Calendar.toString is used, which lists the calendar's internal fields rather than a
		// readable date.
		if (StringUtils.isNotBlank(format)) {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.format(date.getTime());
		}
		return date.toString();
	}

	/**
	 * @param data
	 * @param fieldInfo
	 * @return
	 */
	private static double getRoundOffValue(double data, CommonExportHeader fieldInfo) {
		// A value passes through unchanged only when both the round-off and decimal settings are
		// null. If either one is set, both go to RoundOff.roundOffRate, which may then get one
		// null argument.
		if (fieldInfo.getRoundOf() == null && fieldInfo.getDecimalOf() == null) {
			return data;
		} else {
			return RoundOff.roundOffRate(fieldInfo.getRoundOf(), fieldInfo.getDecimalOf(), data);
		}
	}

	/**
	 *
	 * @param columnIndex
	 * @return
	 */
	private static String getColumnNameOfExcel(int columnIndex) {
		// Turns a 1-based column number into Excel letters in bijective base 26. For example, 2
		// gives B. For 27, the remainder 1 gives A and leaves 1, which gives A again, so AA. For
		// 52, the remainder 0 gives Z and 52/26-1 = 1, which gives A, so AZ. A remainder of 0
		// means Z and borrows one from the next letter. Zero or a negative number gives an empty
		// string.
		int colIndex = columnIndex;
		StringBuilder columnName = new StringBuilder();
		while (colIndex > 0) {
			int rem = colIndex % 26;
			if (rem == 0) {
				columnName.append("Z");
				colIndex = (colIndex / 26) - 1;
			} else {
				columnName.append((char) ((rem - 1) + 'A'));
				colIndex = colIndex / 26;
			}
		}
		// Letters are collected from the last one, so reverse them
		return columnName.reverse().toString();
	}

	/**
	 * @param columnHeader
	 * @param data
	 * @param reportName
	 * @param config
	 * @return
	 */
	private static <T> XSSFWorkbook generateExcel(byte[] logo, List<String> address,
			List<CommonExportHeader> columnHeader, List<T> data, String reportName, List<CommonExportFooter> footer,
			CommonExportConfig config) {
		XSSFWorkbook workBook = new XSSFWorkbook();
		String sheetName;
		// A blank configured sheet name falls back to the report name, and without either the sheet
		// gets POI's default name. Characters that Excel does not allow in a sheet name are replaced.
		if (config != null && StringUtils.isNotBlank(config.getWorkSheetName()))
			sheetName = config.getWorkSheetName();
		else
			sheetName = reportName;
		Sheet sheet = sheetName == null ? workBook.createSheet()
				: workBook.createSheet(WorkbookUtil.createSafeSheetName(sheetName));
		// Column index 1 is both the table's first column and the logo column. This width is kept
		// only when a logo is shown, because the autosize loop at the end then skips column 1.
		sheet.setColumnWidth(1, 6230);
		sheet.setDefaultRowHeightInPoints(12.75f);
		// Rows and columns are zero-based. Address lines and the title go in column 2, from row 1
		// down.
		int rowCount = 1;
		int columnCount = 2;
		// Writing logo
		if (logo != null)
			// in case of generating logo and image is there
			if (config == null || (config != null && config.isLogo()))
				addLogo(workBook, sheet, logo);

		// Writing company address
		if (address != null && !address.isEmpty())
			if (config == null || (config != null && config.isCompanyAddress())) {
				// Each address line gets its own row: rows 1, 2, 3 and so on, all in column 2.
				for (String headers : address) {
					writeHeaderDetail(workBook, sheet, headers, rowCount, columnCount);
					rowCount++;
				}
			}

		// The same logo and address conditions as above decide where the title goes. If either is
		// shown, rows 6 and 7 get empty cells, the title goes on row 8 and the header row on row
		// 11. Otherwise the title is on row 1 and the header on row 4.
		if ((logo != null && (config == null || (config != null && config.isLogo())))
				|| (address != null && !address.isEmpty() && (config == null || (config != null && config.isCompanyAddress())))) {
			// Creating Space between Report Name
			writeHeaderDetail(workBook, sheet, "", 6, columnCount);
			writeHeaderDetail(workBook, sheet, "", 7, columnCount);
			// Writing Report name
			writeHeaderDetail(workBook, sheet, reportName, 8, columnCount);
			// Row Count for Column Name
			rowCount = 11;
		} else {
			// Writing Report name
			writeHeaderDetail(workBook, sheet, reportName, rowCount, columnCount);
			// Row Count for Column Name
			rowCount = rowCount + 3;
		}
		// Table columns start one column left of the title column, at index 1, and move right once
		// per descriptor.
		columnCount = columnCount - 1;
		// Writing Report Column Names
		{
			// A single header row. A non-blank header color is passed on, and a blank one is
			// passed as null.
			Row row = sheet.createRow(rowCount);
			for (CommonExportHeader columnName : columnHeader) {
				if (StringUtils.isNotBlank(columnName.getHeaderColor())) {
					writeColumnHeader(workBook, sheet, columnName.getHeader(), row, columnCount, config,
							columnName.getHeaderColor());

				} else {
					writeColumnHeader(workBook, sheet, columnName.getHeader(), row, columnCount, config, null);
				}

				columnCount++;
			}
		}

		// For Knowing the Row Index count for the footer for aggregate formula
		rowCount++;

		// Storing index position for aggregate functions
		int dataRowIndex = rowCount + 1;
		// Writing data column
		rowCount = writeData(workBook, sheet, columnHeader, data, rowCount, config);

		// The order here matters. The data cells have already copied the bordered or white-filled
		// styles from setDefaultDataStyle and keep them. Replacing the column defaults now only
		// changes the style of cells added to these columns later.
		setDefaultCellStyle(workBook, sheet, columnHeader);
		// Writing Footer
		columnCount = 1;
		// rowCount now points just past the last data row. dataRowIndex is the 1-based Excel row
		// of the first data row. With a logo, the header is on zero-based row 11 and data starts
		// on zero-based row 12, which Excel shows as row 13. With 5 data rows the footer then
		// lands on zero-based row 17.
		Row row = sheet.createRow(rowCount);
		// Each column gets one footer cell. With a footer list, every entry whose field name
		// equals the column's field writes a formula cell, so entries need a non-null field name.
		// A column with no matching entry, or a null footer list, gets a styled empty cell.
		for (CommonExportHeader column : columnHeader) {
			if (footer != null) {
				boolean footerWithAggregate = false;
				for (CommonExportFooter footerData : footer) {
					if (footerData.getFieldName().equals(column.getField())) {
						footerWithAggregate = true;
						// data.size() sets how many rows the formula range covers.
						writeColumnFooter(workBook, row, columnCount, footerData.getAggregate().toString(),
								dataRowIndex, data.size(), column.getDataType(), config);
					}
				}
				// In case footer Field not matched with header field
				if (!footerWithAggregate)
					writeColumnFooter(workBook, row, columnCount, config);
			} else
				writeColumnFooter(workBook, row, columnCount, config);
			columnCount++;
		}

		// wrting Filter By value
		if (config != null && config.isFilterBy()) {
			// The filter line goes three rows below the footer. With a blank filter value the row
			// is still created but left empty, so it still moves the later lines down.
			columnCount = 1;
			rowCount += 3;
			Row filterRow = sheet.createRow(rowCount);
			writeFilterByValue(workBook, filterRow, columnCount, config.getFilterValue());
		}

		if (config != null && config.isGeneratedAt()) {
			// Writing Report Generated At
			columnCount = 1;
			// The generated-at line takes the next row after whatever was written last: the
			// footer, or the filter row if there is one.
			rowCount = rowCount + 1;
			Row generatedAtRow = sheet.createRow(rowCount);
			writeReportGeneratedAtValue(workBook, generatedAtRow, columnCount);
		}

		// The generated-by line needs both the flag and a non-blank user name.
		if (config != null && config.isGenerateBy() && StringUtils.isNotBlank(config.getGeneratedUserName())) {
			columnCount = 1;
			rowCount = rowCount + 1;
			Row generatedByRow = sheet.createRow(rowCount);
			writeReportGeneratedByValue(workBook, generatedByRow, columnCount, config.getGeneratedUserName());
		}

		// AutoSizing all of the column
		int ind = 1;
		if (logo != null && (config == null || (config != null && config.isLogo())))
			ind = 2;
		// Autosizing starts at index 1, or index 2 when a logo is shown, so the logo's column 1
		// keeps the width set at the top. The last table column is at index columnHeader.size().
		for (int index = ind; index <= columnHeader.size(); index++) {
			// autoSizeColumn measures the content already in the cells, so it has to run after
			// every row has been written.
			sheet.autoSizeColumn(index);
		}
		return workBook;
	}

	/**
	 * @param workBook
	 * @param row
	 * @param columnCount
	 * @param filter
	 */
	private static void writeFilterByValue(XSSFWorkbook workBook, Row row, int columnCount, String filter) {
		// Writes a label in columnCount and the filter text in the next column. Nothing is written
		// when the filter text is blank.
		if (StringUtils.isNotBlank(filter)) {
			int colCount = columnCount;
			Font font = workBook.createFont();
			font.setFontName(FONT_NAME);
			font.setFontHeightInPoints((short) 8);
			font.setColor(IndexedColors.BLACK.getIndex());

			XSSFCellStyle columnFooterStyle = workBook.createCellStyle();
			columnFooterStyle.setFont(font);

			Cell cellData = row.createCell(colCount);
			cellData.setCellStyle(columnFooterStyle);
			cellData.setCellValue("Report Filter By : ");

			colCount = colCount + 1;
			Cell cellData1 = row.createCell(colCount);
			cellData1.setCellStyle(columnFooterStyle);
			cellData1.setCellValue(filter);
		}
	}

	/**
	 * @param workBook
	 * @param row
	 * @param columnCount
	 */
	private static void writeReportGeneratedAtValue(XSSFWorkbook workBook, Row row, int columnCount) {
		int colCount = columnCount;
		Font font = workBook.createFont();
		font.setFontName(FONT_NAME);
		font.setFontHeightInPoints((short) 8);
		font.setColor(IndexedColors.BLACK.getIndex());

		XSSFCellStyle columnFooterStyle = workBook.createCellStyle();
		columnFooterStyle.setFont(font);
		// The current time, in the JVM default time zone, is written as text.
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

		Cell cellData1 = row.createCell(colCount);
		cellData1.setCellStyle(columnFooterStyle);
		cellData1.setCellValue("Report Generated At : ");

		colCount = colCount + 1;
		Cell cellData2 = row.createCell(colCount);
		cellData2.setCellStyle(columnFooterStyle);
		cellData2.setCellValue(format.format(new Date()));
	}

	/**
	 * @param workBook
	 * @param row
	 * @param columnCount
	 * @param userName
	 */
	private static void writeReportGeneratedByValue(XSSFWorkbook workBook, Row row, int columnCount, String userName) {
		int colCount = columnCount;
		Font font = workBook.createFont();
		font.setFontName(FONT_NAME);
		font.setFontHeightInPoints((short) 8);
		font.setColor(IndexedColors.BLACK.getIndex());

		XSSFCellStyle columnFooterStyle = workBook.createCellStyle();
		columnFooterStyle.setFont(font);

		// Label and user name go in two adjacent cells, like the other trailing lines.
		Cell cellData1 = row.createCell(colCount);
		cellData1.setCellStyle(columnFooterStyle);
		cellData1.setCellValue("Report Generated By : ");

		colCount = colCount + 1;
		Cell cellData2 = row.createCell(colCount);
		cellData2.setCellStyle(columnFooterStyle);
		cellData2.setCellValue(userName);
	}

	/**
	 * @param row
	 * @param columnIndex
	 * @param aggregateName
	 * @param config
	 */
	private static void writeColumnFooter(XSSFWorkbook workBook, Row row, int columnIndex, String aggregateName,
			int startRowIndex, int dataLength, String dataType, CommonExportConfig config) {
		String formulaName = aggregateName;
		Font font = workBook.createFont();
		font.setFontName(FONT_NAME);
		font.setFontHeightInPoints((short) 8);
		font.setColor(IndexedColors.BLACK.getIndex());

		XSSFCellStyle columnFooterStyle = workBook.createCellStyle();
		// Borders are left off only when a config turns on bold but neither footer nor table
		// borders. A null config, or one with all three flags off, gets thin borders on every
		// side. For example, footerBold set alone gives a bold footer with no borders.
		if (config != null && (config.isFooterBold() || config.isFooterBorder() || config.isTableBorder())) {
			if (config.isFooterBold())
				font.setBold(config.isFooterBold());
			if (config.isFooterBorder() || config.isTableBorder()) {
				columnFooterStyle.setBorderBottom(BorderStyle.THIN);
				columnFooterStyle.setBorderLeft(BorderStyle.THIN);
				columnFooterStyle.setBorderRight(BorderStyle.THIN);
				columnFooterStyle.setBorderTop(BorderStyle.THIN);
			}
		} else {
			columnFooterStyle.setBorderBottom(BorderStyle.THIN);
			columnFooterStyle.setBorderLeft(BorderStyle.THIN);
			columnFooterStyle.setBorderRight(BorderStyle.THIN);
			columnFooterStyle.setBorderTop(BorderStyle.THIN);
		}
		columnFooterStyle.setFont(font);

		Cell cellData = row.createCell(columnIndex);
		// The number format follows the column's data type, matched case-sensitively. int, long
		// and qty get the whole-number format; double, float, rate and amount get the two-decimal
		// one; any other or empty type gets General.
		if (StringUtils.isNotEmpty(dataType)
				&& (dataType.equals("int") || dataType.equals("long") || dataType.equals("qty"))) {
			columnFooterStyle.setDataFormat(workBook.createDataFormat().getFormat(INT_FORMAT));
			cellData.setCellStyle(columnFooterStyle);
		} else if (StringUtils.isNotEmpty(dataType) && (dataType.equals(DOUBLE) || dataType.equals(FLOAT)
				|| dataType.equals("rate") || dataType.equals(AMOUNT))) {
			columnFooterStyle.setDataFormat(workBook.createDataFormat().getFormat(DECIMAL_FORMAT));
			cellData.setCellStyle(columnFooterStyle);
		} else {
			columnFooterStyle.setDataFormat(workBook.createDataFormat().getFormat("General"));
			cellData.setCellStyle(columnFooterStyle);
		}

		// columnIndex is zero-based and getColumnNameOfExcel is 1-based, hence the +1, so index 1
		// gives B. startRowIndex is already 1-based. With column index 3, the range from the
		// example below reads D13:D17.
		String cellName = getColumnNameOfExcel(columnIndex + 1);
		String startIndex = cellName + startRowIndex;
		// The last data row is start + size - 1. Example: with start 13 and 5 rows, the range is
		// 13 to 17. With an empty data list there is nothing to aggregate, and the range would take
		// in this footer cell, so no formula is written.
		if (dataLength == 0)
			return;
		int lastIndex = startRowIndex + dataLength - 1;
		String endIndex = cellName + lastIndex;
		// Aggregate names are used as Excel function names just as they are, so they have to be
		// valid function names such as SUM, MIN or MAX. AVG is the only name that is mapped.
		if (formulaName.equals("AVG"))
			formulaName = "AVERAGE";
		// A COUNT footer on a column that is neither an integer nor a decimal type gets the
		// COUNTA+COUNTBLANK formula, which counts every cell in the range, blank or not. Number
		// columns use COUNT, which counts the numeric cells.
		if (formulaName.equals("COUNT") && (!StringUtils.isNotEmpty(dataType)
				|| (!dataType.equals("int") && !dataType.equals("long") && !dataType.equals("qty"))
				&& (!dataType.equals(DOUBLE) && !dataType.equals(FLOAT) && !dataType.equals("rate")
						&& !dataType.equals(AMOUNT))))
			cellData.setCellFormula("SUM(COUNTA(" + startIndex + ":" + endIndex + "),COUNTBLANK(" + startIndex + ":"
					+ endIndex + "))");
		else
			cellData.setCellFormula(formulaName + "(" + startIndex + ":" + endIndex + ")");
	}

	/**
	 * @param workBook
	 * @param row
	 * @param header
	 * @param columnIndex
	 * @param config
	 */
	private static void writeColumnHeader(XSSFWorkbook workBook, Sheet sheet, String header, Row row, int columnIndex,
			CommonExportConfig config, String color) {
		Font font = workBook.createFont();
		font.setFontName(FONT_NAME);
		font.setFontHeightInPoints((short) 8);
		// Any non-blank color value gives the indexed red font, and a blank one gives black. The
		// color string itself is not read here.
		if (StringUtils.isNotBlank(color)) {
			font.setColor(IndexedColors.RED.getIndex());
		} else {
			font.setColor(IndexedColors.BLACK.getIndex());
		}

		XSSFCellStyle columnHeaderStyle = workBook.createCellStyle();
		// Same border rule as the footer: borders are dropped only for a config that sets
		// headerBold without headerBorder or tableBorder.
		if (config != null && (config.isHeaderBold() || config.isHeaderBorder() || config.isTableBorder())) {
			if (config.isHeaderBold()) {
				font.setBold(config.isHeaderBold());
			}
			if (config.isHeaderBorder() || config.isTableBorder()) {
				columnHeaderStyle.setBorderBottom(BorderStyle.THIN);
				columnHeaderStyle.setBorderLeft(BorderStyle.THIN);
				columnHeaderStyle.setBorderRight(BorderStyle.THIN);
				columnHeaderStyle.setBorderTop(BorderStyle.THIN);
			}
		} else {
			columnHeaderStyle.setBorderBottom(BorderStyle.THIN);
			columnHeaderStyle.setBorderLeft(BorderStyle.THIN);
			columnHeaderStyle.setBorderRight(BorderStyle.THIN);
			columnHeaderStyle.setBorderTop(BorderStyle.THIN);
		}
		columnHeaderStyle.setFont(font);

		Cell cellData = row.createCell(columnIndex);
		cellData.setCellStyle(columnHeaderStyle);
		// A null header is written as an empty string, so the cell still carries its style and
		// borders.
		if (header != null)
			cellData.setCellValue(header);
		else
			cellData.setCellValue("");
		// Columns after the first get a width of 4500. The autosize loop at the end of
		// generateExcel later resizes each of these columns.
		if (columnIndex > 1) {
			sheet.setColumnWidth(columnIndex, 4500);
		}
	}

	/**
	 * @param <T>
	 * @param workBook
	 * @param sheet
	 * @param header
	 * @param data
	 * @param rowCount
	 * @param config
	 * @return
	 */
	private static <T> int writeData(XSSFWorkbook workBook, Sheet sheet, List<CommonExportHeader> header, List<T> data,
			int rowCount, CommonExportConfig config) {
		// Returns the zero-based index just after the last data row, which generateExcel uses as
		// the footer row. With an empty list it returns rowCount unchanged.
		int rowCnt = rowCount;
		// Sets each table column's default style first, because every plain cell below copies that
		// style through getColumnStyle.
		setDefaultDataStyle(workBook, sheet, config, header);
		for (T value : data) {
			Row row = sheet.createRow(rowCnt++);
			int colCnt = 1;
			@SuppressWarnings("unchecked")
			Map<String, Object> jsonRow = (Map<String, Object>) value;
			for (CommonExportHeader columnName : header) {
				Cell cell = row.createCell(colCnt);
				// A key missing from the map reads as null, the same as a null value.
				Object cellData = jsonRow.get(columnName.getField());
				//////////Cell style start
				if (cellData != null && StringUtils.isNotBlank(columnName.getCellColor())) {
					if (StringUtils.isNotBlank(columnName.getCellColorCond())
							&& cellData.equals(columnName.getCellColorCond())) {
						XSSFCellStyle styles = setDefaultDataStyle(workBook, sheet, config, columnName);
						// The style's font was created for that style alone, so changing its color
						// affects only this cell.
						XSSFFont fonts = styles.getFont();
						fonts.setColor(new XSSFColor(new Color(columnName.getRed(), columnName.getGreen(), columnName.getBule())));
						styles.setFont(fonts);
						cell.setCellStyle(styles);
					} else if (StringUtils.isBlank(columnName.getCellColorCond())
							&& StringUtils.isNotBlank(columnName.getCellColor())) {
						XSSFCellStyle styles = setDefaultDataStyle(workBook, sheet, config, columnName);
						XSSFFont fonts = styles.getFont();
						fonts.setColor(new XSSFColor(new Color(columnName.getRed(), columnName.getGreen(), columnName.getBule())));
						styles.setFont(fonts);
						cell.setCellStyle(styles);
					} else {
						// Writing the cells style in place ///Header column & data column
						cell.setCellStyle(sheet.getColumnStyle(colCnt));
					}

				} else {
					// Writing the cells style in place ///Header column & data column
					cell.setCellStyle(sheet.getColumnStyle(colCnt));
				}

				////////// Cell styles done

				if (cellData != null) {
					// Values are written by their runtime type. Long and Integer become numeric
					// cells. Double and BigDecimal are rounded off first. Date and Calendar become
					// formatted text. BigInteger goes through longValue, which keeps only the low
					// 64 bits of larger values. Any other type is cast to String.
					if (cellData instanceof Long) {
						try {
							cell.setCellValue(((Long) cellData).longValue());
						} catch (Exception e) {
							cell.setCellValue(((Long) cellData).longValue());
						}
					} else if (cellData instanceof Integer) {
						try {
							cell.setCellValue((Integer) cellData);
						} catch (Exception e) {
							cell.setCellValue((Integer) cellData);
						}
					} else if (cellData instanceof Double) {
						try {
							cell.setCellValue(getRoundOffValue((Double) cellData, columnName));
						} catch (Exception e) {
							cell.setCellValue(getRoundOffValue((Double) cellData, columnName));
						}
					} else if (cellData instanceof Date) {
						cell.setCellValue(formattedDate((Date) cellData, columnName.getFieldFormat()));
					} else if (cellData instanceof Calendar) {
						cell.setCellValue(formattedDate((Calendar) cellData, columnName.getFieldFormat()));
					} else if (cellData instanceof Boolean) {
						cell.setCellValue((Boolean) cellData);
					} else if (cellData instanceof BigDecimal) {
						try {
							BigDecimal d = (BigDecimal) cellData;
							cell.setCellValue(getRoundOffValue(d.doubleValue(), columnName));
						} catch (Exception e) {
							BigDecimal d = (BigDecimal) cellData;
							cell.setCellValue(getRoundOffValue(d.doubleValue(), columnName));
						}
					} else if (cellData instanceof BigInteger) {
						try {
							BigInteger d = (BigInteger) cellData;
							cell.setCellValue(d.longValue());
						} catch (Exception e) {
							BigInteger d = (BigInteger) cellData;
							cell.setCellValue(d.longValue());
						}
					} else if (cellData instanceof Character) {
						cell.setCellValue((Character) cellData);
					} else {
						cell.setCellValue((String) cellData);
					}
				} else {
					cell.setCellValue((String) cellData);
				}
				colCnt++;
			}
		}
		return rowCnt;
	}

	/**
	 * 
	 * @param workBook
	 * @param sheet
	 * @param config
	 */
	private static void setDefaultDataStyle(XSSFWorkbook workBook, Sheet sheet, CommonExportConfig config,
			List<CommonExportHeader> header) {
		// One font is shared by every column style made here. With tableBorder the styles get thin
		// borders; otherwise they get a solid white fill, which hides the gridlines. A non-blank
		// field format becomes the data format, and an empty one uses built-in format 0, General.
		Font dataFont = workBook.createFont();
		dataFont.setFontName(FONT_NAME);
		dataFont.setFontHeightInPoints((short) 8);
		dataFont.setColor(IndexedColors.BLACK.getIndex());
		int colCnt = 1;
		for (CommonExportHeader columnName : header) {
			XSSFCellStyle dataStyle = workBook.createCellStyle();
			XSSFDataFormat format = workBook.createDataFormat();
			if (config != null && config.isTableBorder()) {
				dataStyle.setBorderBottom(BorderStyle.THIN);
				dataStyle.setBorderLeft(BorderStyle.THIN);
				dataStyle.setBorderRight(BorderStyle.THIN);
				dataStyle.setBorderTop(BorderStyle.THIN);
			} else {
				dataStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
				dataStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			}
			if (StringUtils.isNotBlank(columnName.getFieldFormat()))
				dataStyle.setDataFormat(format.getFormat(columnName.getFieldFormat()));
			else
				dataStyle.setDataFormat((short) 0x0);
			dataStyle.setFont(dataFont);
			// Stored as the column default so that writeData can fetch it through getColumnStyle
			// for each plain cell in this column.
			sheet.setDefaultColumnStyle(colCnt, dataStyle);
			colCnt++;
		}

	}

	/**
	 * 
	 * @param workBook
	 * @param sheet
	 * @param config
	 * @param columnName
	 * @return
	 */

	private static XSSFCellStyle setDefaultDataStyle(XSSFWorkbook workBook, Sheet sheet, CommonExportConfig config,
			CommonExportHeader columnName) {
		// Builds the same style as one column of the list version, but with a font of its own and
		// without registering it on the sheet, so that writeData can recolor the font for a single
		// cell.
		Font dataFont = workBook.createFont();
		dataFont.setFontName(FONT_NAME);
		dataFont.setFontHeightInPoints((short) 8);
		dataFont.setColor(IndexedColors.BLACK.getIndex());
		XSSFCellStyle dataStyle = workBook.createCellStyle();
		XSSFDataFormat format = workBook.createDataFormat();
		if (config != null && config.isTableBorder()) {
			dataStyle.setBorderBottom(BorderStyle.THIN);
			dataStyle.setBorderLeft(BorderStyle.THIN);
			dataStyle.setBorderRight(BorderStyle.THIN);
			dataStyle.setBorderTop(BorderStyle.THIN);
		} else {
			dataStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
			dataStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		}
		if (StringUtils.isNotBlank(columnName.getFieldFormat()))
			dataStyle.setDataFormat(format.getFormat(columnName.getFieldFormat()));
		else
			dataStyle.setDataFormat((short) 0x0);
		dataStyle.setFont(dataFont);
		return dataStyle;
	}

	/**
	 * Writes a value by its runtime type, rounding Double values like writeData does. Types not
	 * listed here, and null, leave the cell untouched.
	 */
	private static void writeCellValue(Object cellData, Cell cell, CommonExportHeader columnName) {
		if (cellData instanceof String) {
			cell.setCellValue((String) cellData);
		} else if (cellData instanceof Long) {
			cell.setCellValue((Long) cellData);
		} else if (cellData instanceof Integer) {
			cell.setCellValue((Integer) cellData);
		} else if (cellData instanceof Double) {
			cell.setCellValue(getRoundOffValue((Double) cellData, columnName));
		} else if (cellData instanceof Date) {
			cell.setCellValue(formattedDate((Date) cellData, columnName.getFieldFormat()));
		} else if (cellData instanceof Calendar) {
			cell.setCellValue(formattedDate((Date) cellData, columnName.getFieldFormat()));
		} else if (cellData instanceof Boolean) {
			cell.setCellValue((Boolean) cellData);
		}
	}

	/**
	 * Picks one of the four styles passed in by data type, matched ignoring case, sets its number
	 * format and applies it to the cell. int, integer, long and qty get the whole-number format;
	 * date gets dd/MM/yyyy; double, float, rate, amount and amt get the two-decimal format; any
	 * other type gets General. The styles are changed in place, so a style shared across columns
	 * keeps the format it was given last.
	 */
	private static Cell getCellStyle(XSSFWorkbook workBook, Cell cell, CommonExportHeader columnName,
			XSSFCellStyle intStyle, XSSFCellStyle dateStyle, XSSFCellStyle dataStyle, XSSFCellStyle defaultStyle) {
		if (StringUtils.isNotEmpty(columnName.getDataType()) && ("int".equalsIgnoreCase(columnName.getDataType())
				|| "integer".equalsIgnoreCase(columnName.getDataType()) || "long".equalsIgnoreCase(columnName.getDataType())
				|| "qty".equalsIgnoreCase(columnName.getDataType()))) {
			intStyle.setDataFormat(workBook.createDataFormat().getFormat(INT_FORMAT));
			cell.setCellStyle(intStyle);
		} else if (StringUtils.isNotEmpty(columnName.getDataType()) && "date".equalsIgnoreCase(columnName.getDataType())) {
			dateStyle.setDataFormat(workBook.createDataFormat().getFormat("dd/MM/yyyy"));
			cell.setCellStyle(dateStyle);
		} else if (StringUtils.isNotEmpty(columnName.getDataType()) && ("double".equalsIgnoreCase(columnName.getDataType())
				|| "float".equalsIgnoreCase(columnName.getDataType()) || "rate".equalsIgnoreCase(columnName.getDataType())
				|| "amount".equalsIgnoreCase(columnName.getDataType()) || "amt".equalsIgnoreCase(columnName.getDataType()))) {
			dataStyle.setDataFormat(workBook.createDataFormat().getFormat(DECIMAL_FORMAT));
			cell.setCellStyle(dataStyle);
		} else {
			defaultStyle.setDataFormat(workBook.createDataFormat().getFormat("General"));
			cell.setCellStyle(defaultStyle);
		}
		return cell;
	}

	// Get Data cell Style
	private static XSSFCellStyle getDataCellStyle(XSSFWorkbook workBook, CommonExportConfig config) {
		// Makes the same choice between borders and white fill as setDefaultDataStyle, without a
		// font or a number format.
		XSSFCellStyle dataStyle = workBook.createCellStyle();
		if (config != null && config.isTableBorder()) {
			dataStyle.setBorderBottom(BorderStyle.THIN);
			dataStyle.setBorderLeft(BorderStyle.THIN);
			dataStyle.setBorderRight(BorderStyle.THIN);
			dataStyle.setBorderTop(BorderStyle.THIN);
		} else {
			dataStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
			dataStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		}
		return dataStyle;
	}

	/**
	 * Writes an empty footer cell with the same bold and border rules as the formula version, so
	 * footer cells with and without aggregates match.
	 */
	private static void writeColumnFooter(XSSFWorkbook workbook, Row row, int columnIndex,
			CommonExportConfig config) {
		Font font = workbook.createFont();
		font.setFontName(FONT_NAME);
		font.setFontHeightInPoints((short) 8);
		font.setColor(IndexedColors.BLACK.getIndex());

		XSSFCellStyle columnFooterStyle = workbook.createCellStyle();
		if (config != null && (config.isFooterBold() || config.isFooterBorder() || config.isTableBorder())) {
			if (config.isFooterBold())
				font.setBold(config.isFooterBold());
			if (config.isFooterBorder() || config.isTableBorder()) {
				columnFooterStyle.setBorderBottom(BorderStyle.THIN);
				columnFooterStyle.setBorderLeft(BorderStyle.THIN);
				columnFooterStyle.setBorderRight(BorderStyle.THIN);
				columnFooterStyle.setBorderTop(BorderStyle.THIN);
			}
		} else {
			columnFooterStyle.setBorderBottom(BorderStyle.THIN);
			columnFooterStyle.setBorderLeft(BorderStyle.THIN);
			columnFooterStyle.setBorderRight(BorderStyle.THIN);
			columnFooterStyle.setBorderTop(BorderStyle.THIN);
		}
		columnFooterStyle.setFont(font);

		Cell cellData = row.createCell(columnIndex);
		cellData.setCellStyle(columnFooterStyle);
		cellData.setCellValue("");

	}

	// Setting up default cell style
	private static void setDefaultCellStyle(XSSFWorkbook workBook, Sheet sheet, List<CommonExportHeader> header) {
		// Replaces the default style of table columns 1 to header.size() with a borderless one
		// that uses a shared 8-point font. No fill is set, so gridlines show in cells added to
		// these columns later.
		Font font = workBook.createFont();
		font.setFontName(FONT_NAME);
		font.setFontHeightInPoints((short) 8);
		font.setColor(IndexedColors.BLACK.getIndex());
		// Number of column in the common Export header
		for (int columncount = 1; columncount <= header.size(); columncount++) {
			XSSFCellStyle defaultStyle = workBook.createCellStyle();
			defaultStyle.setBorderBottom(BorderStyle.NONE);
			defaultStyle.setBorderLeft(BorderStyle.NONE);
			defaultStyle.setBorderRight(BorderStyle.NONE);
			defaultStyle.setBorderTop(BorderStyle.NONE);
			defaultStyle.setFont(font);
			sheet.setDefaultColumnStyle(columncount, defaultStyle);
		}
	}

}
