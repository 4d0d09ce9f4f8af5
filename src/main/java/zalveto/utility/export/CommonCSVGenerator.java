/*
 * Turns a list of beans into CSV text and returns it as bytes. Each bean is written to JSON by
 * Jackson, and the JSON is parsed again into an org.json JSONObject. Each header's field is then
 * looked up to make one cell, with columns in header order. Double cells are rounded through
 * RoundOff using the header's rounding settings. Long cells that come from a Date or Calendar
 * property can be formatted with the header's fieldFormat. Every public overload leads to the
 * private four-argument method.
 */
package zalveto.utility.export;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonCSVGenerator {

	private CommonCSVGenerator() {
		super();
	}

	/**
	 * Always writes the header row.
	 */
	public static <T> byte[] exportCSV(List<CommonExportHeader> headers, List<T> dataList , CommonExportConfig exportOption) throws JsonProcessingException, JSONException{
		return exportCSV(headers, dataList, exportOption, true);
	}
	
	public static <T> byte[] exportCSV(List<CommonExportHeader> headers, List<T> dataList ) throws JsonProcessingException, JSONException{
		return exportCSV(headers, dataList, null, true);
	}
	
	/**
	 * Swaps the argument order so the call binds to the private overload; this is the only public
	 * way to leave out the header row.
	 */
	public static <T> byte[] exportCSV(CommonExportConfig exportOption,List<CommonExportHeader> headers, List<T> dataList,boolean appendHeader) throws JsonProcessingException, JSONException{
		
		return exportCSV(headers, dataList, exportOption,appendHeader);
	}

	/**
	 * Builds the whole CSV in memory and ends every line with CRLF. getBytes() encodes the result
	 * in the platform default charset.
	 */
	private static <T> byte[] exportCSV(List<CommonExportHeader> headers,List<T> dataList, CommonExportConfig commonExport,boolean appendHeader) throws JsonProcessingException, JSONException{

		StringBuilder csvBuilder = new StringBuilder("");

		if(appendHeader){
			// column headers
			String headerTxt = StringUtils.join(getHeaderList(headers),",");
			// Header labels are joined as they are, with no quoting, so each label must not itself
			// contain a comma.
			csvBuilder = new StringBuilder(headerTxt);
			csvBuilder.append("\r\n");
		}

		ObjectMapper mapper = new ObjectMapper();
		ObjectWriter jsonwriter = mapper.writer().withDefaultPrettyPrinter();

		for (Object data : dataList ) {
			// Each cell holds the type org.json parsed from this JSON text, not the bean field's
			// declared type. Jackson writes a Date property as its epoch-millisecond number by
			// default.
			String row = jsonwriter.writeValueAsString(data);
			JSONObject jsonRow = new JSONObject(row);

			
			StringBuilder rowBuilder = new StringBuilder();

			
			// With an empty header list, a row gets no separator, and the trailing-separator
			// deletion below throws StringIndexOutOfBoundsException whenever dataList has rows.
			for (CommonExportHeader header : headers) {
				Object cellData = null;
				try {
					// get throws JSONException for a key the JSON lacks, so an unknown field
					// becomes an empty cell. A null property arrives as JSONObject.NULL, which
					// matches no branch below and also leaves the cell empty.
					cellData = jsonRow.get(header.getField());
				} catch (JSONException e) {
					cellData = "";
				}
				if(cellData!=null){
					if(cellData instanceof String){
						// Strings are written raw, with no quoting or escaping of commas, quotes
						// or line breaks.
						rowBuilder.append((String)cellData);
					}else if(cellData instanceof Long){
						// Jackson writes Date and Calendar properties as epoch milliseconds
						if(StringUtils.isNotBlank(header.getFieldFormat()) && isDateProperty(mapper, data, header.getField())){
							// For example, 0L from a Date property with format yyyy-MM-dd becomes
							// the epoch day in the JVM's default time zone.
							rowBuilder.append(formattedDate(new Date((Long)cellData), header.getFieldFormat()));
						}else{
							// A long from a non-date property, or any long with a blank format, is
							// printed as the plain number.
							rowBuilder.append((Long)cellData);
						}
					}else if(cellData instanceof Integer){
						rowBuilder.append((Integer)cellData);
					}else if(cellData instanceof Double){
						// With both rounding settings null, 3.14159 stays unchanged. With
						// decimalOf Four and roundOf null, RoundOff falls back to Round and gives
						// 3.1416.
						rowBuilder.append(getRoundOffValue(((Double) cellData).doubleValue(), header));
					}else if(cellData instanceof Date){
						rowBuilder.append(formattedDate((Date)cellData, header.getFieldFormat()));
					}else if(cellData instanceof Calendar){
						rowBuilder.append(formattedDate((Calendar)cellData, header.getFieldFormat()));
					}else if(cellData instanceof Boolean){
						rowBuilder.append((Boolean)cellData);
					}else if(cellData instanceof BigDecimal){
						rowBuilder.append((BigDecimal)cellData);
					}else if(cellData instanceof BigInteger){
						rowBuilder.append((BigInteger)cellData);
					}else if(cellData instanceof Character){
						rowBuilder.append((Character)cellData);
					}
				}
				// A separator follows every cell, including empty ones, so each row has as many
				// columns as there are headers.
				rowBuilder.append(",");
			}
			// drop the trailing separator of the row
			rowBuilder.deleteCharAt(rowBuilder.lastIndexOf(","));
			rowBuilder.append("\r\n");
			csvBuilder.append(rowBuilder.toString());
		}
		// An empty dataList yields only the header line, or zero bytes when the header is left
		// out.
		return csvBuilder.toString().getBytes();

	}

	/**
	 * StringUtils.join, used with this list above, writes a null label as an empty string.
	 */
	public static List<String> getHeaderList(List<CommonExportHeader> headers) {
		List<String> headerList = new ArrayList<>();
		for (CommonExportHeader header : headers)
			headerList.add(header.getHeader());
		return headerList;
	}

	/**
	 * Whether the bean's property behind the field is a Date or a Calendar.
	 */
	private static boolean isDateProperty(ObjectMapper mapper, Object bean, String field) {
		// The bean class is introspected again on every call. Properties are matched by their
		// serialized name, and a field with no matching property gives false.
		for (BeanPropertyDefinition property : mapper.getSerializationConfig()
				.introspect(mapper.constructType(bean.getClass())).findProperties()) {
			if (property.getName().equals(field)) {
				return Date.class.isAssignableFrom(property.getRawPrimaryType())
						|| Calendar.class.isAssignableFrom(property.getRawPrimaryType());
			}
		}
		return false;
	}

	private static String formattedDate(Date date,String format){
		// A blank or null format falls back to Date.toString().
		if(StringUtils.isNotBlank(format)){
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.format(date);
		}else{
			return date.toString();
		}
	}

	private static String formattedDate(Calendar date,String format){
		if(StringUtils.isNotBlank(format)){
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.format(date);
		}else{
			return date.toString();
		}
	}
	
	private static double getRoundOffValue(double data,CommonExportHeader fieldInfo  ){

		// If only one setting is given, RoundOff supplies the other: roundOf Truncate with
		// decimalOf null truncates to two places, so 2.719 becomes 2.71.
		if(fieldInfo.getRoundOf()==null && fieldInfo.getDecimalOf()==null){
			return data;	
		} else{
			return RoundOff.roundOffRate(fieldInfo.getRoundOf(), fieldInfo.getDecimalOf(), data);
		}
	}
	
	
}
