/*
 * Builds filter expression strings from a field name, an operator label, a value and an optional
 * bit mask, and passes a finished expression to an IDataDecorator for validation. createExpression
 * picks a branch by operator text and fills one StringBuffer through small append helpers, each
 * writing the field and an operator keyword with spaces around it. Quoted forms wrap the value in
 * double quotes, while numeric comparisons append operator and value with no spaces. A null result
 * marks input it cannot build from.
 */
package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.views.IDataDecorator;

/**
 * Helper method to create the filter expression 
 * which will be passed to the filter conditions
 */
public class FilterExpressionHelper {

	private static final String space = " ";
	private static final String quotes = "\"";
	private static final String openBracket = "(";
	private static final String closeBracket = ")";
	private static final String not = "!";
	
	
	/**
	 * Returns the decorator's validation result, or null when the input is not an IDataDecorator,
	 * so null also covers inputs that could not be checked.
	 */
	public static String expressionValidate(String expression, Object input){
		String retVal = null;
		if(input instanceof IDataDecorator){
			IDataDecorator decorator = (IDataDecorator)input;
			retVal = decorator.validateExpression(expression);
		}
		return retVal;
	}
	
	/**
	 * Returns null when the field name or operator is null or empty, or when no branch matches the
	 * operator. For example, field "Data Count", operator "contains", value "ab" and caseSensitive
	 * false give Data_Count contains "(?i)ab", and "does not contain" wraps the same text as
	 * !(...).
	 */
	public String createExpression(
								String fieldName, 
								String operator,
								String fieldValue, 
								String bitMask, 
								boolean caseSensitive) {

		StringBuffer retuVal = new StringBuffer();
		if (fieldName == null || fieldName.length() == 0) {
			return null;
		}
		if (operator == null || operator.length() == 0) {
			return null;
		}
		// replaceAll takes a regex, but a single space matches literally, so each space becomes an
		// underscore.
		if(fieldName.contains(space)){
			fieldName = fieldName.replaceAll(space, "_"); //$NON-NLS-1$
		}
		if (operator.equals("contains") && fieldValue != null) { //$NON-NLS-1$
			getFieldContainsExpression(fieldName, retuVal);
			retuVal.append(quotes);// "
			this.createCaseSensitiveExpression(caseSensitive, retuVal);
			retuVal.append(fieldValue);
			retuVal.append(quotes);// "
		} else if (operator.equals("does not contain") && fieldValue != null) { //$NON-NLS-1$
			retuVal.append(not);
			retuVal.append(openBracket);// (
			getFieldContainsExpression(fieldName, retuVal);
			retuVal.append(quotes);// "
			this.createCaseSensitiveExpression(caseSensitive, retuVal);
			retuVal.append(fieldValue);
			retuVal.append(quotes);// "
			retuVal.append(closeBracket);// )
		} else if (operator.equals("equals") && fieldValue != null) { //$NON-NLS-1$
			getFieldEqualsExpression(fieldName, retuVal);
			retuVal.append(quotes);// "
			retuVal.append(fieldValue);
			retuVal.append(quotes);// "
		} else if (operator.equals("does not equal") && fieldValue != null) { //$NON-NLS-1$
			getFieldNotEqualsExpression(fieldName, retuVal);
			retuVal.append(quotes);// "
			retuVal.append(fieldValue);
			retuVal.append(quotes);// "
		} else if (operator.equals("is not empty")) { //$NON-NLS-1$
			getFieldNotEqualsExpression(fieldName, retuVal);
			retuVal.append(quotes);// "
			retuVal.append(quotes);// "
		} else if (operator.equals("is empty")){ //$NON-NLS-1$
			getFieldEqualsExpression(fieldName, retuVal);
			retuVal.append(quotes);// "
			retuVal.append(quotes);// "
		} 
		else if ( (operator.equals(">") || operator.equals("<") || operator.equals(">=") || operator.equals("<=") //$NON-NLS-1$
				|| operator.equals("!=") || operator.equals("==")) && fieldValue!=null) { //$NON-NLS-1$
			// With mask text M this yields (r & M)>=10, and without a mask r>=10.
			if (bitMask != null && bitMask.length() != 0) {
				this.createBitMask(fieldName, bitMask, retuVal); // (r & 0x800) < 600 bitMask
																// string
			} else {
				retuVal.append(fieldName); //r<=10.63;double value
			}

			retuVal.append(operator).append(fieldValue);
		} else if (operator.equals("non-empty")){ //$NON-NLS-1$
			retuVal.append(fieldName).append("!= NAN"); //$NON-NLS-1$
		} else if(operator.equals("empty")){ //$NON-NLS-1$
			retuVal.append(fieldName).append("== NAN"); //$NON-NLS-1$
		} else {
			// unknown operator
			if (fieldValue != null && fieldValue.length() != 0){
				return null;
			}
			return null;
		}
		return retuVal.toString();
	}

	
	/**
	 * Appends (field & mask), where mask is the long from FmtUtil.parseHex printed in decimal; if
	 * parsing throws NumberFormatException, the mask text is appended as given.
	 */
	public void createBitMask(String field, String BitMask, StringBuffer result){
		
		try {
			long mask = FmtUtil.parseHex(BitMask);
			result.append(openBracket).append(field).append(space).append("&").append(space).append(mask).append(closeBracket);
		} catch (NumberFormatException e) {
			result.append(openBracket).append(field).append(space).append("&").append(space).append(BitMask).append(closeBracket);
		}
		
	}
	
	/**
	 * Adds (?i) only when caseSensitive is false; callers place it right after the opening quote.
	 */
	public void createCaseSensitiveExpression(boolean caseSensitive,StringBuffer result ){
		
		if (!caseSensitive){
			this.getCaseInsensitiveExpression(result);
		}
	}
	
	public void getCaseInsensitiveExpression(StringBuffer result){
		
		result.append("(?i)");
	}
	
	public void getContainExpression(String value,StringBuffer result){
		
		result.append(".*").append(value).append(".*");
	}
	
	public void getQuotesExpression(String value, StringBuffer result){
		
		result.append(quotes).append(value).append(quotes);
	}
	public void getFieldLikeExpression(String value, StringBuffer result){
		
		result.append(value).append(space).append("like").append(space);
	}
	public void getFieldContainsExpression(String value, StringBuffer result){
		
		result.append(value).append(space).append("contains").append(space);
	}
	public void getFieldEqualsExpression(String value, StringBuffer result){
		
		result.append(value).append(space).append("==").append(space);
	}
	public void getFieldNotEqualsExpression(String value, StringBuffer result){
		
		result.append(value).append(space).append("!=").append(space);
	}
	
}
