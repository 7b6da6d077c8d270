/*
 * Implements an SQL NCHAR function that turns exactly one integer argument into the single
 * character with that code.
 */
package PeldaRel;

public class NcharFunction extends SqlFunctionBase implements SqlFunction {
  public String getDescriptor() { 	
		return "<rsb:info title='NCHAR(integer_expression)' desc='Returns the Unicode character with the specified integer code as defined by the Unicode standard.'>" +
	                "<ns prefix=SqlString         name=http://www.rssbus.com/formatters/string />" +
	                "<input name='integer_expression' desc='The integer from 0 through 255. ' req=true/>" +
	                "<output desc='The Unicode character corresponding to the specified integer code.'/>" +
	            "</rsb:info>";   
  }     

  @Override
  public String evaluate(String[] params) throws QueryException {
  	if (params.length != 1) {
		    throw FunctionException.create(StringUtil.getClassName(this), 
		                              "You must set one parameter.");
  	}
  	// A null argument yields a one-character string holding code 0, not null.
  	if (params[0] == null) {
  		return "\0";
  	}
  	// The value stays -1 when parsing fails, so input such as abc falls into the null branch
  	// below. The accepted range is 0 to 65535: "65" gives "A", while "65536" gives null.
  	int i = -1;
  	try {
  		i = Integer.parseInt(params[0]);
  	} catch (Exception ex) {}
  	if ((i < 0) || (i > 65535)) {
  		  return null;
  	}
  	return "" + (char)i;
  }

}
