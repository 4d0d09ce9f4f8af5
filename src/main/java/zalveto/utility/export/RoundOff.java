/*
 * Rounds or truncates a double to a number of decimal places chosen by the two enums. Null
 * arguments default to Round and Two.
 */
package zalveto.utility.export;

public class RoundOff {
	
	public static double roundOffRate(MarketRateRoundOf roundOff,MarketRateDecimalOf decimalOf ,double value ){
		
		MarketRateRoundOf roundOffTemp = MarketRateRoundOf.Round;
		MarketRateDecimalOf decimalTemp = MarketRateDecimalOf.Two;
		
		if(roundOff!=null){
			roundOffTemp = roundOff;
		}
			
		if(decimalOf!=null){
			decimalTemp = decimalOf;
		}

		// Only Truncate truncates. None, TRUNCATEHIGER and TRUNCATELOWER all round like Round.
		if( roundOffTemp.getValue().equals( MarketRateRoundOf.Truncate.getValue() )){
			return truncateTo( value , decimalTemp.getValue() );
		}else{
			return roundTo( value , decimalTemp.getValue() );
		}

	}
	
	static double truncateTo(double unroundedNumber, int decimalPlaces) {
	    // The long cast drops digits toward zero, so -2.719 at two places gives -271 and then
	    // -2.71.
	    long truncatedNumberInt = (long)(unroundedNumber * Math.pow(10, decimalPlaces));
	        return truncatedNumberInt / Math.pow(10, decimalPlaces);
	}

	static double roundTo(double unroundedNumber, int decimalPlaces) {
	        // Math.round rounds half up, so 2.716 at two places gives 271.6, then 272, then 2.72.
	        long roundedInt = Math.round(unroundedNumber * Math.pow(10, decimalPlaces));
	        return roundedInt / Math.pow(10, decimalPlaces);
	}
	
}
