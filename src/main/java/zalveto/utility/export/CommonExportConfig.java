/*
 * Mutable settings bean for exports, covering styling, file and sheet names, zip, text, Excel and
 * PDF options, and report-header details. Every boolean starts false and every string starts null,
 * except the text delimiter. No setter validates its input, and no field depends on another, so a
 * caller can, for example, turn on password protection without setting a password.
 * CommonCSVGenerator takes this object as a parameter but gets its header switch from its own
 * appendHeader argument.
 */
package zalveto.utility.export;

public class CommonExportConfig {

	/**
	 * These five styling flags stay false unless set.
	 */
	private boolean headerBold;
	private boolean headerBorder;
	private boolean tableBorder;
	private boolean footerBold;
	private boolean footerBorder;
	
	private String workSheetName;
	/**
	 * A config-wide format string. CommonCSVGenerator formats dates with each CommonExportHeader's
	 * own fieldFormat instead.
	 */
	private String fieldFormat;
	private String fileName;

	/*for zip export*/
	private boolean zipReport;
	/**
	 * Stays null until set, so callers that need a zip name must supply one.
	 */
	private String zipFileName;
	/**
	 * Setting this flag does not fill zipPassword, and the password setter does not turn on the
	 * flag.
	 */
	private boolean zipPwdProtect;
	private String zipPassword;

	/*for txt export*/
	private boolean txtWithHeader;
	/**
	 * The only field with a non-default starting value, so a fresh config delimits text with a
	 * comma. The setter accepts null or empty values unchecked.
	 */
	private String txtDelimiter = ",";
	/**
	 * A separate flag from txtWithHeader and excelWithHeader. Each format keeps its own header
	 * switch.
	 */
	private boolean csvWithHeader;

	/*for excel export*/
	private boolean excelPwdProtect;
	private boolean excelWithHeader;
	/**
	 * Like the zip and PDF passwords, this is stored as a plain string and is not tied to its
	 * protect flag.
	 */
	private String excelPassword;

	/*for pdf export*/
	private boolean pdfPwdProtect;
	private String pdfPassword;
	
	/**
	 * These four flags are stored separately from the same-named flags in CommonDRGExport. Nothing
	 * here copies values between the two classes.
	 */
	private boolean logo;
	private boolean companyAddress;
	private boolean generatedAt;
	private boolean filterBy;
	/**
	 * Both strings stay null until set.
	 */
	private String generatedUserName;
	private String filterValue;
	/**
	 * generateBy and generatedAt are independent flags, and setting one leaves the other
	 * unchanged.
	 */
	private boolean generateBy;
	

	public boolean isHeaderBold() {
		return headerBold;
	}

	public void setHeaderBold(boolean headerBold) {
		this.headerBold = headerBold;
	}

	public boolean isHeaderBorder() {
		return headerBorder;
	}

	public void setHeaderBorder(boolean headerBorder) {
		this.headerBorder = headerBorder;
	}

	public boolean isTableBorder() {
		return tableBorder;
	}

	public void setTableBorder(boolean tableBorder) {
		this.tableBorder = tableBorder;
	}

	public boolean isFooterBold() {
		return footerBold;
	}

	public void setFooterBold(boolean footerBold) {
		this.footerBold = footerBold;
	}

	public boolean isFooterBorder() {
		return footerBorder;
	}

	public void setFooterBorder(boolean footerBorder) {
		this.footerBorder = footerBorder;
	}

	public String getWorkSheetName() {
		return workSheetName;
	}

	public void setWorkSheetName(String workSheetName) {
		this.workSheetName = workSheetName;
	}

	public String getFieldFormat() {
		return fieldFormat;
	}

	public void setFieldFormat(String fieldFormat) {
		this.fieldFormat = fieldFormat;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isZipReport() {
		return zipReport;
	}

	public void setZipReport(boolean zipReport) {
		this.zipReport = zipReport;
	}

	public String getZipFileName() {
		return zipFileName;
	}

	public void setZipFileName(String zipFileName) {
		this.zipFileName = zipFileName;
	}

	public boolean isZipPwdProtect() {
		return zipPwdProtect;
	}

	public void setZipPwdProtect(boolean zipPwdProtect) {
		this.zipPwdProtect = zipPwdProtect;
	}

	public String getZipPassword() {
		return zipPassword;
	}

	public void setZipPassword(String zipPassword) {
		this.zipPassword = zipPassword;
	}

	public boolean isTxtWithHeader() {
		return txtWithHeader;
	}

	public void setTxtWithHeader(boolean txtWithHeader) {
		this.txtWithHeader = txtWithHeader;
	}

	/**
	 * Returns "," unless a setter call has replaced it, including with null.
	 */
	public String getTxtDelimiter() {
		return txtDelimiter;
	}

	public void setTxtDelimiter(String txtDelimiter) {
		this.txtDelimiter = txtDelimiter;
	}

	public boolean isCsvWithHeader() {
		return csvWithHeader;
	}

	public void setCsvWithHeader(boolean csvWithHeader) {
		this.csvWithHeader = csvWithHeader;
	}

	public boolean isExcelPwdProtect() {
		return excelPwdProtect;
	}

	public void setExcelPwdProtect(boolean excelPwdProtect) {
		this.excelPwdProtect = excelPwdProtect;
	}

	public boolean isExcelWithHeader() {
		return excelWithHeader;
	}

	public void setExcelWithHeader(boolean excelWithHeader) {
		this.excelWithHeader = excelWithHeader;
	}

	public String getExcelPassword() {
		return excelPassword;
	}

	public void setExcelPassword(String excelPassword) {
		this.excelPassword = excelPassword;
	}

	public boolean isPdfPwdProtect() {
		return pdfPwdProtect;
	}

	public void setPdfPwdProtect(boolean pdfPwdProtect) {
		this.pdfPwdProtect = pdfPwdProtect;
	}

	public String getPdfPassword() {
		return pdfPassword;
	}

	public void setPdfPassword(String pdfPassword) {
		this.pdfPassword = pdfPassword;
	}

	public boolean isLogo() {
		return logo;
	}

	public void setLogo(boolean logo) {
		this.logo = logo;
	}

	public boolean isCompanyAddress() {
		return companyAddress;
	}

	public void setCompanyAddress(boolean companyAddress) {
		this.companyAddress = companyAddress;
	}

	public boolean isGeneratedAt() {
		return generatedAt;
	}

	public void setGeneratedAt(boolean generatedAt) {
		this.generatedAt = generatedAt;
	}

	public boolean isFilterBy() {
		return filterBy;
	}

	public void setFilterBy(boolean filterBy) {
		this.filterBy = filterBy;
	}

	public String getGeneratedUserName() {
		return generatedUserName;
	}

	public void setGeneratedUserName(String generatedUserName) {
		this.generatedUserName = generatedUserName;
	}

	public String getFilterValue() {
		return filterValue;
	}

	public void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}

	public boolean isGenerateBy() {
		return generateBy;
	}

	public void setGenerateBy(boolean generateBy) {
		this.generateBy = generateBy;
	}

	
	
}
