/*
 * Turns a list of row maps and a list of column descriptors into PDF bytes, using DynamicJasper to
 * lay out a bordered table and JasperReports to fill and export it. Every public overload passes
 * null for the parts it leaves out into one private generatePDFFile. That method defaults blank
 * column types to "string", converts cells in getCastedData, designs the report in
 * designJasperReport, then fills it, optionally encrypts it and exports it. The logo goes through
 * a temporary PNG that addLogo writes before design and generatePDFFile deletes after export.
 * Casting must run before design, because it sets tempDatatype on "number" headers and
 * columnDetails reads that value.
 */
package zalveto.utility.export;

import ar.com.fdvs.dj.core.DynamicJasperHelper;
import ar.com.fdvs.dj.core.layout.ClassicLayoutManager;
import ar.com.fdvs.dj.core.layout.HorizontalBandAlignment;
import ar.com.fdvs.dj.domain.AutoText;
import ar.com.fdvs.dj.domain.DJCalculation;
import ar.com.fdvs.dj.domain.DynamicReport;
import ar.com.fdvs.dj.domain.ImageBanner;
import ar.com.fdvs.dj.domain.Style;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.FastReportBuilder;
import ar.com.fdvs.dj.domain.constants.Border;
import ar.com.fdvs.dj.domain.constants.Font;
import ar.com.fdvs.dj.domain.constants.HorizontalAlign;
import ar.com.fdvs.dj.domain.constants.Page;
import ar.com.fdvs.dj.domain.constants.VerticalAlign;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonPDFGenerator {

	/**
	 * Not instantiable; callers use the static generatePDFFile overloads.
	 */
	private CommonPDFGenerator() {

	}

	/**
	 * Used only to log a successful deletion of the temporary logo file.
	 */
	private static final Logger logger = LoggerFactory.getLogger(CommonPDFGenerator.class);

	/**
	 * Font family given to every style built in this class, so all report text shares one family.
	 */
	private static final String PDF_FONT_NAME = "Arial";

	/**
	 * Default relative column width returned by getWidth. Because designJasperReport fills the
	 * full page width, widths act as shares: a remarks column of 20 gets twice the space of a
	 * default column of 10, and a char column of 5 gets half.
	 */
	private static final int PDF_COLUMN_WIDTH = 10;

	private static final int PDF_COLUMN_WIDTH_REMARKS = 20;

	private static final int PDF_COLUMN_WIDTH_BOOLEAN = 8;

	private static final int PDF_COLUMN_WIDTH_CHAR = 5;

	/**
	 * Data type names compared with a header's dataType or tempDatatype. Most checks ignore case,
	 * while getClassName and toTempDatatype switch on exact lower-case text.
	 */
	private static final String STRING_DATATYPE = "string";

	private static final String VARCHAR_DATATYPE = "varchar";

	private static final String VARCHAR2_DATATYPE = "varchar2";

	private static final String DATE_DATATYPE = "date";
	
	private static final String FLOAT_DATATYPE = "float";

	private static final String BOOLEAN_DATATYPE = "boolean";

	private static final String DOUBLE_DATATYPE = "double";

	private static final String TIME_DATATYPE = "time";

	private static final String INTEGER_DATATYPE = "integer";

	private static final String INT_DATATYPE = "int";

	private static final String AMT_DATATYPE = "amt";

	private static final String AMOUNT_DATATYPE = "amount";

	private static final String RATE_DATATYPE = "rate";

	private static final String LONG_DATATYPE = "long";

	private static final String BIGINT_DATATYPE = "bigint";

	private static final String QTY_DATATYPE = "qty";

	private static final String QUANTITY_DATATYPE = "quantity";

	private static final String NUMBER_DATATYPE = "number";

	private static final String CHARACTER_DATATYPE = "char";
	
	private static final String DATETIME_DATATYPE = "datetime";
	
	private static final String DATETIME2_DATATYPE = "datetime2";
	
	/**
	 * Matches only when the precision suffix is present, so a plain "timestamp" type is not equal
	 * to this constant.
	 */
	private static final String TIMESTAMP_DATATYPE = "timestamp(6)";
	
	private static final String BIGDECIMAL_DATATYPE = "bigdecimal";

	/**
	 * This method creates the pdf report
	 * 
	 * @param columnHeader
	 * @param data
	 * @param reportName
	 * @param footer
	 * @param exportConfig
	 * @return
	 */
	public static <T> byte[] generatePDFFile(final List<CommonExportHeader> columnHeader, final List<T> data,
			final String reportName, final List<CommonExportFooter> footer, final CommonExportConfig exportConfig) {
		return generatePDFFile(null, null, columnHeader, data, reportName, footer, exportConfig);
	}

	/**
	 * The overloads below differ only in which optional parts they pass. Each part left out
	 * becomes null, and the private method treats null as absent: no logo, no company header, no
	 * title and no totals. With a null config, a given logo and company header are still shown,
	 * but the footer texts that need config flags are left out and no password is applied.
	 */
	public static <T> byte[] generatePDFFile(final List<CommonExportHeader> columnHeader, final List<T> data,
			final String reportName) {
		return generatePDFFile(null, null, columnHeader, data, reportName, null, null);
	}

	public static <T> byte[] generatePDFFile(final byte[] logo, final List<CommonExportHeader> columnHeader,
			final List<T> data, final String reportName, final List<CommonExportFooter> footer,
			final CommonExportConfig exportConfig) {
		return generatePDFFile(logo, null, columnHeader, data, reportName, footer, exportConfig);
	}

	public static <T> byte[] generatePDFFile(final List<String> companyHeader,
			final List<CommonExportHeader> columnHeader, final List<T> data, final String reportName,
			final List<CommonExportFooter> footer, final CommonExportConfig exportConfig) {
		return generatePDFFile(null, companyHeader, columnHeader, data, reportName, footer, exportConfig);
	}

	public static <T> byte[] generatePDFFile(final List<CommonExportHeader> columnHeader, final List<T> data,
			final CommonExportConfig exportConfig, final String reportName) {
		return generatePDFFile(null, null, columnHeader, data, reportName, null, exportConfig);
	}

	public static <T> byte[] generatePDFFile(final List<CommonExportHeader> columnHeader, final List<T> data,
			final String reportName, final CommonExportConfig exportConfig) {
		return generatePDFFile(null, null, columnHeader, data, reportName, null, exportConfig);
	}

	public static <T> byte[] generatePDFFile(final List<CommonExportHeader> columnHeader, final List<T> data) {
		return generatePDFFile(null, null, columnHeader, data, null, null, null);
	}

	/**
	 * Takes the config as its third argument and reorders the arguments into the private
	 * signature.
	 */
	public static <T> byte[] generatePDFFile(final byte[] logo, final List<String> companyHeader,
			final CommonExportConfig exportConfig, final List<CommonExportHeader> columnHeader, final List<T> data,
			final String reportName, final List<CommonExportFooter> footer) {
		return generatePDFFile(logo, companyHeader, columnHeader, data, reportName, footer, exportConfig);
	}

	public static <T> byte[] generatePDFFile(final byte[] logo, final List<CommonExportHeader> columnHeader,
			final List<T> data) {
		return generatePDFFile(logo, null, columnHeader, data, null, null, null);
	}

	public static <T> byte[] generatePDFFile(final byte[] logo, final List<String> companyHeader,
			final List<CommonExportHeader> columnHeader, final List<T> data) {
		return generatePDFFile(logo, companyHeader, columnHeader, data, null, null, null);
	}

	public static <T> byte[] generatePDFFile(final byte[] logo, final List<String> companyHeader,
			final List<CommonExportHeader> columnHeader, final List<T> data, final String reportName) {
		return generatePDFFile(logo, companyHeader, columnHeader, data, reportName, null, null);
	}

	public static <T> byte[] generatePDFFile(final byte[] logo, final List<String> companyHeader,
			final List<CommonExportHeader> columnHeader, final List<T> data, final String reportName,
			final List<CommonExportFooter> footer) {
		return generatePDFFile(logo, companyHeader, columnHeader, data, reportName, footer, null);
	}

	/**
	 * This method creates the pdf report
	 * 
	 * @param logo
	 * @param companyHeader
	 * @param columnHeader
	 * @param data
	 * @param reportName
	 * @param footer
	 * @param exportConfig
	 * @return
	 */
	private static <T> byte[] generatePDFFile(final byte[] logo, final List<String> companyHeader,
			final List<CommonExportHeader> columnHeader, final List<T> data, final String reportName,
			final List<CommonExportFooter> footer, final CommonExportConfig exportConfig) {
		// Created before the data check, so it is returned even when nothing is rendered.
		final ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		// Null or empty data skips all work, so the method returns a zero-length array rather than
		// a PDF.
		if (data != null && !data.isEmpty()) {
			try {

				// The banner added during design needs a file path, so the logo file must exist
				// before designJasperReport runs. The result is null when no logo is shown.
				final File file = addLogo(logo, exportConfig);

				// This changes the caller's header objects. Blank types become "string" so that
				// later toLowerCase calls in getWidth and columnDetails never meet a null type.
				columnHeader.forEach(f -> {
					if (StringUtils.isBlank(f.getDataType())) {
						f.setDataType(STRING_DATATYPE);
					}
				});

				// Must run before design: it can set tempDatatype on "number" headers, and
				// columnDetails reads that value to pick the column class. Each element of data
				// must be a Map<String, Object>, or the cast inside throws.
				final List castedData = getCastedData(data, columnHeader);

				final DynamicReport dynamicReport = designJasperReport(logo, companyHeader, columnHeader, footer, file,
						exportConfig, reportName);

				// Wraps the converted rows, which are the caller's own map objects after in-place
				// conversion.
				final JRBeanCollectionDataSource jrDataSource = new JRBeanCollectionDataSource(castedData);

				// Compiles the design with the classic layout and no report parameters.
				final JasperReport jasperReport = DynamicJasperHelper.generateJasperReport(dynamicReport,
						new ClassicLayoutManager(), new HashMap<>());

				final JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, new HashMap(), jrDataSource);

				// Encryption is applied only when the flag is set and a non-blank password is
				// given. The same password serves as both user and owner password, with a 128-bit
				// key.
				if (null != exportConfig && exportConfig.isPdfPwdProtect()
						&& StringUtils.isNotBlank(exportConfig.getPdfPassword())) {
					// These properties are set on the filled print so the PDF exporter reads them
					// during export.
					jasperPrint.setProperty("net.sf.jasperreports.export.pdf.encrypted", "True");
					jasperPrint.setProperty("net.sf.jasperreports.export.pdf.128.bit.key", "True");
					jasperPrint.setProperty("net.sf.jasperreports.export.pdf.user.password", exportConfig.getPdfPassword());
					jasperPrint.setProperty("net.sf.jasperreports.export.pdf.owner.password", exportConfig.getPdfPassword());
				}

				JasperExportManager.exportReportToPdfStream(jasperPrint, outStream);

				// Same condition addLogo used to decide whether to write a file, so the delete
				// targets only a file this call created. A failed delete is silent; only success
				// is logged.
				if (logo != null && (exportConfig == null || exportConfig.isLogo())) {
					if (file != null && file.exists()) {
						if (file.delete()) {
							logger.info("Image Deleted Successfully");
						}
					}
				}

			} catch (Exception exception) {
				// Any failure, including a ParseException or NumberFormatException raised while
				// converting cells, reaches the caller as an unchecked exception that wraps the
				// cause.
				throw new RuntimeException(exception);
			}
		}
		// Holds the complete PDF after a successful export; for null or empty data it is still
		// empty.
		return outStream.toByteArray();
	}

	/**
	 * This method builds the design of the report
	 * 
	 * @param logo
	 * @param companyHeader
	 * @param columnHeader
	 * @param footer
	 * @param file
	 * @param exportConfig
	 * @param reportName
	 * @return
	 */
	private static DynamicReport designJasperReport(final byte[] logo, final List<String> companyHeader,
			final List<CommonExportHeader> columnHeader, final List<CommonExportFooter> footer, final File file,
			final CommonExportConfig exportConfig, final String reportName) {
		// Builds the report definition only; no data is read here.
		final FastReportBuilder reportBuilder = new FastReportBuilder();
		// Keeps each detail row whole on one page instead of splitting it across a page break.
		reportBuilder.setAllowDetailSplit(false);
		reportBuilder.setWhenNoData("No Datas Found", getSubTitleStyle());
		// The page grows with the column count and the four branches differ only in page size. Up
		// to 20 columns use A4; 21 to 30 use 1190 by 842 points; 31 to 40 use 1684 by 1190; 41 or
		// more use 2384 by 1684. For example, 25 columns select the second size.
		if (columnHeader.size() < 21) {
			reportBuilder.setDetailHeight(18).setMargins(30, 20, 30, 15)
					.setDefaultStyles(getTitleStyle(), getSubTitleStyle(), new Style(), new Style())
					.setColumnsPerPage(1).setPageSizeAndOrientation(Page.Page_A4_Portrait());
		} else if (columnHeader.size() < 31) {
			reportBuilder.setDetailHeight(18).setMargins(30, 20, 30, 15)
					.setDefaultStyles(getTitleStyle(), getSubTitleStyle(), new Style(), new Style())
					.setColumnsPerPage(1).setPageSizeAndOrientation(new Page(1190, 842));
		} else if (columnHeader.size() < 41) {
			reportBuilder.setDetailHeight(18).setMargins(30, 20, 30, 15)
					.setDefaultStyles(getTitleStyle(), getSubTitleStyle(), new Style(), new Style())
					.setColumnsPerPage(1).setPageSizeAndOrientation(new Page(1684, 1190));
		} else {
			reportBuilder.setDetailHeight(18).setMargins(30, 20, 30, 15)
					.setDefaultStyles(getTitleStyle(), getSubTitleStyle(), new Style(), new Style())
					.setColumnsPerPage(1).setPageSizeAndOrientation(new Page(2384, 1684));
		}

		// The condition matches addLogo's, so file is never null here. The image appears on the
		// first page only, at 197 by 60, left-aligned.
		if (logo != null && (exportConfig == null || exportConfig.isLogo())) {
			reportBuilder.addFirstPageImageBanner(file.getPath(), 197, 60, ImageBanner.Alignment.Left);
		}

		// Shown only for a non-empty list when the config is null or allows the company address.
		if (companyHeader != null && !companyHeader.isEmpty()
				&& ((exportConfig == null) || exportConfig.isCompanyAddress())) {
			writeHeaderDetail(companyHeader, reportBuilder);
		}

		// The report name becomes centered header text 300 wide; a blank name adds nothing.
		if (StringUtils.isNotBlank(reportName)) {
			reportBuilder.addAutoText(reportName, AutoText.POSITION_HEADER, AutoText.ALIGNMENT_CENTER, 300);
		}

		// Columns and their totals are added before the footer texts, which are then added in a
		// fixed order.
		addTableDetails(columnHeader, footer, exportConfig, reportBuilder);

		// Filter by option added in export.
		writeFilterByValueInFooter(reportBuilder, exportConfig);

		// Report generated at option added in export.
		writeReportGeneratedAtInFooter(reportBuilder, exportConfig);

		// Report generated By option added in export.
		writeReportGeneratedByInFooter(reportBuilder, exportConfig);

		// Added whatever the config says, so every report shows page X of Y.
		writeReportWithPageNumberInFooter(reportBuilder);

		// Turns off alternate row shading. Full page width stretches the relative column widths
		// across the page.
		reportBuilder.setPrintBackgroundOnOddRows(false);
		reportBuilder.setUseFullPageWidth(true);
		return reportBuilder.build();
	}

	/**
	 * Method used to write Report Generated By in PDF Report footer part.
	 * 
	 * @param reportBuilder
	 * @param exportOption
	 */
	private static void writeReportGeneratedByInFooter(final FastReportBuilder reportBuilder,
			CommonExportConfig exportOption) {
		// Needs a config, the generate-by flag and a non-blank user name; otherwise nothing is
		// added.
		if (exportOption != null && exportOption.isGenerateBy()
				&& StringUtils.isNotBlank(exportOption.getGeneratedUserName())) {
			final AutoText at = new AutoText(
					"Report Generated By : " + exportOption.getGeneratedUserName(), AutoText.POSITION_FOOTER,
					HorizontalBandAlignment.LEFT);
			at.setWidth(500);
			at.setStyle(getFilterByStyle());
			reportBuilder.addAutoText(at);
		}
	}

	/**
	 * Method used to write Report generated with page number.
	 * 
	 * @param reportBuilder
	 */
	private static void writeReportWithPageNumberInFooter(final FastReportBuilder reportBuilder) {
		// Centered in the footer, using the same bold 8-point style as the other footer texts.
		final AutoText at = new AutoText(AutoText.AUTOTEXT_PAGE_X_SLASH_Y, AutoText.POSITION_FOOTER,
				HorizontalBandAlignment.CENTER);
		at.setStyle(getFilterByStyle());
		reportBuilder.addAutoText(at);
	}

	/**
	 * Method used to write Report generated at Date & Time in PDF Report footer
	 * part.
	 * 
	 * @param reportBuilder
	 * @param exportOption
	 */
	private static void writeReportGeneratedAtInFooter(final FastReportBuilder reportBuilder,
			CommonExportConfig exportOption) {
		// The time is taken when the report is designed, from the JVM's default time zone.
		if (exportOption != null && exportOption.isGeneratedAt()) {
			// Renders as, for example, "Report Generated At : " followed by day-month-year and
			// 24-hour time with seconds.
			final SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			final AutoText at = new AutoText("Report Generated At : " + format.format(new Date()),
					AutoText.POSITION_FOOTER, HorizontalBandAlignment.LEFT);
			at.setWidth(500);
			at.setStyle(getFilterByStyle());
			reportBuilder.addAutoText(at);
		}
	}

	/**
	 * Method used to write Filter by in PDF Report footer part.
	 * 
	 * @param reportBuilder
	 * @param exportOption
	 */
	private static void writeFilterByValueInFooter(final FastReportBuilder reportBuilder,
			CommonExportConfig exportOption) {
		// Needs a config, the filter flag and a non-blank filter value.
		if (exportOption != null && exportOption.isFilterBy() && StringUtils.isNotBlank(exportOption.getFilterValue())) {
			final AutoText at = new AutoText("Report Filtered By : " + exportOption.getFilterValue(),
					AutoText.POSITION_FOOTER, HorizontalBandAlignment.LEFT);
			// The taller and wider box, together with a style that stretches with overflow, leaves
			// room for a long filter description.
			at.setHeight(50);
			at.setWidth(800);
			at.setStyle(getFilterByStyle());
			reportBuilder.addAutoText(at);
		}
	}

	/**
	 * Builds one column per header, attaches any matching total, and then adds the columns to the
	 * builder in header order.
	 */
	private static void addTableDetails(final List<CommonExportHeader> columnHeader, final List<CommonExportFooter> footer,
			final CommonExportConfig exportConfig, final FastReportBuilder reportBuilder) {
		// Keyed by field name. If two headers share a field, the later column replaces the earlier
		// one in the map.
		final Map<String, AbstractColumn> columnMap = new HashMap<>();
		final Map<String, CommonExportHeader> pdfTableMap = new HashMap<>();
		for (final CommonExportHeader header : columnHeader) {
			final AbstractColumn columnInfo = columnDetails(header, exportConfig);
			pdfTableMap.put(header.getField(), header);
			columnMap.put(header.getField(), columnInfo);

			if (footer != null && !footer.isEmpty()) {
				// The footer entry is matched by field name; if several entries name the same
				// field, findAny keeps only one of them.
				final CommonExportFooter footerDetail = footer.stream()
						.filter(d -> header.getField().equals(d.getFieldName())).findAny().orElse(null);
				if (footerDetail != null) {
					setFooterDetails(footerDetail, reportBuilder, columnInfo, exportConfig);
				}
			}
		}

		// An empty legend leaves the grand total row without a label.
		reportBuilder.setGrandTotalLegend("");
		// HashMap iteration order is not the list order, so this loop walks the header list and
		// looks up each column to keep the caller's column order.
		for (final CommonExportHeader column : columnHeader) {
			for (final Map.Entry<String, AbstractColumn> columnEntry : columnMap.entrySet()) {
				if (columnEntry.getKey().equals(column.getField())) {
					reportBuilder.addColumn(columnEntry.getValue());
					break;
				}
			}

		}

	}

	/**
	 * Builds one table column: property name, title, bordered header style, relative width,
	 * display pattern and cell style.
	 */
	private static AbstractColumn columnDetails(final CommonExportHeader header, final CommonExportConfig exportConfig) {
		if (StringUtils.isNotBlank(header.getDataType())) {
			
			// tempDatatype, which getCastedData sets only for "number" columns, decides the column
			// class ahead of the declared type. The pattern still comes from the declared
			// dataType.
			if (StringUtils.isNotBlank(header.getTempDatatype())) {
				return ColumnBuilder.getNew()
						.setColumnProperty(header.getField(), getClassName(header.getTempDatatype().toLowerCase()))
						.setTitle(header.getHeader()).setHeaderStyle(headerStyle(exportConfig, header))
						.setWidth(getWidth(header)).setPattern(getPattern(header.getDataType(), header))
						.setStyle(getTableColumnStyle(header)).build();
			} else {
				return ColumnBuilder.getNew()
						.setColumnProperty(header.getField(), getClassName(header.getDataType().toLowerCase()))
						.setTitle(header.getHeader()).setHeaderStyle(headerStyle(exportConfig, header))
						.setWidth(getWidth(header)).setPattern(getPattern(header.getDataType(), header))
						.setStyle(getTableColumnStyle(header)).build();
			} 
			
		} else {
			return ColumnBuilder.getNew().setColumnProperty(header.getField(), getClassName(String.class.getName()))
					.setTitle(header.getHeader()).setHeaderStyle(headerStyle(exportConfig, header))
					.setWidth(getWidth(header)).setPattern(getPattern(header.getDataType(), header))
					.setStyle(getTableColumnStyle(header)).build();
		}
	}

	/**
	 * A boolean type gets 8, a char type 5, and any other type 10. A "string" column whose title
	 * contains "message" or "remark" in any case gets 20. For example, a string column titled
	 * "Remarks" gets 20. The title must be non-null for string columns, because it is lower-cased
	 * before the check.
	 */
	private static int getWidth(final CommonExportHeader header) {
		if (BOOLEAN_DATATYPE.equalsIgnoreCase(header.getDataType().toLowerCase())) {
			return PDF_COLUMN_WIDTH_BOOLEAN;
		} else if (STRING_DATATYPE.equalsIgnoreCase(header.getDataType().toLowerCase())
				&& (header.getHeader().toLowerCase().contains("message")
						|| header.getHeader().toLowerCase().contains("remark"))) {
			return PDF_COLUMN_WIDTH_REMARKS;
		} else if (CHARACTER_DATATYPE.equalsIgnoreCase(header.getDataType().toLowerCase())) {
			return PDF_COLUMN_WIDTH_CHAR;
		} else {
			return PDF_COLUMN_WIDTH;
		}
	}

	private static File addLogo(final byte[] logo, final CommonExportConfig exportOption)
			throws IOException, URISyntaxException {
		if (logo != null && (exportOption == null || exportOption.isLogo())) {
			// The logo is written to a file of its own, company_logo*.png, in the classpath root
			// folder, so calls running at the same time do not overwrite or delete each other's
			// file.
			final String path = CommonPDFGenerator.class.getResource("/").getPath();
			// Wrapping the resource path in a URI and reading getPath decodes percent-escapes,
			// such as %20 for a space, before the path is used as a directory. The class path root
			// must resolve to a writable directory.
			final URI uri = new URI(path);
			// ImageIO returns null for bytes it cannot read as an image, and the write below then
			// throws.
			final BufferedImage image = ImageIO.read(new ByteArrayInputStream(logo));
			// The image is saved as PNG whatever format the input bytes used.
			File file = File.createTempFile("company_logo", ".png", new File(uri.getPath()));
			ImageIO.write(image, "png", file);
			return file;
		} else {
			return null;
		}
	}

	/**
	 * This method builds the header detail to the report
	 * 
	 * @param companyHeader
	 * @param reportBuilder
	 */
	private static void writeHeaderDetail(final List<String> companyHeader, final FastReportBuilder reportBuilder) {
		// Joins the non-blank lines into one subtitle string.
		final StringBuilder cHeader = new StringBuilder();
		if (companyHeader != null && !companyHeader.isEmpty()) {
			for (final String header : companyHeader) {
				if (StringUtils.isNotBlank(header)) {
					cHeader.append(header);
					// Appends a backslash followed by the letter n, two characters, not a newline
					// character.
					cHeader.append("\\n");
				}
			}
		}
		// Any non-blank line adds at least three characters, so this is true exactly when some
		// line was kept.
		if (cHeader.length() > 1) {
			// The company lines go into the subtitle, which uses the right-aligned default
			// subtitle style, while the title is set to empty text.
			reportBuilder.setTitle("");
			reportBuilder.setSubtitle(cHeader.toString());
		}
	}

	/**
	 * Maps the footer's aggregate name to a grand total calculation for this column.
	 */
	private static void setFooterDetails(final CommonExportFooter footerDetail, final FastReportBuilder reportBuilder,
			final AbstractColumn columnInfo, final CommonExportConfig exportConfig) {
		if (footerDetail != null) {
			// The aggregate must be non-null and is compared case-sensitively. AVG maps to
			// AVERAGE, MAX to HIGHEST and MIN to LOWEST; any other value adds no total.
			if ("SUM".equals(footerDetail.getAggregate().getValue())) {
				reportBuilder.addGlobalFooterVariable(columnInfo, DJCalculation.SUM,
						getFooterStyle(footerDetail, exportConfig));
			} else if ("COUNT".equals(footerDetail.getAggregate().getValue())) {
				reportBuilder.addGlobalFooterVariable(columnInfo, DJCalculation.COUNT,
						getFooterStyle(footerDetail, exportConfig));
			} else if ("AVG".equals(footerDetail.getAggregate().getValue())) {
				reportBuilder.addGlobalFooterVariable(columnInfo, DJCalculation.AVERAGE,
						getFooterStyle(footerDetail, exportConfig));
			} else if ("MAX".equals(footerDetail.getAggregate().getValue())) {
				reportBuilder.addGlobalFooterVariable(columnInfo, DJCalculation.HIGHEST,
						getFooterStyle(footerDetail, exportConfig));
			} else if ("MIN".equals(footerDetail.getAggregate().getValue())) {
				reportBuilder.addGlobalFooterVariable(columnInfo, DJCalculation.LOWEST,
						getFooterStyle(footerDetail, exportConfig));
			}
		}

	}

	/**
	 * Method used to style the filter adding in footer part.
	 * 
	 * @return
	 */
	private static Style getFilterByStyle() {
		// Bold 8-point text used by all four footer texts.
		final Style titleStyle = new Style();
		final Font font = new Font();
		font.setFontName(PDF_FONT_NAME);
		font.setFontSize(8);
		font.setBold(true);
		titleStyle.setFont(font);
		// Lets long footer text grow taller instead of being cut off.
		titleStyle.setStretchWithOverflow(true);
		return titleStyle;
	}

	/**
	 * This method builds the title Style to the report
	 * 
	 * @return
	 */
	private static Style getTitleStyle() {
		// Bold italic, centered, set as the builder's default title style.
		final Style titleStyle = new Style();
		final Font font = new Font();
		font.setFontName(PDF_FONT_NAME);
		font.setFontSize(8);
		font.setItalic(true);
		font.setBold(true);
		titleStyle.setFont(font);
		titleStyle.setHorizontalAlign(HorizontalAlign.CENTER);
		titleStyle.setVerticalAlign(VerticalAlign.MIDDLE);
		return titleStyle;
	}

	/**
	 * This method builds the sub title Style to the report
	 * 
	 * @return
	 */
	private static Style getSubTitleStyle() {
		// Plain 8-point, right-aligned and vertically centered. It serves as the default subtitle
		// style, so company header lines sit on the right, and it also styles the no-data text.
		final Style subtitleStyle = new Style();
		final Font font = new Font();
		font.setFontName(PDF_FONT_NAME);
		font.setFontSize(8);
		font.setBold(false);
		subtitleStyle.setFont(font);
		subtitleStyle.setHorizontalAlign(HorizontalAlign.RIGHT);
		subtitleStyle.setVerticalAlign(VerticalAlign.MIDDLE);
		return subtitleStyle;
	}

	/**
	 * This method builds header column style to the report
	 * 
	 * @param exportConfig
	 * @param header
	 * @return
	 */
	private static Style headerStyle(final CommonExportConfig exportConfig, final CommonExportHeader header) {
		// Thin borders on all four sides match the cell borders from getTableColumnStyle, so the
		// header row and cells form one grid.
		final Style headerStyle = new Style();
		headerStyle.setBorderBottom(Border.THIN());
		headerStyle.setBorderLeft(Border.THIN());
		headerStyle.setBorderRight(Border.THIN());
		headerStyle.setBorderTop(Border.THIN());
		final Font font = new Font();
		font.setFontName(PDF_FONT_NAME);
		font.setFontSize(8);

		// Bold only when a config asks for it; a null config leaves the header plain.
		if (exportConfig != null && exportConfig.isHeaderBold()) {
			font.setBold(true);
		}
		
		// Any non-blank header colour gives red text; the colour value itself is not read.
		if (StringUtils.isNotBlank(header.getHeaderColor())) {
			headerStyle.setTextColor(Color.RED);
		}
		
		headerStyle.setFont(font);
		headerStyle.setHorizontalAlign(HorizontalAlign.CENTER);
		headerStyle.setVerticalAlign(VerticalAlign.MIDDLE);
		return headerStyle;
	}

	/**
	 * This method builds table column style to the report
	 * 
	 * @return
	 */
	private static Style getTableColumnStyle(final CommonExportHeader header) {
		// Thin-bordered 8-point cell style shared by every row of a column.
		final Style amountStyle = new Style();
		amountStyle.setBorderBottom(Border.THIN());
		amountStyle.setBorderLeft(Border.THIN());
		amountStyle.setBorderRight(Border.THIN());
		amountStyle.setBorderTop(Border.THIN());
		final Font font = new Font();
		font.setFontName(PDF_FONT_NAME);
		font.setFontSize(8);
		amountStyle.setFont(font);
		// The exact type is compared ignoring case. Text and date-like types keep the default
		// alignment; every other type, including boolean, char and time, is right-aligned.
		if (!(STRING_DATATYPE.equalsIgnoreCase(header.getDataType())
				|| DATE_DATATYPE.equalsIgnoreCase(header.getDataType())
				|| DATETIME_DATATYPE.equalsIgnoreCase(header.getDataType())
				|| DATETIME2_DATATYPE.equalsIgnoreCase(header.getDataType())
				|| TIMESTAMP_DATATYPE.equalsIgnoreCase(header.getDataType())
				|| VARCHAR_DATATYPE.equalsIgnoreCase(header.getDataType())
				|| VARCHAR2_DATATYPE.equalsIgnoreCase(header.getDataType()))) {
			amountStyle.setHorizontalAlign(HorizontalAlign.RIGHT);
		}
		return amountStyle;
	}

	/**
	 * This method builds footer column style to the report
	 * 
	 * @param footerDetail
	 * 
	 * @param exportConfig
	 * @return
	 */
	private static Style getFooterStyle(final CommonExportFooter footerDetail, final CommonExportConfig exportConfig) {
		// Bold only when the config asks for bold footers.
		final Font font = new Font();
		font.setFontName(PDF_FONT_NAME);
		font.setFontSize(8);
		if (exportConfig != null && exportConfig.isFooterBold()) {
			font.setBold(true);
		}

		final Style footerStyle = new Style();
		footerStyle.setFont(font);
		footerStyle.setHorizontalAlign(HorizontalAlign.RIGHT);
		footerStyle.setVerticalAlign(VerticalAlign.BOTTOM);
		footerStyle.setStretchWithOverflow(true);

		// footerDetail is never null when called from setFooterDetails, but the check keeps the
		// method usable without one.
		if (footerDetail != null) {
			// Counts show whole numbers with grouping, while sums, averages, maxima and minima
			// show two decimals. For example, a sum of 1234567.5 displays as 1,234,567.50.
			if ("COUNT".equals(footerDetail.getAggregate().getValue())) {
				footerStyle.setPattern("#,###");
			} else {
				footerStyle.setPattern("#,##0.00");
			}
		}
		return footerStyle;
	}

	/**
	 * Chooses the display pattern for a column's cells; null means no pattern, so values render
	 * with their default text form.
	 */
	private static String getPattern(final String dataType, final CommonExportHeader header) {
		// An explicit field format always wins over the type-based choices.
		if (StringUtils.isNotBlank(header.getFieldFormat())) {
			// The "[Red]" marker is removed from the format: "#,##0.00[Red]" becomes "#,##0.00".
			if (header.getFieldFormat().contains("[Red]")) {
				return header.getFieldFormat().replace("[Red]", "");
			} else {
				return header.getFieldFormat();
			}
		} else if (FLOAT_DATATYPE.equalsIgnoreCase(dataType) || DOUBLE_DATATYPE.equalsIgnoreCase(dataType)
				|| AMT_DATATYPE.equalsIgnoreCase(dataType) || AMOUNT_DATATYPE.equalsIgnoreCase(dataType)
				|| RATE_DATATYPE.equalsIgnoreCase(dataType)) {
			// Decimal types show grouped thousands and two decimals, so 1234.5 displays as
			// 1,234.50.
			return "#,##0.00";
		} else if (INT_DATATYPE.equalsIgnoreCase(dataType) || INTEGER_DATATYPE.equalsIgnoreCase(dataType)
				|| LONG_DATATYPE.equalsIgnoreCase(dataType) || QTY_DATATYPE.equalsIgnoreCase(dataType)
				|| BIGINT_DATATYPE.equalsIgnoreCase(dataType)) {
			// Whole-number types show grouped thousands without decimals, so 1234567 displays as
			// 1,234,567.
			return "#,###";
		} else if (DATE_DATATYPE.equalsIgnoreCase(dataType)) {
			// For a "date" column the pattern comes from the field name. "createdDateTime"
			// contains both words and gets date and time; "startTime" gets only the time; any
			// other name gets only the date.
			final String fieldName = header.getField().toLowerCase();
			if (fieldName.contains("date") && fieldName.contains("time")) {
				return "dd-MM-yyyy HH:mm:ss";
			} else if ((fieldName.contains("time") && !fieldName.contains("date"))) {
				return "HH:mm:ss";
			} else {
				return "dd-MM-yyyy";
			}
		} else if (TIMESTAMP_DATATYPE.equalsIgnoreCase(header.getDataType())
				|| DATETIME2_DATATYPE.equalsIgnoreCase(header.getDataType())) {
			// These two type names get both date and time.
			return "dd-MM-yyyy HH:mm:ss";
		} else {
			// Any other declared type gets no pattern.
			return null;
		}
	}

	/**
	 * Returns the fully qualified class name that ColumnBuilder uses as the column's value class,
	 * so each cell value must be an instance of it.
	 */
	private static String getClassName(final String type) {
		String name = "";
		// The type must already be lower case because these case labels are lower-case constants.
		// Any unknown type, such as "varchar(50)", falls back to String.
		switch (type) {
		case STRING_DATATYPE:
		case VARCHAR_DATATYPE:
		case VARCHAR2_DATATYPE:
			name = String.class.getName();
			break;
		case FLOAT_DATATYPE:
			name = Float.class.getName();
			break;
		case DOUBLE_DATATYPE:
		case AMT_DATATYPE:
		case AMOUNT_DATATYPE:
		case RATE_DATATYPE:
			name = Double.class.getName();
			break;
		
		case INTEGER_DATATYPE:
		case INT_DATATYPE:
			name = Integer.class.getName();
			break;

		// "short" only arrives here through tempDatatype, which getCastedData sets for "number"
		// columns holding Short values.
		case "short":
			name = Short.class.getName();
			break;
		case LONG_DATATYPE:
		case QTY_DATATYPE:
		case QUANTITY_DATATYPE:
			name = Long.class.getName();
			break;
		case BIGINT_DATATYPE:
			name = BigInteger.class.getName();
			break;
		case BIGDECIMAL_DATATYPE:
			name = BigDecimal.class.getName();
			break;

		case NUMBER_DATATYPE:
			name = Number.class.getName();
			break;
		case BOOLEAN_DATATYPE:
			name = Boolean.class.getName();
			break;
		case CHARACTER_DATATYPE:
			name = Character.class.getName();
			break;
		case DATE_DATATYPE:
			name = Date.class.getName();
			break;

		case TIMESTAMP_DATATYPE:
		case TIME_DATATYPE:
		case DATETIME_DATATYPE:
		case DATETIME2_DATATYPE:
			name = Timestamp.class.getName();
			break;

		default:
			name = String.class.getName();
			break;
		}
		return name;
	}

	/**
	 * Converts each row's cells to the Java class that the column's declared type names, and
	 * returns a list holding the same map objects, so the caller's rows see the converted values.
	 * Missing or null cells are left alone.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static <T> List getCastedData(final List<T> data, final List<CommonExportHeader> columnHeader)
			throws ParseException {
		// Raw list because the rows are handed straight to the bean data source.
		final List castedData = new ArrayList<>();
		for (final T value : data) {
			// Every row must be a Map; any other element type makes this cast throw.
			final Map<String, Object> jsonRow = (Map<String, Object>) value;
			for (final CommonExportHeader header : columnHeader) {
				Object cellData = jsonRow.get(header.getField());
				if (cellData != null) {
					// Decimal family: a value that is not already a Double is parsed from its
					// text, so an Integer 5 becomes 5.0. Text that is not a number throws
					// NumberFormatException out of this method.
					if (DOUBLE_DATATYPE.equalsIgnoreCase(header.getDataType())
							|| AMT_DATATYPE.equalsIgnoreCase(header.getDataType())
							|| AMOUNT_DATATYPE.equalsIgnoreCase(header.getDataType())
							|| RATE_DATATYPE.equalsIgnoreCase(header.getDataType())) {
						// The default is replaced by either the cast or the parse.
						Double doubleData = 0d;
						try {
							doubleData = (Double) cellData;
						} catch (ClassCastException e) {
							doubleData = Double.parseDouble(String.valueOf(cellData));
						}
						jsonRow.put(header.getField(), doubleData);
					} else if (INT_DATATYPE.equalsIgnoreCase(header.getDataType())
							|| INTEGER_DATATYPE.equalsIgnoreCase(header.getDataType())
							|| BIGINT_DATATYPE.equalsIgnoreCase(header.getDataType())) {
						// An Integer is kept as it is. Other int values are parsed from text, so a
						// Long 7 becomes 7. Text that does not fit in an int throws.
						Integer intData = 0;
						try {
							intData = (Integer) cellData;
						} catch (ClassCastException e) {
							// A "bigint" cell is read as a BigInteger below, so values outside the
							// int range are kept.
							if (!BIGINT_DATATYPE.equalsIgnoreCase(header.getDataType())) {
								intData = Integer.parseInt(String.valueOf(cellData));
							}
						}
						if(BIGINT_DATATYPE.equalsIgnoreCase(header.getDataType())) {
							// Built from the value's text, so a "bigint" cell holding 12.5 throws
							// NumberFormatException.
							final BigInteger bigInt = new BigInteger(String.valueOf(cellData));
							jsonRow.put(header.getField(), bigInt);
						}else {
							jsonRow.put(header.getField(), intData);
						}
					} else if (LONG_DATATYPE.equalsIgnoreCase(header.getDataType())
							|| QTY_DATATYPE.equalsIgnoreCase(header.getDataType())
							|| QUANTITY_DATATYPE.equalsIgnoreCase(header.getDataType())) {
						// Long family: values are parsed from text, and decimal text such as
						// "12.7" falls back to BigDecimal and is truncated to 12.
						Long longData = 0l;
						try {
							longData = (Long) cellData;
						} catch (ClassCastException e) {
							try {
								longData = Long.parseLong(String.valueOf(cellData));
							} catch (NumberFormatException e2) {
								// BigDecimal also accepts exponent text such as "1E3", which
								// becomes 1000.
								final BigDecimal bd = new BigDecimal(String.valueOf(cellData));
								longData = bd.longValue();
							}
						} catch (NumberFormatException numberFormatException) {
							final BigDecimal bd = new BigDecimal(String.valueOf(cellData));
							longData = bd.longValue();
						}
						jsonRow.put(header.getField(), longData);
					} else if (FLOAT_DATATYPE.equalsIgnoreCase(header.getDataType())) {
						// Float values are kept; any other value is parsed from its text.
						Float floatData = 0f;
						try {
							floatData = (Float) cellData;
						} catch (ClassCastException classCastException) {
							floatData = Float.parseFloat(String.valueOf(cellData));
						}
						jsonRow.put(header.getField(), floatData);
					} else if (DATE_DATATYPE.equalsIgnoreCase(header.getDataType())
							&& cellData instanceof String) {
						// The cell is a String here, so the Date cast below always throws and the
						// text is parsed. Parsing tries the field format or strict day-month-year
						// first, then strict day-month-year again, then lenient hh:mm:ss,
						// day/month/year and year-month-day. If the last attempt fails, its
						// ParseException leaves the method. A cell that is already a Date skips
						// this branch and is kept.
						final String stringData = (String) cellData;
						DateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
						Date dateData = new Date();
						try {
							dateData = (Date) cellData;
						} catch (ClassCastException e) {
							if (StringUtils.isNotBlank(header.getFieldFormat())) {
								simpleDateFormat = new SimpleDateFormat(header.getFieldFormat());
							}
							try {
								// The first two are not lenient, so that a string such as
								// "2024-01-05" is not read as day 2024 of January in year 5.
								simpleDateFormat.setLenient(false);
								dateData = simpleDateFormat.parse(stringData);
							} catch (Exception exception) {
								try {
									simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
									simpleDateFormat.setLenient(false);
									dateData = simpleDateFormat.parse(stringData);
								} catch (Exception exception2) {
									try {
										// A time-only string parses to that time on the epoch day,
										// in the JVM's default time zone.
										simpleDateFormat = new SimpleDateFormat("hh:mm:ss");
										dateData = simpleDateFormat.parse(stringData);
									} catch (Exception exception3) {
										try {
											simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
											dateData = simpleDateFormat.parse(stringData);
										} catch (Exception exception4) {
											// The last attempt is not caught here, so its
											// ParseException ends the whole conversion.
											simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
											dateData = simpleDateFormat.parse(stringData);
										}
									}
								}
							}
						}
						jsonRow.put(header.getField(), dateData);
					}  else if (header.getDataType().toLowerCase().contains(TIME_DATATYPE) && cellData instanceof String) {
						// Reached for any declared type containing "time", such as "datetime",
						// "datetime2" or "timestamp(6)", when the cell is text. The same fallback
						// chain as the date branch runs, and the result is wrapped in a Timestamp.
						final String stringData = (String) cellData;
						DateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
						Timestamp timestampData = new Timestamp(new Date().getTime());
						try {
							timestampData = (Timestamp) cellData;
						} catch (ClassCastException e) {
							if (StringUtils.isNotBlank(header.getFieldFormat())) {
								simpleDateFormat = new SimpleDateFormat(header.getFieldFormat());
							}
							try {
								simpleDateFormat.setLenient(false);
								final Date date = simpleDateFormat.parse(stringData);
								timestampData = new Timestamp(date.getTime());
							} catch (Exception exception) {
								try {
									simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
									simpleDateFormat.setLenient(false);
									final Date date = simpleDateFormat.parse(stringData);
									timestampData = new Timestamp(date.getTime());
								} catch (Exception exception2) {
									try {
										simpleDateFormat = new SimpleDateFormat("hh:mm:ss");
										final Date date = simpleDateFormat.parse(stringData);
										timestampData = new Timestamp(date.getTime());
									} catch (Exception exception3) {
										try {
											simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
											final Date date = simpleDateFormat.parse(stringData);
											timestampData = new Timestamp(date.getTime());
										} catch (Exception exception4) {
											simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
											final Date date = simpleDateFormat.parse(stringData);
											timestampData = new Timestamp(date.getTime());
										}
									}
								}
							}
						}
						// Non-text cells of these types skip this branch and keep their original
						// values.
						jsonRow.put(header.getField(), timestampData);
					} else if (NUMBER_DATATYPE.equalsIgnoreCase(header.getDataType())) {
						// A "number" column gets its final Java type from the runtime types of its
						// values: tempDatatype records the widest one met, in the order bigdecimal,
						// double, float, long, int, short; columnDetails later uses tempDatatype
						// over the declared type when choosing the column class.
						if (cellData instanceof BigDecimal) {
							// The widening checks below never lower tempDatatype. For example,
							// rows holding Integer 3 and then Double 2.5 leave it at "double", and
							// the second pass turns 3 into 3.0.
							if (StringUtils.isBlank(header.getTempDatatype())) {
								header.setTempDatatype(BIGDECIMAL_DATATYPE);
							} else if (!header.getTempDatatype().equalsIgnoreCase(BIGDECIMAL_DATATYPE)) {
								header.setTempDatatype(BIGDECIMAL_DATATYPE);
							}
							// Rebuilding from the value's text keeps the same scale and digits.
							final BigDecimal bd = new BigDecimal(cellData.toString());
							jsonRow.put(header.getField(), bd);
						} else if (cellData instanceof Double) {
							// A Double raises the column type to "double" unless it is already
							// "bigdecimal".
							if (StringUtils.isBlank(header.getTempDatatype())) {
								header.setTempDatatype(DOUBLE_DATATYPE);
							} else if (!header.getTempDatatype().equalsIgnoreCase(DOUBLE_DATATYPE) && 
									!header.getTempDatatype().equalsIgnoreCase(BIGDECIMAL_DATATYPE)) {
								header.setTempDatatype(DOUBLE_DATATYPE);
							}
							Double doubleData = 0d;
							try {
								doubleData = (Double) cellData;
							} catch (ClassCastException e) {
								doubleData = Double.parseDouble(String.valueOf(cellData));
							}
							jsonRow.put(header.getField(), doubleData);
						} else if (cellData instanceof Float) {
							if (StringUtils.isBlank(header.getTempDatatype())) {
								header.setTempDatatype(FLOAT_DATATYPE);
							} else if (!header.getTempDatatype().equalsIgnoreCase(DOUBLE_DATATYPE) && 
									!header.getTempDatatype().equalsIgnoreCase(BIGDECIMAL_DATATYPE) && 
									!header.getTempDatatype().equalsIgnoreCase(FLOAT_DATATYPE)) {
								header.setTempDatatype(FLOAT_DATATYPE);
							}
							Float floatData = 0f;
							try {
								floatData = (Float) cellData;
							} catch (ClassCastException classCastException) {
								floatData = Float.parseFloat(String.valueOf(cellData));
							}
							jsonRow.put(header.getField(), floatData);
						} else if (cellData instanceof Long) {
							if (StringUtils.isBlank(header.getTempDatatype())) {
								header.setTempDatatype(LONG_DATATYPE);
							} else if (!header.getTempDatatype().equalsIgnoreCase(DOUBLE_DATATYPE) && 
									!header.getTempDatatype().equalsIgnoreCase(BIGDECIMAL_DATATYPE) && 
									!header.getTempDatatype().equalsIgnoreCase(FLOAT_DATATYPE) && 
									!header.getTempDatatype().equalsIgnoreCase(LONG_DATATYPE)) {
								header.setTempDatatype(LONG_DATATYPE);
							}
							Long longData = 0l;
							try {
								longData = (Long) cellData;
							} catch (ClassCastException e) {
								try {
									longData = Long.parseLong(String.valueOf(cellData));
								} catch (NumberFormatException numberFormatException) {
									final BigDecimal bd = new BigDecimal(String.valueOf(cellData));
									longData = bd.longValue();
								}
							} catch (NumberFormatException numberFormatException) {
								final BigDecimal bd = new BigDecimal(String.valueOf(cellData));
								longData = bd.longValue();
							}
							jsonRow.put(header.getField(), longData);
						} else if (cellData instanceof Integer) {
							// An Integer sets "int" only when the recorded type is "short" or
							// blank; any wider type stays.
							if (StringUtils.isBlank(header.getTempDatatype())) {
								header.setTempDatatype(INT_DATATYPE);
							} else if (!header.getTempDatatype().equalsIgnoreCase(DOUBLE_DATATYPE) && 
									!header.getTempDatatype().equalsIgnoreCase(BIGDECIMAL_DATATYPE) && 
									!header.getTempDatatype().equalsIgnoreCase(FLOAT_DATATYPE) && 
									!header.getTempDatatype().equalsIgnoreCase(INT_DATATYPE) && 
									!header.getTempDatatype().equalsIgnoreCase(INTEGER_DATATYPE) && 
									!header.getTempDatatype().equalsIgnoreCase(LONG_DATATYPE)) {
								header.setTempDatatype(INT_DATATYPE);
							}
							Integer intData = 0;
							try {
								intData = (Integer) cellData;
							} catch (ClassCastException e) {
								intData = Integer.parseInt(cellData.toString());
							}
							jsonRow.put(header.getField(), intData);
						} else if (cellData instanceof Short) {
							if (StringUtils.isBlank(header.getTempDatatype())) {
								header.setTempDatatype("short");
							} else if (!header.getTempDatatype().equalsIgnoreCase(DOUBLE_DATATYPE) && 
									!header.getTempDatatype().equalsIgnoreCase(BIGDECIMAL_DATATYPE) && 
									!header.getTempDatatype().equalsIgnoreCase(FLOAT_DATATYPE) && 
									!header.getTempDatatype().equalsIgnoreCase(INT_DATATYPE) && 
									!header.getTempDatatype().equalsIgnoreCase(INTEGER_DATATYPE) && 
									!header.getTempDatatype().equalsIgnoreCase(LONG_DATATYPE) && 
									!header.getTempDatatype().equalsIgnoreCase("short")) {
								header.setTempDatatype("short");
							}
							Short shortData = 0;
							try {
								shortData = (Short) cellData;
							} catch (ClassCastException e) {
								shortData = Short.parseShort(cellData.toString());
							}
							jsonRow.put(header.getField(), shortData);
						}
                    } else if (String.class.getName().equals(getClassName(header.getDataType().toLowerCase()))) {
                    	// Only text columns take the value as text; the other types keep their
                    	// values, which must already be of the column's class.
                    	jsonRow.put(header.getField(), cellData.toString());
                    }
				}
			}
			// Added only after every column of the row has been converted.
			castedData.add(jsonRow);
		}
		// Every value of a "number" column is converted to the type recorded in tempDatatype, so
		// that rows of narrower types match the column class.
		for (final CommonExportHeader header : columnHeader) {
			// Runs after all rows, so the widest type is known before any value is converted.
			// Columns whose values were never numeric have no tempDatatype and are skipped.
			if (NUMBER_DATATYPE.equalsIgnoreCase(header.getDataType()) && StringUtils.isNotBlank(header.getTempDatatype())) {
				for (final Object row : castedData) {
					final Map<String, Object> jsonRow = (Map<String, Object>) row;
					// Only Number values are converted; text or other values in a "number" column
					// stay as they are.
					if (jsonRow.get(header.getField()) instanceof Number) {
						jsonRow.put(header.getField(),
								toTempDatatype((Number) jsonRow.get(header.getField()), header.getTempDatatype()));
					}
				}
			}
		}
		return castedData;
	}

	private static Number toTempDatatype(final Number value, final String tempDatatype) {
		// Case labels are exact lower-case text, which is the only form getCastedData records. A
		// Double 2.5 converted to "long" becomes 2, because longValue truncates.
		switch (tempDatatype) {
		case BIGDECIMAL_DATATYPE:
			return new BigDecimal(value.toString());
		case DOUBLE_DATATYPE:
			return value.doubleValue();
		case FLOAT_DATATYPE:
			return value.floatValue();
		case LONG_DATATYPE:
			return value.longValue();
		case INT_DATATYPE:
			return value.intValue();
		default:
			// The "short" type reaches the default branch, so an Integer of 40000 would not keep
			// its value here.
			return value.shortValue();
		}
	}
}
