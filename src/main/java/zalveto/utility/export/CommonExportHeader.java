/*
 * Describes one export column: which serialized field to read, its header label, an optional
 * format string, rounding settings, and presentation values such as colours and data types. Most
 * members are plain accessors. setCellColor also parses an rgb(r, g, b) string into three integer
 * components, and it blanks the stored string when parsing fails or the colour is all zero.
 */
package zalveto.utility.export;

import org.apache.commons.lang.StringUtils;

public class CommonExportHeader {

	private String field;
	private String header;
	private String fieldFormat;
	private MarketRateDecimalOf decimalOf;
	private MarketRateRoundOf roundOf;
	private String sheetName;
	private String dataType;
	private String headerColor;
	private String footerColor;
	private String tempDatatype;
	private String cellColor;
	/**
	 * Starts empty rather than null. red, green and bule start at 0 and change only through
	 * setCellColor or their own setters.
	 */
	private String cellColorCond = "";
	private int red=0,green=0,bule=0;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getFieldFormat() {
		return fieldFormat;
	}

	/**
	 * The stored value serves both as a date pattern in CommonCSVGenerator and as any other field
	 * format.
	 */
	public void setFieldFormat(String dateFormat) {
		this.fieldFormat = dateFormat;
	}

	public MarketRateDecimalOf getDecimalOf() {
		return decimalOf;
	}

	public void setDecimalOf(MarketRateDecimalOf decimalOf) {
		this.decimalOf = decimalOf;
	}

	public MarketRateRoundOf getRoundOf() {
		return roundOf;
	}

	public void setRoundOf(MarketRateRoundOf roundOf) {
		this.roundOf = roundOf;
	}

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getHeaderColor() {
		return headerColor;
	}

	public void setHeaderColor(String headerColor) {
		this.headerColor = headerColor;
	}

	public String getFooterColor() {
		return footerColor;
	}

	public void setFooterColor(String footerColor) {
		this.footerColor = footerColor;
	}

	public String getCellColor() {
		return cellColor;
	}

	public void setCellColor(String cellColor) {
		this.cellColor = cellColor;
		// A blank value leaves red, green and bule at whatever they held before.
		if(StringUtils.isNotBlank(cellColor)){
			try {
				// For example, "rgb(255, 128, 0)" becomes "255, 128, 0", which splits into red
				// 255, green 128 and bule 0.
				String[] tempVals = cellColor.replace("rgb(", "").replace(")", "").split(",");
				// With fewer than three parts, the string is kept and the components are left
				// unchanged.
				if(tempVals.length>2){
					red = Integer.valueOf(tempVals[0].trim());
					green = Integer.valueOf(tempVals[1].trim());
					bule = Integer.valueOf(tempVals[2].trim());
					// All-zero values clear the stored string, while the components stay 0.
					if(red== 0 && green ==0 && bule ==0){
						this.cellColor = "";
					}
				}
			} catch (Exception e) {
				// A non-numeric part such as "rgb(a,1,2)" resets every component, even one already
				// parsed, and clears the string.
				red=0;
				green=0;
				bule=0;
				this.cellColor = "";
			}
		}
	}

	public String getTempDatatype() {
		return tempDatatype;
	}

	public void setTempDatatype(String tempDatatype) {
		this.tempDatatype = tempDatatype;
	}

	public String getCellColorCond() {
		return cellColorCond;
	}

	public void setCellColorCond(String cellColorCond) {
		this.cellColorCond = cellColorCond;
	}

	public int getRed() {
		return red;
	}

	public void setRed(int red) {
		this.red = red;
	}

	public int getGreen() {
		return green;
	}

	public void setGreen(int green) {
		this.green = green;
	}

	public int getBule() {
		return bule;
	}

	public void setBule(int bule) {
		this.bule = bule;
	}

	

}
